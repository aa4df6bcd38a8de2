/*
 * Checks MainActivity's dialogs and lifecycle reactions. Each test opens the activity over the
 * VaultTestBase vault and steers it by presetting SharedPreferences counters and flags. Dialog
 * counts come from ShadowDialog.getShownDialogs(), which keeps every dialog shown in the test, so
 * each comparison measures what one step added. The later test uses Robolectric's sensor,
 * usage-stats and power shadows, plus real sleeps for the Timer check that runs after onStop.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** Welcome, rate and hint dialogs; the intruder alert; face-down and leaving the vault. */
public class VaultDialogsTest extends VaultTestBase {

	/**
	 * The newest AlertDialog's title tells the welcome dialog apart from the rate dialog.
	 */
	private static String latestTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void infoAndImportsShowWelcomeAndRateDialogs() {
		MainActivity activity = open();
		activity.findViewById(R.id.rlInfo).performClick();
		assertEquals(context.getString(R.string.welcome_title), latestTitle());
		// Tapping info shows the welcome dialog and raises addCount from 0 to 1.
		assertEquals(1, prefs.getInt("addCount", 0));

		activity.findViewById(R.id.add_btn).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Add starts a picker for request code 98794; replaying RESULT_OK with the same intent
		// counts as one import.
		assertEquals(98794, started.requestCode);
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(2000);
		assertEquals("File Added", ShadowToast.getTextOfLatestToast());
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // welcome again (addCount < 2)
		// Each import raises both counters by one: addCount goes from 1 to 2 and rateCount from 0
		// to 1.
		assertEquals(2, prefs.getInt("addCount", 0));
		assertEquals(1, prefs.getInt("rateCount", 0));

		// The sixth import asks for a rating, unless "never" was chosen.
		prefs.edit().putInt("rateCount", 5).commit();
		// With rateCount preset to 5, this import raises it to 6, which brings up the rate dialog.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(2000);
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
		assertEquals(context.getString(R.string.rate_title), latestTitle());
		assertEquals(6, prefs.getInt("rateCount", 0));
		// With neverRate set, the same step from 5 to 6 adds no dialog.
		prefs.edit().putInt("rateCount", 5).putBoolean("neverRate", true).commit();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(2000);
		assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void forgotPasswordHintUntilTurnedOff() {
		// The base class turns the hint off for every test, so this test turns it back on.
		prefs.edit().putBoolean("showHinttNew", true).commit();
		open();
		idle(1000);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertEquals(context.getString(R.string.dont_show_again),
				((TextView) hint.findViewById(R.id.textView2)).getText().toString());
		((ToggleButton) hint.findViewById(R.id.toggleButton1)).setChecked(true);
		hint.findViewById(R.id.button1).performClick();
		assertFalse(hint.isShowing());
		assertFalse(prefs.getBoolean("showHinttNew", true));
		assertTrue(prefs.getBoolean("forgetHintNew", false));

		// It comes back on the tenth use only while "forget" is not ticked.
		int shown = ShadowDialog.getShownDialogs().size();
		// Worked case: with appUse at 10 and forgetHintNew true, no dialog is added; once
		// forgetHintNew is cleared, one is added.
		prefs.edit().putInt("appUse", 10).commit();
		open();
		idle(1000);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		prefs.edit().putBoolean("forgetHintNew", false).commit();
		open();
		idle(1000);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void newIntruderOpensIntruderScreen() {
		// Without isNew, opening starts no activity; with it, AppIntruderActivity starts.
		assertNull(shadowOf(open()).getNextStartedActivity());
		prefs.edit().putBoolean("isNew", true).commit();
		assertEquals(AppIntruderActivity.class.getName(),
				shadowOf(open()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Leaves the vault; the check runs on a Timer thread a second after onStop. */
	private static MainActivity leave() throws InterruptedException {
		// Takes a fresh activity through pause and stop, then waits 1.5 s of real time so the
		// Timer task due after one second has run.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().get();
		Thread.sleep(1500);
		return activity;
	}

	@Test
	public void faceDownGoesHomeAndLeavingClosesTheVault() throws Exception {
		// faceDown turns the flip check on, and selectedPos 0 picks the action, which here sends
		// the user home.
		prefs.edit().putBoolean("faceDown", true).putInt("selectedPos", 0).commit();
		ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// A z value of -9 must not trigger the action and -9.5 must, so the face-down threshold
		// lies between them.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, -9f }).build());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, -9.5f }).build());
		assertTrue(shadowOf(controller.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		controller.pause().stop();
		// Stopping the activity unregisters its accelerometer listener.
		assertTrue(sensors.getListeners().isEmpty());

		// No app in front is known here (no usage events): taken as another app, the vault closes.
		Thread.sleep(1500);
		assertTrue(controller.get().isFinishing());
		// With the vault in front it stays; with the screen off it returns to the calculator.
		shadowOf(context.getSystemService(UsageStatsManager.class)).addEvent(context.getPackageName(),
				System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		assertFalse(leave().isFinishing());
		shadowOf(context.getSystemService(PowerManager.class)).setIsInteractive(false);
		Intent calculator = shadowOf(leave()).getNextStartedActivity();
		assertEquals(Calculator_Activity.class.getName(), calculator.getComponent().getClassName());
		// The flag is tested with a mask because other flags may be set as well.
		assertTrue((calculator.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
