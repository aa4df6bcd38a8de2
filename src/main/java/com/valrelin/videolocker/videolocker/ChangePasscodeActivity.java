/*
 * Reads the three fields only when the button is pressed and checks them in a fixed order,
 * stopping at the first failure; only a full pass writes "mpass" and closes the screen.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valrelin.videolocker.R;

/** Changes the calculator password ("mpass"): the current one, then the new one twice. */
public class ChangePasscodeActivity extends Activity implements View.OnClickListener {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_passcode);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.btnChangePass).setOnClickListener(this);
    }

    /**
     * Returns the field's text as typed; nothing is trimmed, so spaces count as part of a
     * password.
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    @Override
    public void onClick(View v) {
        String newPassword = text(R.id.etNewPass);
        String message;
        // With no password stored yet, "0000" is taken as the current one.
        if (!text(R.id.etOldPass).equals(prefs.getString("mpass", "0000")))
            message = "Current password is wrong";
        else if (newPassword.length() < 1)
            message = "Please Enter New Password";
        else if (!newPassword.equals(text(R.id.etConfirmPass)))
            message = "New passwords do not match";
        else {
            prefs.edit().putString("mpass", newPassword).commit();
            message = "Password changed";
            finish();
        }
        // The toast shows in every case, also after finish; on a failed check the screen stays
        // open with the fields as typed for another try.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
