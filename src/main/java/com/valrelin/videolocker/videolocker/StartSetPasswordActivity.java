/*
 * Lets the user create a password and a recovery question, stores them in the default shared
 * preferences, and returns the password to the caller. The screen has two layouts: the first holds
 * the password and repeat fields, and the second holds the question and answer.
 * CreateClickListener checks the two password entries and, once they match, swaps to the second
 * layout with a fade. SaveClickListener then writes the question, answer and password, and
 * finishes with RESULT_OK. The password passes between the two listeners through the activity's
 * password field, so saving uses whatever the last create click read.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;

import java.util.ArrayList;
import java.util.List;

public class StartSetPasswordActivity extends Activity {

    /**
     * Set by CreateClickListener on every click, even when validation then fails.
     * SaveClickListener reads it as the password to store and return.
     */
    String password;
    /**
     * Holds the repeat entry only for the comparison in CreateClickListener.
     */
    String repeatPassword;
    /**
     * Choices shown in questionSpinner. The selection handler writes the matching text into the
     * question field by position, not by reading this list.
     */
    List<String> questions;
    Spinner questionSpinner;

    /**
     * Shows msg as a long toast; both listeners use it for every validation failure.
     */
    private void showMessage(String msg) {
        Toast.makeText(StartSetPasswordActivity.this,
                msg, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Validates the two password fields and, on success, moves from the first layout to the
     * second.
     */
    class CreateClickListener implements View.OnClickListener {
        private final EditText newPasswordField;
        private final EditText repeatPasswordField;
        private final LinearLayout firstLayout;
        private final LinearLayout secondLayout;

        CreateClickListener(EditText newPasswordField,
                            EditText repeatPasswordField,
                            LinearLayout firstLayout,
                            LinearLayout secondLayout) {
            this.newPasswordField = newPasswordField;
            this.repeatPasswordField = repeatPasswordField;
            this.firstLayout = firstLayout;
            this.secondLayout = secondLayout;
        }
        /**
         * Checks run in order: empty new password, then empty repeat, then mismatch. Each one
         * shows a toast and returns before any animation starts. For example, "abc" and "abd" pass
         * the first two checks and stop at the third. No trim is applied here, so a password of a
         * single space is accepted.
         */
        public void onClick(View v) {
            Animation fadeOut;
            FadeOutListener fadeOutListener;

            password = newPasswordField.getText().toString();
            repeatPassword = repeatPasswordField.getText().toString();

            try {

                if(password.length() < 1){
                    showMessage("Please Enter New Password");
                    return;
                }

                if(repeatPassword.length() < 1){
                    showMessage("Please reEnter Password");
                    return;
                }

                if(!repeatPassword.equals(password)){
                    showMessage("Please reEnter Correct Password");
                    return;
                }

                // The layout swap happens inside the FadeOutListener constructor, before the
                // fade-out below is started on firstLayout.
                fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                fadeOutListener = new FadeOutListener(firstLayout,
                        secondLayout,
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                fadeOut.setAnimationListener(fadeOutListener);
                firstLayout.startAnimation(fadeOut);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();

            } catch (ArrayIndexOutOfBoundsException error) {
                error.printStackTrace();

            } catch (ActivityNotFoundException error) {
                error.printStackTrace();

            } catch (Resources.NotFoundException error) {
                error.printStackTrace();

            } catch (NullPointerException error) {
                error.printStackTrace();

            } catch (StackOverflowError error) {
                error.printStackTrace();
            }
        }

        /**
         * Its three callbacks are empty; all of its work is done in the constructor.
         */
        public class FadeOutListener implements Animation.AnimationListener {
            private final LinearLayout hideLayout;
            private final LinearLayout showLayout;
            private final Animation showAnimation;

            // Switches the layouts right away, without waiting for the fade-out to end
            public FadeOutListener(LinearLayout hide,
                                   LinearLayout show,
                                   Animation showAnimation) {
                hideLayout = hide;
                showLayout = show;
                this.showAnimation = showAnimation;
                hideLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.VISIBLE);
                showLayout.startAnimation(showAnimation);
            }

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        }
    }

    /**
     * Persists the recovery question, the answer and the password captured by the last create
     * click, then closes the activity.
     */
    class SaveClickListener implements View.OnClickListener {
        private final TextView question;
        private final EditText answer;
        private final SharedPreferences.Editor editor;

        SaveClickListener(TextView question,
                          EditText answer,
                          SharedPreferences.Editor editor) {
            this.question = question;
            this.answer = answer;
            this.editor = editor;

        }

        /**
         * Question and answer are checked after trimming, so whitespace-only input is rejected,
         * but the untrimmed text is what gets stored.
         */
        public void onClick(View view) {
            try {

                String questionText = question.getText().toString();
                String answerText = answer.getText().toString();

                if(questionText.trim().length() < 1){
                    showMessage("Please Enter Question");
                    return;
                }

                if(answerText.trim().length() < 1){
                    showMessage("Please Enter Answer");
                    return;
                }

                // The keys seq_question, seq_answer and mpass hold the three values; commit writes
                // them synchronously before the result is set.
                editor.putString("seq_question", questionText);
                editor.putString("seq_answer", answerText);
                editor.putString("mpass", password);
                editor.commit();

                // The caller receives the password in the "pass" extra together with RESULT_OK,
                // and finish() returns control to it.
                Intent i = new Intent();
                i.putExtra("pass", password);
                setResult(RESULT_OK, i);
                finish();

            } catch (OutOfMemoryError error) {
                error.printStackTrace();

            } catch (ArrayIndexOutOfBoundsException error) {
                error.printStackTrace();

            } catch (ActivityNotFoundException error) {
                error.printStackTrace();

            } catch (Resources.NotFoundException error) {
                error.printStackTrace();

            } catch (NullPointerException error) {
                error.printStackTrace();

            } catch (StackOverflowError error) {
                error.printStackTrace();

            }
        }
    }

    /**
     * Looks up the views, fills the question spinner, applies the shared typeface and wires both
     * buttons. The preferences editor is created once here and handed to SaveClickListener.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        final EditText newPasswordField = (EditText) findViewById(R.id.new_pwd);
        final EditText repeatPasswordField = (EditText) findViewById(R.id.repeat_pwd);
        final TextView question = (TextView) findViewById(R.id.et_que);
        final EditText answer = (EditText) findViewById(R.id.et_ans);
        final LinearLayout firstLayout = (LinearLayout) findViewById(R.id.llOp1);
        final LinearLayout secondLayout = (LinearLayout) findViewById(R.id.llOp2);


        final Button nextButton = (Button) findViewById(R.id.create_btn);
        // Text set in code replaces whatever label the layout gives the button.
        nextButton.setText("Create Password");

        questionSpinner = (Spinner)findViewById(R.id.spinner1);
        questions = new ArrayList<String>();
        questions.add("Enter your nickname.");
        questions.add("Enter your favorite color.");
        questions.add("Enter your birth Place.");
        questions.add("Enter favorite books name.");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, questions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        questionSpinner.setAdapter(dataAdapter);
        // Each position copies a fixed question into the question field, replacing any text
        // already there. Positions outside 0 to 3 write "Nothing.". With the four-item list,
        // position 2 gives the birth-place question.
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                switch (pos){
                    case 0:
                        question.setText("Enter your nickname.");
                        break;
                    case 1:
                        question.setText("Enter your favorite color.");
                        break;
                    case 2:
                        question.setText("Enter your birth Place.   ");
                        break;
                    case 3:
                        question.setText("Enter favorite books name.");
                        break;
                    default:
                        question.setText("Nothing.");
                        break;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The typeface is loaded from assets only once and cached in AppHelper.appTypeface, which
        // UninstallProtectionActivity also reads.
        if(AppHelper.appTypeface == null){
            AppHelper.appTypeface = Typeface.createFromAsset(getAssets(), AppLinks.fontPath);
        }
        nextButton.setTypeface(AppHelper.appTypeface);

        nextButton.setOnClickListener(new CreateClickListener(newPasswordField, repeatPasswordField, firstLayout, secondLayout));

        final Button saveButton = (Button) findViewById(R.id.save_btn);
        saveButton.setText("Save and Start");
        saveButton.setTypeface(AppHelper.appTypeface);
        saveButton.setOnClickListener(new SaveClickListener(question, answer, editor));
    }

    /**
     * Sets the exit transition before pausing; onResume below does the same for the entry
     * transition.
     */
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    protected void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
}
