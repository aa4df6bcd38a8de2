/*
 * Robolectric tests open SettingActivity and the screens and dialogs it launches. Each test clicks
 * rows and then checks default SharedPreferences keys, toasts, dialogs and started intents. click
 * idles the main looper after each tap, so work posted by a click has run before the asserts.
 * Shadows of the sensor, fingerprint, keyguard and package managers set up the device each case
 * needs.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.valrelin.videolocker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

/** The SettingActivity rows, and the face-down action on this screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;
    private SharedPreferences prefs;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Used to add an accelerometer and to count the listeners registered with the sensor
        // manager.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Static flag reset so every test starts with night mode off.
        AppHelper.nightMode = false;
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Idling runs anything the click posted to the main looper before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void changePassword() {
        // Stored passcode "1234" under "mpass".
        prefs.edit().putString("mpass", "1234").commit();
        SettingActivity settings = open();
        click(settings, R.id.rl_changePassword);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePasscodeActivity.class.getName(), next.getComponent().getClassName());
        ChangePasscodeActivity change = Robolectric.buildActivity(ChangePasscodeActivity.class, next).setup().get();
        // Each row is old, new, confirm, expected toast: wrong current code, mismatched new codes,
        // empty new code. After each, "mpass" must still be "1234" and the screen must stay open.
        String[][] refused = {{"9999", "55", "55", "Current password is wrong"},
                {"1234", "55", "56", "New passwords do not match"}, {"1234", "", "", "Please Enter New Password"}};
        for (String[] r : refused) {
            type(change, R.id.etOldPass, r[0]);
            type(change, R.id.etNewPass, r[1]);
            type(change, R.id.etConfirmPass, r[2]);
            click(change, R.id.btnChangePass);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
            assertEquals("1234", prefs.getString("mpass", null));
            assertFalse(change.isFinishing());
        }
        // The old-password field still holds "1234" from the last refused row, so only the new
        // fields are set.
        type(change, R.id.etNewPass, "4321");
        type(change, R.id.etConfirmPass, "4321");
        click(change, R.id.btnChangePass);
        assertEquals("4321", prefs.getString("mpass", null));
        assertTrue(change.isFinishing());
    }

    @Test
    public void recoveryEmail() {
        SettingActivity settings = open();
        click(settings, R.id.rl_recovery);
        // Recovery is started for a result with the "fromReset" extra set to true.
        Intent next = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(next.getBooleanExtra("fromReset", false));
        SetEmailActivity email = Robolectric.buildActivity(SetEmailActivity.class, next).setup().get();
        type(email, R.id.etEmail, "not-an-address");
        click(email, R.id.btnSaveEmail);
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        assertNull(prefs.getString("regEmail", null));

        type(email, R.id.etEmail, "me@example.com");
        click(email, R.id.btnSaveEmail);
        assertEquals("me@example.com", prefs.getString("regEmail", null));
        assertTrue(email.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        // Once the result is delivered, the settings screen shows the saved address.
        shadowOf(settings).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("me@example.com", text(settings, R.id.textView5));
    }

    @Test
    public void togglesSavePrefs() {
        // No fingerprint hardware: the row only tells why.
        SettingActivity settings = open();
        // With Robolectric's defaults no fingerprint hardware is reported, so the row shows a
        // toast and writes no "isFinger" key.
        click(settings, R.id.rlFingerMode);
        assertEquals("Suitable FingerPrint hardware not detected in your phone", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("isFinger"));

        // Reports hardware, one enrolled fingerprint and a secure keyguard, then opens a fresh
        // settings screen before tapping.
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        settings = open();
        click(settings, R.id.rlFingerMode);
        click(settings, R.id.rlEqual);
        assertEquals("Remember to press = button after enter correct password into calculator",
                ShadowToast.getTextOfLatestToast());
        click(settings, R.id.rlshake);
        // Each of the four rows, tapped once, stores true under its key.
        click(settings, R.id.rlNightMode);
        assertTrue(prefs.getBoolean("isFinger", false) && prefs.getBoolean("needEqual", false)
                && prefs.getBoolean("shake", false) && prefs.getBoolean("isNightMode", false));
        // the night shade shows on the next screen opened
        assertEquals(View.VISIBLE, open().findViewById(R.id.viewNightMode).getVisibility());
    }

    /**
     * Opens the face-down action list and picks entry which: 0 close app, 1 open app, 2 open
     * website, as the asserts below show.
     */
    private void chooseAction(SettingActivity settings, int which) {
        click(settings, R.id.rlFaceDownAction);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceDownActionChoice() {
        SettingActivity settings = open();
        chooseAction(settings, 1);   // app picker, AppListAdapter rows
        // Row 0 of the app list is this test app, as the stored package name shows; picking it
        // stores the package, "selectedPos" 1 and the label shown in row 0.
        ListView apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        View row = apps.getAdapter().getView(0, null, apps);
        String label = ((TextView) row.findViewById(R.id.tvAppName)).getText().toString();
        apps.performItemClick(row, 0, 0);
        assertEquals(app.getPackageName(), prefs.getString("Package_Name", null));
        assertEquals(1, prefs.getInt("selectedPos", -1));
        assertEquals("Open app: " + label, text(settings, R.id.tvFDAction));

        // An invalid address gives a toast, the dialog stays open and "selectedPos" stays 1.
        chooseAction(settings, 2);   // URL: an invalid one is refused, the dialog stays
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText url = (EditText) shadowOf(dialog).getView();
        url.setText("not a url");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("INVALID URL", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, prefs.getInt("selectedPos", -1));
        url.setText("example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("http://example.com", prefs.getString("URL_Name", null));
        assertEquals(2, prefs.getInt("selectedPos", -1));
        assertEquals("Open website: http://example.com", text(settings, R.id.tvFDAction));

        chooseAction(settings, 0);
        assertEquals(0, prefs.getInt("selectedPos", -1));
        assertEquals("Close app", text(settings, R.id.tvFDAction));

        // an app whose label is styled text
        PackageInfo notes = new PackageInfo();
        // An installed package with a bold styled label; the summary must show the plain text
        // "Notes".
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = Html.fromHtml("<b>Notes</b>");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(notes);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = notes.packageName;
        launcher.activityInfo.name = "com.example.notes.Main";
        // A launcher entry for the package, which lets it appear in the app list.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(notes.packageName), launcher);
        chooseAction(settings, 1);
        apps = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        // Where the new app lands depends on the list's order, so its row is searched for by
        // package name.
        int at = 0;
        while (!((ApplicationInfo) apps.getAdapter().getItem(at)).packageName.equals(notes.packageName)) at++;
        apps.performItemClick(null, at, at);
        assertEquals("com.example.notes", prefs.getString("Package_Name", null));
        assertEquals("Open app: Notes", text(settings, R.id.tvFDAction));
    }

    @Test
    public void faceDownFiresActionAndOffUnregisters() {
        // no accelerometer: face-down is refused
        SettingActivity settings = open();
        // With no accelerometer, the toggle stays off, "faceDown" stays unset and no listener is
        // registered.
        click(settings, R.id.rlFaceDown);
        assertEquals("Accelerometer sensor is not preset to avail this function.", ShadowToast.getTextOfLatestToast());
        assertFalse(((ToggleButton) settings.findViewById(R.id.face_btn)).isChecked());
        assertFalse(prefs.getBoolean("faceDown", false) || sensors.getListeners().size() > 0);

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // Action 2 with a saved address, so firing face-down should open that website.
        prefs.edit().putInt("selectedPos", 2).putString("URL_Name", "http://example.com").commit();
        // The controller is kept so the screen can be paused and stopped at the end.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
        click(settings, R.id.rlFaceDown);
        assertTrue(prefs.getBoolean("faceDown", false));
        assertEquals(1, sensors.getListeners().size());
        click(settings, R.id.rlFaceDown);   // off: no listener left, face-down does nothing
        assertFalse(prefs.getBoolean("faceDown", true));
        assertTrue(sensors.getListeners().isEmpty());

        // Switched on again, then a reading with z at -9.6 is sent, meaning gravity along the
        // screen's back, which must start ACTION_VIEW for the saved address.
        click(settings, R.id.rlFaceDown);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, -9.6f}).setTimestamp(1).build());
        Intent action = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("http://example.com", action.getDataString());
        // Pausing and stopping the screen must unregister the listener it registered.
        controller.pause().stop();   // switched on here: leaving the screen unregisters it
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void intervalHintRateShare() {
        SettingActivity settings = open();
        click(settings, R.id.rl_interval);
        Dialog interval = ShadowDialog.getLatestDialog();
        // This choice stores 60 under "interval" and shows "1 min".
        interval.findViewById(R.id.lv77).performClick();
        assertEquals(60, prefs.getInt("interval", 0));
        assertEquals("1 min", text(settings, R.id.tvIntervalTime));

        click(settings, R.id.rlHint);
        Dialog hint = ShadowDialog.getLatestDialog();
        // The hint's message is taken as the second child of the close button's parent.
        TextView body = (TextView) ((ViewGroup) hint.findViewById(R.id.button1).getParent()).getChildAt(1);
        assertEquals(app.getString(R.string.forgot_text), body.getText().toString());
        assertEquals(View.VISIBLE, body.getVisibility());
        hint.findViewById(R.id.button1).performClick();
        assertFalse(hint.isShowing());

        click(settings, R.id.rl_rateApp);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating views AppLinks.storeUrl, and the share text must contain that same address.
        assertEquals(AppLinks.storeUrl, rate.getDataString());
        click(settings, R.id.rl_shareApp);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppLinks.storeUrl));
    }
}
