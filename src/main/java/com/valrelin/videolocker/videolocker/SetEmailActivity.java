/*
 * Edits the recovery address. onCreate prefills the field with the stored "regEmail" value. A
 * click validates the trimmed text against Android's e-mail pattern, stores it with commit and
 * closes with RESULT_OK. An invalid address keeps the screen open with a toast and stores nothing.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrelin.videolocker.R;

/** Sets the password recovery e-mail ("regEmail") and returns RESULT_OK; an invalid one is refused. */
public class SetEmailActivity extends Activity implements View.OnClickListener {
    private SharedPreferences prefs;
    private EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        emailField = (EditText) findViewById(R.id.etEmail);
        emailField.setText(prefs.getString("regEmail", ""));
        findViewById(R.id.btnSaveEmail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String email = emailField.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Please enter a valid e-mail address", Toast.LENGTH_LONG).show();
            return;
        }
        prefs.edit().putString("regEmail", email).commit();
        // The caller sees RESULT_OK only on this path; backing out leaves the default
        // RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
