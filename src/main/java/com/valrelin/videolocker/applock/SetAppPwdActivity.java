/*
 * Collects a four-digit passcode twice from one text field and, when both entries match, saves it
 * under the default-preference key "password" and finishes with RESULT_OK. The "isFromReset" extra
 * changes only the title and the first prompt; the steps are the same. firstPin carries the state
 * from one tap of the OK button to the next.
 */
package com.valrelin.videolocker.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;

/**
 * Sets the 4-digit app-lock passcode (pref "password"): entered twice, then RESULT_OK. With the
 * extra "isFromReset" it changes the existing passcode.
 */
public class SetAppPwdActivity extends Activity {

    EditText pinEdit;
    TextView promptText;
    /**
     * The first entry while the passcode is being confirmed, else null.
     */
    String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_app_pwd);
        boolean isFromReset = getIntent().getBooleanExtra("isFromReset", false);
        ((TextView) findViewById(R.id.tvPwdTitle)).setText(isFromReset ? R.string.al_change_passcode : R.string.al_set_passcode);
        pinEdit = (EditText) findViewById(R.id.etPin);
        promptText = (TextView) findViewById(R.id.tvPwdPrompt);
        promptText.setText(isFromReset ? R.string.al_enter_new_passcode : R.string.al_enter_passcode);
        findViewById(R.id.btnPinOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPinEntered(pinEdit.getText().toString());
            }
        });
    }

    void onPinEntered(String pin) {
        // Clearing the field first leaves it empty for the next try after every outcome, a refused
        // entry included.
        pinEdit.setText("");
        // Exactly four ASCII digits are accepted. "123" or "12a4" is refused without touching
        // firstPin, so a bad entry during confirmation keeps the first one.
        if (!pin.matches("\\d{4}")) {
            Toast.makeText(getApplicationContext(), R.string.al_enter_four_digits, Toast.LENGTH_SHORT).show();
        } else if (firstPin == null) {
            firstPin = pin;
            promptText.setText(R.string.al_confirm_passcode);
        } else if (firstPin.equals(pin)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("password", pin);
            // commit writes synchronously, so the passcode is stored before the result is set and
            // the screen closes.
            editor.commit();
            Toast.makeText(getApplicationContext(), R.string.al_passcode_saved, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else {
            // A mismatch drops the first entry and restarts at the plain enter prompt, in change
            // mode too.
            firstPin = null;
            promptText.setText(R.string.al_enter_passcode);
            Toast.makeText(getApplicationContext(), R.string.al_passcodes_differ, Toast.LENGTH_SHORT).show();
        }
    }
}
