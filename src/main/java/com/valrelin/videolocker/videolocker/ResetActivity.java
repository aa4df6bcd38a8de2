/*
 * Resets a forgotten secret once the stored security answer is given. onCreate shows the stored
 * question and wires the button. reset runs its checks in order (answer, matching non-empty
 * entries, then PIN format in the lock-screen case) and stops at the first failure with a toast.
 * It then writes the chosen preference key synchronously with commit.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;

/**
 * Resets a forgotten password after the security answer is given: the vault password (pref "mpass"),
 * or with extra "isFromReset" (from the PIN lock screen) the 4-digit app-lock PIN (pref "password").
 */
public class ResetActivity extends Activity {

	private SharedPreferences prefs;
	private boolean isFromReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isFromReset = getIntent().getBooleanExtra("isFromReset", false);
		((TextView) findViewById(R.id.tvQuestion)).setText(prefs.getString("seq_question", ""));
		findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	void reset() {
		String answer = prefs.getString("seq_answer", null);
		// Both sides are trimmed, but the match is case-sensitive; with no stored answer, no reset
		// is possible.
		if (answer == null || !answer.trim().equals(text(R.id.etAnswer))) {
			Toast.makeText(this, "Wrong answer", Toast.LENGTH_SHORT).show();
			return;
		}
		String pass = text(R.id.etNewPass);
		if (pass.isEmpty() || !pass.equals(text(R.id.etRepeatPass))) {
			Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the PIN case checks the format: "1234" passes, while "12a4" or "12345" fail.
		if (isFromReset && !pass.matches("\\d{4}")) {
			Toast.makeText(this, "PIN must be 4 digits", Toast.LENGTH_SHORT).show();
			return;
		}
		prefs.edit().putString(isFromReset ? "password" : "mpass", pass).commit();
		Toast.makeText(this, "Password changed", Toast.LENGTH_SHORT).show();
		// The vault reset leads on to the calculator screen; the PIN reset just finishes, back to
		// whatever opened it.
		if (!isFromReset) {
			startActivity(new Intent(this, Calculator_Activity.class));
		}
		finish();
	}
}
