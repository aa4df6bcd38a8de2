/*
 * Presents a working four-function calculator whose display also serves as the password entry for
 * a hidden locker. Digit and operator buttons update shared fields (input, operator, accumulator,
 * result, quotient). Each operator first closes any different pending operator by calling
 * onClickListenerEqual, which calls back into that operator's handler with a null view. When the
 * display equals the stored password the main locker screen opens, and the reversed password opens
 * the app-lock list; a text watcher can do the same directly or after a shake, depending on
 * preferences. onCreate also wires a background colour picker, an accelerometer shake detector and
 * an optional fingerprint path that builds a keystore-backed AES cipher before listening.
 */
package com.valrelin.videolocker.videolocker;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.applock.ListApplicationActivity;
import com.valrelin.videolocker.calculatorvault.PatternLock.FingerprintHandler;
import com.valrelin.videolocker.calculatorvault.adapter.ColorAdapter;
import com.valrelin.videolocker.widget.PaperButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Calculator_Activity extends Activity {
	/**
	 * Pending operation: a blank after reset (and the char default before any press), one of + - *
	 * / while an operation waits for its second number, and '=' after equals, which makes the next
	 * digit press reset the calculator first.
	 */
	char operator;
	/**
	 * Last value parsed from the display by an operator handler; only divide and multiply use it,
	 * and it falls back to 0 when the display text does not parse.
	 */
	float operand;
	String currentText;
	EditText answerText;
	TextView tempText;
	ColorAdapter mAdapter;
	RelativeLayout answer_layout, colorDialogLayout;
	/**
	 * Characters typed since the last operator or reset; an operator handler treats an empty input
	 * as no new number and redisplays the current text instead of computing.
	 */
	String input = "";
	/**
	 * Unlock strings: a display matching password opens MainActivity, and a display matching
	 * rev_pass, its character-reversed form, opens the app-lock list.
	 */
	String password, rev_pass;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	public Integer clearcount = 0;
	/**
	 * Running total for + and -. Subtraction treats a total of 0 as no total yet, so it starts
	 * from the typed number instead of subtracting from zero.
	 */
	Float accumulator = 0F;
	/**
	 * Running value for division; the value 1, together with divisionCount, marks that no division
	 * has happened since reset.
	 */
	Float quotient = 1F;
	/**
	 * Running product, starting at 1 so the first multiply yields the typed number; plus, minus
	 * and divide copy their totals into it so a chain of different operators continues from one
	 * value.
	 */
	Float result = 1F;
	/**
	 * Stays 0 until the first division after reset, so that first '/' stores the typed number as
	 * the dividend instead of dividing 1 by it.
	 */
	int divisionCount;
	PaperButton button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
	PaperButton plusButton, minusButton, multiplyButton, divideButton, deleteButton, resetButton;
	ImageView equalButton;
	Dialog colorDialog;
	Vibrator vibrator;
	/**
	 * Each holds the tag of the last-pressed digit button; the text appended to input is this tag,
	 * so the layout decides what each key types.
	 */
	String digit9, digit7, digit8, digit4, digit5, digit6, digit1, digit2, digit3, digit0;
	/**
	 * Keeps the exception caught while generating the fingerprint key before it is rethrown.
	 */
	Exception last_exc;
	/**
	 * Read from the 'shake' preference in onCreate; when true, typing the password only arms the
	 * shake detector instead of opening the locker.
	 */
	Boolean shake_enable;
	/**
	 * From the 'needEqual' preference; when true the text watcher opens nothing, so only
	 * onClickListenerEqual can unlock.
	 */
	boolean isEqualRequired;

	/**
	 * Leaves for the app-lock list with a grow/shrink transition and finishes this activity, so
	 * Back does not return to the calculator.
	 */
	private void openAppList() {
		Intent intent = new Intent(this, ListApplicationActivity.class);
		startActivity(intent);

		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		finish();

	}

	/**
	 * Opens the locker's main screen and clears 'shake_sen' and 'pass_shake'; this is the only
	 * place here that clears pass_shake, so a later shake needs the password typed again.
	 */
	private void openMainActivity() {

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);

		prefs = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		editor = prefs.edit();
		editor.putBoolean("shake_sen", false);
		editor.putBoolean("pass_shake", false);
		editor.commit();

		finish();
	}

	/**
	 * Fingerprint state built in onCreate: the keystore holds the AES key, the cipher wraps it
	 * into cryptoObject, and fingerprintHelper listens with that object until onPause stops it and
	 * onResume restarts it.
	 */
	private KeyStore keyStore;
	private Cipher cipher;
	private FingerprintHandler fingerprintHelper;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	private FingerprintManager.CryptoObject cryptoObject;
	/**
	 * Alias under which createKey stores the key and initCipher looks it up; both must use the
	 * same name.
	 */
	public static final String SAMPLE_ALIAS = "sample_key";
	private KeyGenerator keyGenerator;
	/**
	 * Request code for the first-run password screen, matched again in onActivityResult.
	 */
	int SET_PASSWORD_REQUEST = 143;

	/**
	 * Generates an AES/CBC/PKCS7 key in the Android keystore under SAMPLE_ALIAS, usable for
	 * encryption and decryption only after user authentication, which is why it is later paired
	 * with a fingerprint CryptoObject. A failure to open the keystore is only printed, while any
	 * failure during generation is rethrown as RuntimeException, which onCreate catches.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected void createKey() {
		/////////////////////////// Init KeyStore ///////////////////////////
		try {
			this.keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/////////////////////////// Init KeyStore ends ///////////////////////////

		try {
			// getInstance can also throw NoSuchProviderException, which only the final
			// GeneralSecurityException clause catches; that clause must stay last because the
			// other security exceptions extend it, and listing it earlier would not compile.
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			// AndroidKeyStore must be loaded before use; the null argument means no stream or
			// password.
			keyStore.load(null);
			int purpose = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
			keyGenerator.init(new KeyGenParameterSpec.Builder(SAMPLE_ALIAS, purpose)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException e) {
			last_exc = e;
			throw new RuntimeException(last_exc);
		} catch (InvalidAlgorithmParameterException e) {
			last_exc = e;
			throw new RuntimeException(last_exc);
		} catch (CertificateException e) {
			last_exc = e;
			throw new RuntimeException(last_exc);
		} catch (IOException e) {
			last_exc = e;
			throw new RuntimeException(last_exc);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}
	}

	/**
	 * Hands the bitmap to a background task so the JPEG write happens off the UI thread; the
	 * method returns before the file exists.
	 */
	void saveBackground(Context ctx, Bitmap imageToSave) {

		new SaveBackgroundTask(imageToSave).execute();

	}

	/**
	 * Builds an AES/CBC/PKCS7Padding cipher and initialises it for encryption with the keystore
	 * key made by createKey. If loading the keystore or initialising fails it shows a toast and
	 * returns false, and onCreate then skips fingerprint listening; an unavailable cipher
	 * algorithm is thrown instead.
	 */
	public boolean initCipher() {
		try {
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}

		try {
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey(SAMPLE_ALIAS, null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Faile to init cifer", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	// this method is invoked on result from open activity for result
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SET_PASSWORD_REQUEST && resultCode == RESULT_OK) { // result from setPasswordActivity
			try {
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("isFirstTime", false); // toggle flag of first time running
				edit.commit();
				password = data.getStringExtra("pass");
				rev_pass = new StringBuffer(password).reverse().toString();
				Toast.makeText(this, "Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();
				AppHelper.createLockerDirectories(this); // create directories
				button0.refresh();
				button1.refresh();
				button2.refresh();
				button3.refresh();
				button4.refresh();
				button5.refresh();
				button6.refresh();
				button7.refresh();
				button8.refresh();
				button9.refresh();
				deleteButton.refresh();
				divideButton.refresh();
				minusButton.refresh();
				multiplyButton.refresh();
				plusButton.refresh();
				resetButton.refresh();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == SET_PASSWORD_REQUEST && resultCode != RESULT_OK) { // user cancels from setPasswordActivity
			try {
				Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_LONG).show();
				finish(); // finish app
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// number clicks
	public void onClickListener0(View view) {

		// A digit after '=' starts a fresh calculation, so the previous result and state are
		// cleared first; every digit handler below does the same.
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With digits already typed, the tag is appended; with an empty entry input becomes "0"
		// instead, so later digits follow that zero.
		if (input != "") {
			try {
				digit0 = (String) button0.getTag();
				input += digit0;
				answerText.setText(input);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		input = "0";
		answerText.setText(input);
	}

	public void onClickListener1(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The appended text is the button's tag rather than a fixed character.
		digit1 = (String) button1.getTag();
		input += digit1;
		answerText.setText(input);
	}

	public void onClickListener2(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (operator == '=') {
			try {
				onClickListenerEqual(equalButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit2 = (String) button2.getTag();
		input += digit2;

		answerText.setText(input);
	}

	public void onClickListener3(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit3 = (String) button3.getTag();
		input += digit3;

		answerText.setText(input);
	}

	public void onClickListener4(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit4 = (String) button4.getTag();
		input += digit4;

		answerText.setText(input);
	}

	public void onClickListener5(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit5 = (String) button5.getTag();
		input += digit5;
		answerText.setText(input);
	}

	public void onClickListener6(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit6 = (String) button6.getTag();
		input += digit6;

		answerText.setText(input);
	}

	public void onClickListener7(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit7 = (String) button7.getTag();
		input += digit7;
		answerText.setText(input);
	}

	public void onClickListener8(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit8 = (String) button8.getTag();
		input += digit8;
		answerText.setText(input);
	}

	public void onClickListener9(View view) {
		if (operator == '=') {
			try {
				onClickListenerReset(resetButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		digit9 = (String) button9.getTag();
		input += digit9;
		answerText.setText(input);
	}

	/**
	 * Closes any pending +, - or * through onClickListenerEqual, then reads the display as
	 * operand. The first division since reset takes the typed number as the dividend; later ones
	 * divide the running quotient by the typed number. Example: 8 / 2 = stores quotient 8 at '/',
	 * then onClickListenerEqual calls back here with a null view and shows 8 / 2 = 4.
	 */
	public void onClickListenerDivide(View view) {
		if (operator == '+') {
			try {
				onClickListenerEqual(plusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '-') {
			try {
				onClickListenerEqual(minusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '*') {
			try {
				onClickListenerEqual(multiplyButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		operator = '/';
		currentText = answerText.getText().toString();
		try {
			tempText.setText(answerText.getText().toString() + " " + operator);
			// On an unparsable display operand falls back to 0, so a later divide takes the
			// zero-divisor path.
			operand = Float.parseFloat(currentText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
			operand = 0;
		}

		if (input != ""
				&& quotient == 1) { // quotient==1: no division result yet

			// first click of '/'
			try {
				if (divisionCount == 0) { //first division business
					try {
						// Dividing by the initial 1 simply stores the typed number as the
						// dividend.
						quotient = operand / quotient;
						divisionCount++; //so the else branch divides next time
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Float division by zero yields Infinity rather than throwing, so the
						// check throws explicitly to reach the toast; the quotient then stays
						// unchanged.
						if (operand == 0) throw new ArithmeticException();
						quotient = quotient / operand;
					} catch (Exception e) {
						Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG).show();
					}
				}

				// Copying into accumulator and result lets a following +, - or * continue from the
				// quotient.
				accumulator = quotient;
				result = quotient;
				answerText.setText(new DecimalFormat("#.####").format(quotient));
				input = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (input != ""
				&& quotient != 1) { // quotient!=1 implies second division business

			try {
				if (operand == 0) throw new ArithmeticException();
				quotient = quotient / operand;
			} catch (Exception e) {
				Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG).show();
			}

			accumulator = quotient;
			result = quotient;
			answerText.setText(new DecimalFormat("#.####").format(quotient));
			input = "";
		} else { // nothing typed since the last operator
			// Reached when '/' follows another operator or '=' with nothing typed; the shown value
			// becomes the left operand. Example 5 + 3 / 2 =: '/' closes the addition so quotient
			// is 8, lands here, then '=' divides 8 by 2 and shows 4.
			try {
				answerText.setText(currentText);
				input = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tempText.setText(answerText.getText().toString() + " " + operator);
		// A real button press (non-null view) clears the display for the next number; when
		// onClickListenerEqual calls with null, the computed value stays visible. The other
		// operator handlers follow the same rule.
		if (view != null) {
			try {
				answerText.setText("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Completes the pending operation by calling its handler with a null view so the result stays
	 * on screen, then compares the display with the unlock strings. Because each operator handler
	 * calls this method to close a different pending operator, an intermediate result equal to the
	 * password also unlocks. The final operator '=' makes the next digit reset the calculator.
	 */
	public void onClickListenerEqual(View view) {
		//"=" is clicked so we call the button the was clicked before so that result is continued to outstanding click
		//so calculator can solve one number at a time!
		if (operator == '+') {
			try {
				onClickListenerPlus(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '-') {
			try {
				onClickListenerMinus(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '*') {
			try {
				onClickListenerMultiply(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '/') {
			try {
				onClickListenerDivide(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The password is tested first, so a palindromic password, whose reverse is itself, opens
		// the main screen and never the app list.
		if (!answerText.getText().toString().equals(password)) {
			if (answerText.getText().toString().equals(rev_pass)) {
				try {
					openAppList();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			try {
				openMainActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Showing exactly this literal when '=' runs opens ResetActivity and closes the
		// calculator.
		if (answerText.getText().toString().equals("00112233")) {
			try {
				Intent reset = new Intent(getApplicationContext(), ResetActivity.class);
				startActivity(reset);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Set only after the nested handler calls above, which read operator to choose the
		// handler.
		operator = '=';
		tempText.setText("");
	}

	///////////////////Operation Business Starts From here/////////////////////////////////////////////

	public void onClickListenerMinus(View view) {

		// Closes a pending +, * or / first; the display value read into operand below is not used
		// by subtraction, which works from input and accumulator.
		if (operator == '+') {
			try {
				onClickListenerEqual(plusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '*') {
			try {
				onClickListenerEqual(multiplyButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '/') {
			try {
				onClickListenerEqual(divideButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		operator = '-';

		currentText = answerText.getText().toString();
		try {
			operand = Float.parseFloat(currentText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
			operand = 0;
		}

		// A '-' with nothing typed and no total starts a negative number: input becomes "-" and
		// the next digits follow it, so - then 5 shows -5; the minus sign appears on the display
		// only with that next digit.
		if (input == ""
				&& accumulator == 0) { //first time when user clicks a subtraction operator (input empty and accumulator 0)
			input += "-"; //simply set input "-"
		} else if (input != "") {
			// A total of 0 means no total yet, so the typed number becomes the minuend: 9 - 4 =
			// stores 9 at '-', then '=' computes 9 - 4 = 5. A running total that has reached 0 is
			// replaced the same way.
			if (accumulator == 0) {
				try {
					accumulator = Float.parseFloat(input)
							- accumulator;
				} catch (Exception e) {
					Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
					accumulator = 0F;
				}
				answerText.setText(new DecimalFormat("#.####").format(accumulator));
			} else {
				try {
					accumulator = accumulator
							- Float.parseFloat(input);
				} catch (Exception e) {
					Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
					accumulator = 0F;
				}
				answerText.setText(new DecimalFormat("#.####").format(accumulator));
			}

			// Copying to result and quotient lets a following * or / continue from the difference.
			result = accumulator;
			quotient = accumulator;
			input = "";
		}
		tempText.setText(answerText.getText().toString() + " " + operator);

		if (view != null) {
			try {
				answerText.setText("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closes a pending /, + or - first, then multiplies the running product by the displayed
	 * value. result starts at 1, so 3 * 4 = stores 3 at '*' and shows 12 at '='. With nothing
	 * typed the display is only kept, so pressing * twice does not square the value.
	 */
	public void onClickListenerMultiply(View view) {

		if (operator == '/') {
			try {
				onClickListenerEqual(divideButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '+') {
			try {
				onClickListenerEqual(plusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '-') {
			try {
				onClickListenerEqual(minusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		operator = '*';

		currentText = answerText.getText().toString();
		try {
			operand = Float.parseFloat(currentText);
		} catch (Exception e) {
			Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
			operand = 0;
		}
		try {
			if (input != "") {
				// operand comes from the display, which holds the typed number because every digit
				// handler echoes input into it.
				result *= operand;
				accumulator = result;
				quotient = result;
				answerText.setText(new DecimalFormat("#.####").format(result));
				input = "";
			} else {
				answerText.setText(currentText);
				input = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tempText.setText(answerText.getText().toString() + " " + operator);
		if (view != null) {
			answerText.setText("0");
		}

	}

	/**
	 * Adds the displayed number into accumulator; with nothing typed it only redisplays the total.
	 * Example: 5 + 3 = adds 5 at '+', then onClickListenerEqual calls back with a null view, adds
	 * 3 and shows 8.
	 */
	public void onClickListenerPlus(View view) {
		// Finish any pending operation before starting the addition

		if (operator == '-') {
			try {
				onClickListenerEqual(minusButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '*') {
			try {
				onClickListenerEqual(multiplyButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (operator == '/') {
			try {
				onClickListenerEqual(divideButton);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		operator = '+';
		if (input != "") {
			try {
				// The display, not input, is parsed; both hold the same digits while a number is
				// being typed.
				accumulator += Float.parseFloat(answerText.getText()
						.toString());
			} catch (Exception e) {
				Toast.makeText(this, "this calculation not possible", Toast.LENGTH_LONG).show();
				// An unparsable display resets the total to 0 instead of keeping the previous one.
				accumulator = 0F;
			}
			answerText.setText(new DecimalFormat("#.####").format(accumulator));

			result = accumulator;
			quotient = accumulator;
			input = "";
		} else {
			try {
				answerText.setText(new DecimalFormat("#.####").format(accumulator));
				result = accumulator;
				quotient = accumulator;
				input = "";
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		tempText.setText(answerText.getText().toString() + " " + operator);
		if (view != null) {
			try {
				answerText.setText("0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

///////////////////Operation Business ends Here/////////////////////////////////////////////
	//extra button clicks

	public void onClickListenerPoint(View view) {
		// Adds a decimal point only when input has none yet, found by scanning for
		// AppHelper.dotChar: an empty entry becomes "0.", "12" becomes "12.", and "1.5" is left as
		// it is.
		boolean decimal = false;
		if (input != null) {
			for (int i = 0; i < input.length(); i++) {
				if (input.charAt(i) == AppHelper.dotChar) {
					decimal = true;
					break;
				}
			}
		}
		if (!decimal) {
			if (input.isEmpty()) {
				input += "0.";
			} else {
				input += ".";
			}
			answerText.setText(input);
		} else {
			answerText.setText(input);
		}
	}

	/**
	 * Restores the starting values the operators rely on: 0 for the sum, 1 for product and
	 * quotient, divisionCount 0 so the next '/' takes a dividend, and a blank operator so no
	 * pending operation is closed; the display then shows "0".
	 */
	public void onClickListenerReset(View view) {
		input = "";
		clearcount = 0;
		tempText.setText("");
		accumulator = 0F;
		result = 1F;
		quotient = 1F;
		operator = ' ';
		divisionCount = 0;
		answerText.setText(new DecimalFormat("#.####").format(accumulator));
	}

	// Delete Button

	public void onClickListener_del(View view) {

		// Removes the last typed character, so "125" becomes "12"; with nothing typed it acts as
		// reset.
		if (input != "") {
			StringBuilder s = new StringBuilder(80);
			s.append(input);
			s.deleteCharAt(input.length() - 1);
			input = s.toString();
			answerText.setText(input);
		} else {
			onClickListenerReset(null);
		}

	}

	class LongTouchListener {
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to lock_bg.jpg in app-private storage on AsyncTask's
	 * worker thread; an IOException is only printed.
	 */
	class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {

		private final Bitmap bitmap;

		SaveBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream fosJpg = null;
			try {
				fosJpg = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosJpg);
				fosJpg.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Opens a full-screen translucent dialog showing the colors array in a grid for the answer
	 * panel; a tap on the dialog's root layout dismisses it.
	 */
	class ColorPickerClickListener implements View.OnClickListener {

		private final RelativeLayout panel;

		ColorPickerClickListener(RelativeLayout answer_layout) {
			this.panel = answer_layout;
		}

		@Override
		@SuppressLint("ResourceType")
		public void onClick(View v) {
			colorDialog = new Dialog(Calculator_Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View colorBoxView = li.inflate(R.layout.custom_colorbox, null);
			colorDialog.setContentView(colorBoxView);
			colorDialogLayout = (RelativeLayout) colorBoxView.findViewById(R.id.rl);
			GridView colorpickergrid = (GridView) colorBoxView.findViewById(R.id.grid);
			mAdapter = new ColorAdapter(getApplicationContext(), colors);
			colorpickergrid.setAdapter(mAdapter);
			colorpickergrid.setOnItemClickListener(new ColorItemClickListener(colorDialog, colors, panel));

			colorDialog.show();
			colorDialogLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					colorDialog.dismiss();
				}
			});
		}

		/**
		 * Saves the chosen color under 'CalcColor', publishes it in AppHelper.calculatorColor and
		 * fades the panel from the previously saved color to the new one over 2000 ms. The old
		 * color is read before the write so the animation starts from the stored value.
		 */
		class ColorItemClickListener implements AdapterView.OnItemClickListener {

			private final Dialog dialog;
			private final int[] colors;
			private final RelativeLayout panel;

			ColorItemClickListener(Dialog colorDialog, int[] colors, RelativeLayout answer_layout) {
				this.dialog = colorDialog;
				this.colors = colors;
				this.panel = answer_layout;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				int oldColor = prefs.getInt("CalcColor", getResources().getColor(R.color.toolbar_color));
				editor.putInt("CalcColor", colors[position]);
				editor.commit();
				AppHelper.calculatorColor = colors[position];
				// ArgbEvaluator interpolates each colour channel separately; the property name
				// makes ObjectAnimator call the panel's setBackgroundColor on every frame.
				ObjectAnimator colorFade = ObjectAnimator.ofObject(panel, "backgroundColor", new ArgbEvaluator(), oldColor, colors[position]);
				colorFade.setDuration(2000);
				colorFade.start();
			}

		}

	}

	/**
	 * Callback for the fingerprint scan started in onCreate: a match opens the locker and a failed
	 * read vibrates for 100 ms.
	 */
	class FingerprintListener implements FingerprintHandler.FingerprintAuthCallback {

		@Override
		public void onAuthenticated() {
			openMainActivity();
		}

		@Override
		public void onFailed() {
			vibrator.vibrate(100);
		}

	}

	/**
	 * Same behaviour as FingerprintListener; this one is passed when listening restarts in
	 * onResume.
	 */
	class ResumeFingerprintListener implements FingerprintHandler.FingerprintAuthCallback {

		@Override
		public void onAuthenticated() {
			openMainActivity();
		}

		@Override
		public void onFailed() {
			vibrator.vibrate(100);
		}

	}

	/**
	 * Checks every change of the display against the unlock strings, so a typed password can
	 * unlock without '='. Whenever the password appears, 'pass_shake' is set. With shake enabled a
	 * detector is registered that opens the locker on a shake while that flag is true; without
	 * shake, the password or its reverse opens the main screen or the app list at once unless
	 * 'needEqual' requires the '=' key.
	 */
	class PasswordWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
		                              int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {

			// Each of the following blocks catches a fixed list of exceptions and errors and only
			// prints them, so failures of those kinds do not stop the text update.
			try {
				// The comparison ignores case; the stored flag lets the shake listener, which runs
				// later from sensor callbacks, confirm that the password was typed.
				if (s.toString().equalsIgnoreCase(password)) {
					prefs = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
					editor = prefs.edit();
					editor.putBoolean("pass_shake", true);
					editor.commit();
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();


			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();


			} catch (ActivityNotFoundException e) {
				e.printStackTrace();


			} catch (Resources.NotFoundException e) {
				e.printStackTrace();


			} catch (NullPointerException e) {
				e.printStackTrace();


			} catch (StackOverflowError e) {
				e.printStackTrace();
			}

			try {
				if (shake_enable) {

					if (s.toString().equalsIgnoreCase(password)) {
						try {
							// register drops any detector registered before, so repeated matches
							// leave one active listener.
							ShakeDetector.register(Calculator_Activity.this, new ShakeListener() { //this is a custom listener
								@Override
								public void onShake() { //this method is invoked on hearing shake event

									prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
									// The flag is read again at shake time; openMainActivity
									// clears it after opening.
									boolean passwordEntered = prefs.getBoolean("pass_shake", false);
									if (passwordEntered) {
										openMainActivity();

									}
								}
							});
						} catch (OutOfMemoryError e) {
							e.printStackTrace();


						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();


						} catch (ActivityNotFoundException e) {
							e.printStackTrace();


						} catch (Resources.NotFoundException e) {
							e.printStackTrace();


						} catch (NullPointerException e) {
							e.printStackTrace();


						} catch (StackOverflowError e) {
							e.printStackTrace();
						}

					}

				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();


			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();


			} catch (ActivityNotFoundException e) {
				e.printStackTrace();


			} catch (Resources.NotFoundException e) {
				e.printStackTrace();


			} catch (NullPointerException e) {
				e.printStackTrace();


			} catch (StackOverflowError e) {
				e.printStackTrace();
			}

			// shake_enable is unboxed here, which relies on onCreate setting it from preferences
			// before the watcher is attached.
			if (!shake_enable) {
				if (s.toString().equalsIgnoreCase(password)) {
					try {
						if (!isEqualRequired) {
							try {
								openMainActivity();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();


					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();


					} catch (ActivityNotFoundException e) {
						e.printStackTrace();


					} catch (Resources.NotFoundException e) {
						e.printStackTrace();


					} catch (NullPointerException e) {
						e.printStackTrace();


					} catch (StackOverflowError e) {
						e.printStackTrace();
					}

				} else if (s.toString().equalsIgnoreCase(rev_pass)) {
					// The reversed password opens the app list under the same 'needEqual' rule.
					if (!isEqualRequired) {
						openAppList();
					}
				}
			}
		}
	}

	/**
	 * Accelerometer listener that keeps a throttled history of readings and reports a shake once
	 * every axis has swung past the threshold in both directions enough times. One detector is
	 * active at a time: register swaps the static instance, and the activity's onDestroy
	 * unregisters it.
	 */
	public static class ShakeDetector implements SensorEventListener {

		private static ShakeDetector instance = null; //last registered detector
		private static SensorManager sensorManager = null; //shared sensor manager for the application

		private ShakeListener listener; //the shakeDetector listener
		/**
		 * Guards samples, which onSensorChanged appends to and analyze reads and clears.
		 */
		private Object lock; //thread safe usage

		/**
		 * In the accelerometer's units of m/s^2: a reading must exceed +2 or fall below -2 to
		 * count.
		 */
		private float threshold; //the threshold for a reading to be a shake axis
		private int requiredCount; //the number of required frames to trigger a shake on an axis

		//the samples of the sensor
		private ArrayList<SensorBundle> samples;

		//Private constructor, instances are created by register()
		private ShakeDetector(ShakeListener listener) {

			if (listener == null)
				throw new IllegalArgumentException("Shake listener must not be null");

			this.listener = listener;
			samples = new ArrayList<SensorBundle>();
			lock = new Object();
			threshold = 2.0f;
			requiredCount = 3;
		}

		//Analyze the collected sensory events and determine if a shake has occurred or not
		private void analyze() {
			// Rescans the whole sample list on each call and counts, per axis, entries into the
			// positive region (above threshold) and the negative region (below -threshold);
			// consecutive readings on the same side count once because lastAxisValues must change
			// first. Example on X: 3, 3, -3, 3, -3, 3, -3 gives three positive and three negative
			// entries.
			synchronized (lock) {
				//the last direction seen on each axis and the frame counts per axis and direction
				int lastAxisValues[] = {0, 0, 0};
				int axisFrameCount[][] = {{0, 0}, {0, 0}, {0, 0}};
				for (SensorBundle bundle : samples) {
					//For the positive X axis
					if (bundle.getX() > threshold && lastAxisValues[0] < 1) {
						try {

							lastAxisValues[0] = 1;
							axisFrameCount[0][0]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					//For the negative X axis
					if (bundle.getX() < -threshold && lastAxisValues[0] > -1) {
						try {

							lastAxisValues[0] = -1;
							axisFrameCount[0][1]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					//For the positive Y axis
					if (bundle.getY() > threshold && lastAxisValues[1] < 1) {
						try {

							lastAxisValues[1] = 1;
							axisFrameCount[1][0]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					//For the negative Y axis
					if (bundle.getY() < -threshold && lastAxisValues[1] > -1) {
						try {

							lastAxisValues[1] = -1;
							axisFrameCount[1][1]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					//For the positive Z axis
					if (bundle.getZ() > threshold && lastAxisValues[2] < 1) {
						try {

							lastAxisValues[2] = 1;
							axisFrameCount[2][0]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					//For the negative Z axis
					if (bundle.getZ() < -threshold && lastAxisValues[2] > -1) {
						try {

							lastAxisValues[2] = -1;
							axisFrameCount[2][1]++;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				//Check the frame counts against the required count
				for (int[] axisFrame : axisFrameCount) {
					// All six counters must reach requiredCount; the first one below it returns
					// without a shake, so swinging along one or two axes alone never triggers.
					for (int frame : axisFrame) {
						if (frame < requiredCount)
							return;
					}
				}

				//A shake event has occured
				listener.onShake(); //invoke this method of callback
				// Clearing after a shake restarts all counts from zero; samples are not removed
				// otherwise, so the list keeps growing between shakes.
				samples.clear();
			}
		}

		//Registers a ShakeDetector with the shared SensorManager and returns whether the listener was registered
		public static boolean register(Context context, ShakeListener listener) {
			// Fetches the shared SensorManager on first use, unregisters the previous detector and
			// registers a new one on the default accelerometer at game rate. The result is
			// registerListener's, false when the sensor could not be enabled.
			if (context == null)
				throw new IllegalArgumentException("Context must not be null");

			if (sensorManager == null) {
				try {
					sensorManager = (SensorManager) (context.getSystemService(Context.SENSOR_SERVICE));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (instance != null) sensorManager.unregisterListener(instance); //replaces the previous detector
			instance = new ShakeDetector(listener);
			return sensorManager.registerListener(instance, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}

		//Interface implementation for SensorEventListener
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0], values[1] and values[2] are the X, Y and Z accelerations; the timestamp
			// is in nanoseconds.
			SensorBundle bundle = new SensorBundle(event.values[0], event.values[1], event.values[2], event.timestamp);
			synchronized (lock) {
				if (samples.size() == 0) { //First run, just add the sample
					try {
						samples.add(bundle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else { //Throttle the events some
					// A sample is kept only when more than 200000000 ns (200 ms) have passed since
					// the last kept one, so roughly five samples per second at most enter the
					// history however fast events arrive.
					if ((bundle.getTimestamp() - samples.get(samples.size() - 1)
							.getTimestamp()) > 200000000L) {
						try {
							samples.add(bundle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// analyze runs on every event, including ones the throttle dropped, and takes the lock
			// itself.
			analyze();
		}

		/**
		 * Snapshot of one accelerometer event, copied out because the framework does not let
		 * listeners keep the SensorEvent object.
		 */
		private class SensorBundle {

			private final float mXAcc, mYAcc, mZAcc;
			private final long mTimestamp;

			public SensorBundle(float x, float y, float z, long timestamp) {
				mXAcc = x;
				mYAcc = y;
				mZAcc = z;
				mTimestamp = timestamp;
			}

			public float getX() {
				return mXAcc;
			}

			public float getY() {
				return mYAcc;
			}

			public float getZ() {
				return mZAcc;
			}

			public long getTimestamp() {
				return mTimestamp;
			}

			@Override
			public String toString() {
				return "SensorBundle{" +
						"mXAcc=" + mXAcc +
						", mYAcc=" + mYAcc +
						", mZAcc=" + mZAcc +
						", mTimestamp=" + mTimestamp +
						'}';
			}
		}
	}

	/**
	 * Invoked from ShakeDetector.analyze while it holds the detector's lock, once a shake is
	 * detected.
	 */
	public interface ShakeListener {
		void onShake();
	}

	/**
	 * Sets up state in a fixed order: preferences and layout, then shared AppHelper paths and
	 * font, the unlock strings and behaviour flags, the first-run background image, the button
	 * references and the text watcher. Only then do the first-run password screen and the optional
	 * fingerprint listener start, since both use fields set earlier (prefs, editor, the buttons
	 * refreshed in onActivityResult).
	 */
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		editor = prefs.edit();

		setContentView(R.layout.calc);

		AppHelper.appTypeface = Typeface.createFromAsset(getAssets(), AppLinks.fontPath);

		tempText = (TextView) findViewById(R.id.tvTempText);
		// Locker storage lives in app-private files, while pendingFilePath is on external storage
		// under the app's name.
		AppHelper.lastPath = getFilesDir() + "/locker1762";
		AppHelper.rootPath = AppHelper.lastPath;
		AppHelper.pendingFilePath = Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name);
		AppHelper.setNightMode(getApplicationContext(), prefs.getBoolean("isNightMode", false));
		answer_layout = (RelativeLayout) findViewById(R.id.rlAnswer);
		// The answer panel keeps the colour chosen earlier in the picker, stored as 'CalcColor'.
		answer_layout.setBackgroundColor(prefs.getInt("CalcColor",getResources().getColor(R.color.radio)));
		findViewById(R.id.rlColor).setOnClickListener(new ColorPickerClickListener(answer_layout));
		// The password comes from 'mpass' with a fallback default; its reverse is derived here and
		// again after the first-run screen.
		password = prefs.getString("mpass", "0000");
		rev_pass = new StringBuffer(password).reverse().toString(); //reverse the password as well
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		shake_enable = prefs.getBoolean("shake", false);
		isEqualRequired = prefs.getBoolean("needEqual", false);
		// The 'password' preference falls back to a three-character default, so this branch runs
		// whenever no four-character value is stored; it copies the bundled background, decoded at
		// the screen's width and height, into lock_bg.jpg unless that file already exists.
		if (prefs.getString("password", "000").length() != 4) {
			try {
				File lockBgFile = new File(getFilesDir() + "/lock_bg.jpg"); //initialize in given path
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				if (!lockBgFile.exists()) {

					Bitmap background = AppHelper.decodeSampledBitmapFromAssets(this, "bg/bg.jpg", metrics.widthPixels, metrics.heightPixels); //get bitmap from assets

					saveBackground(this, background); //save bitmap in above file path

				} // if: file not exist
			} catch (Exception e) {
				e.printStackTrace();
			}

		} //if: string not 4 digits password

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		answerText = (EditText) findViewById(R.id.ans_edittext);
		answerText.setTypeface(AppHelper.appTypeface); //set type face

		//now get the number buttons
		button0 = (PaperButton) findViewById(R.id.char0);
		button1 = (PaperButton) findViewById(R.id.char1);
		button2 = (PaperButton) findViewById(R.id.char2);
		button3 = (PaperButton) findViewById(R.id.char3);
		button4 = (PaperButton) findViewById(R.id.char4);
		button5 = (PaperButton) findViewById(R.id.char5);
		button6 = (PaperButton) findViewById(R.id.char6);
		button7 = (PaperButton) findViewById(R.id.char7);
		button8 = (PaperButton) findViewById(R.id.char8);
		button9 = (PaperButton) findViewById(R.id.char9);
		// now the operator buttons
		plusButton = (PaperButton) findViewById(R.id.plus_btn);
		minusButton = (PaperButton) findViewById(R.id.minus_btn);
		multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
		divideButton = (PaperButton) findViewById(R.id.divide_btn);
		deleteButton = (PaperButton) findViewById(R.id.del_btn);
		resetButton = (PaperButton) findViewById(R.id.reset_btn);
		equalButton = (ImageView) findViewById(R.id.equal_btn);
		deleteButton.setOnLongTouchListener(new LongTouchListener());
		// Set before the watcher is added, so this initial "0" is not checked against the
		// password.
		answerText.setText(new DecimalFormat("#.####").format(accumulator));

		answerText.addTextChangedListener(new PasswordWatcher());

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// On first launch (the flag defaults to true) the user must set a password; the result
		// returns through onActivityResult with SET_PASSWORD_REQUEST.
		if (prefs.getBoolean("isFirstTime", true)) {
			try {
				Intent startIntent = new Intent(getApplicationContext(), StartSetPasswordActivity.class);
				startActivityForResult(startIntent, SET_PASSWORD_REQUEST); //start this new screen for result  back
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Fingerprint unlock starts only when enabled in preferences and the device has the
		// hardware, a secure lock screen and at least one enrolled fingerprint; otherwise a toast
		// names what is missing.
		if (prefs.getBoolean("isFinger", false)) {

			try {
				keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			} catch (Exception e) {

			}

			if (!fingerprintManager.isHardwareDetected()) {
				try {
					Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
				try {

					Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {

					// The cipher can be initialised only once createKey has stored the key under
					// SAMPLE_ALIAS; a RuntimeException from createKey or a false from initCipher
					// skips listening.
					createKey();

					if (initCipher()) {
						cryptoObject = new FingerprintManager.CryptoObject(cipher);

						fingerprintHelper = new FingerprintHandler(this);
						fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintListener());
						// The hint toast appears only on the first successful setup, tracked by
						// 'isFirstFinger'.
						if (prefs.getBoolean("isFirstFinger", true)) {
							editor.putBoolean("isFirstFinger", false);
							editor.commit();
							Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onPause() {

		// Stops fingerprint listening while paused, only when a helper exists and its cancellation
		// signal is set.
		if (fingerprintHelper != null) {
			if (fingerprintHelper.cancellationSignal != null) {
				fingerprintHelper.stopListening();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Restarts listening with the same cryptoObject after resetListening, again only when a
		// helper exists and its cancellation signal is set.
		if (fingerprintHelper != null) {
			if (fingerprintHelper.cancellationSignal != null) {
				try {
					fingerprintHelper.resetListening();
					fingerprintHelper.startListening(fingerprintManager, cryptoObject, new ResumeFingerprintListener());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the static shake detector so it stops receiving sensor events; its listener
		// holds a reference to this activity through the text watcher.
		if (ShakeDetector.instance != null) ShakeDetector.sensorManager.unregisterListener(ShakeDetector.instance);
		super.onDestroy();
	}

	/**
	 * Colour choices shown by the picker's adapter and saved as the panel background, as packed
	 * ARGB ints the way Android colour APIs take them.
	 */
	int[] colors = new int[]{
			-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528, -16611119,
			-16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922, -8825528,
			-2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699, -720809,
			-769226, -16742021, -2818048, -16752540, -14606047, -16728155};
}
