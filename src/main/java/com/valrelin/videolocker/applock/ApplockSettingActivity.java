/*
 * Shows and edits the app-lock settings kept in the default SharedPreferences: lock type, relock
 * timing, freeze period, sound, vibration, stealth, locking new apps, uninstall protection and
 * lock background colour, plus links to the fake cover, intruder, themes, rate and share screens.
 * Each control writes its key through one shared editor and commits at once, and some then
 * broadcast AppHelper.settingsChangedAction so listeners can reload. Lock-type changes go through
 * startActivityForResult with request codes 987, 654, 121 and patternRequestCode, and
 * onActivityResult applies the outcome to prefs and to the visible rows. onCreate registers a
 * face-down accelerometer listener when enabled, and onResume registers it again. onStop
 * unregisters it and schedules a 500 ms check that closes these screens when the user has left.
 */
package com.valrelin.videolocker.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.Service.AlarmReciever;
import com.valrelin.videolocker.calculatorvault.adapter.ColorAdapter;
import com.valrelin.videolocker.videolocker.AppHelper;
import com.valrelin.videolocker.videolocker.AppIntruderActivity;
import com.valrelin.videolocker.videolocker.AppLinks;
import com.valrelin.videolocker.videolocker.Calculator_Activity;
import com.valrelin.videolocker.videolocker.MainActivity;
import com.valrelin.videolocker.videolocker.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings screen for the app lock. It exposes itself through the static currentInstance so that
 * code elsewhere can reach the live screen.
 */
public class ApplockSettingActivity extends Activity {

    /**
     * Clickable rows. Most of them open another screen or flip the matching ToggleButton, which
     * then fires that toggle's change listener.
     */
    FrameLayout intruderLayout, fakeCoverLayout, lockNewLayout, uninstallLayout, rateAppLayout, shareAppLayout, accessLayout, changePasswordLayout, backgroundLayout;
    /**
     * Each toggle mirrors one boolean preference key. It is loaded in onCreate before its listener
     * is attached, so the initial setChecked does not write the value back.
     */
    ToggleButton soundToggle, vibToggle, stealthToggle, lockNewToggle, uninstallToggle;

    /**
     * freezeText shows either "Disabled until hh:mm" or "App Lock Enabled". immediatelyText shows
     * the relock mode stored under "immediately".
     */
    TextView freezeText, immediatelyText;
    /**
     * Default shared preferences, read in onCreate and by isPatternLock. All writes go through the
     * one editor below.
     */
    SharedPreferences prefs;
    /**
     * Assigned only inside the colour-picker click. It points at the same default preferences file
     * as prefs.
     */
    SharedPreferences defaultPrefs;
    /**
     * Created once from prefs in onCreate. It is shared by every handler, and each commit writes
     * whatever has been put since the last one.
     */
    SharedPreferences.Editor editor;
    TextView lockTypeText;
    /**
     * Set in onCreate and not cleared here. The onStop timer uses it for the foreground-app check,
     * and onActivityResult uses it as a Toast context.
     */
    public static ApplockSettingActivity currentInstance;
    /**
     * Exactly one of these is visible, chosen by the "isPattern" preference in onCreate and again
     * after a successful setup result.
     */
    View patternLayout, passcodeLayout;
    /**
     * Used only by the onStop timer, to detect that the screen has gone off.
     */
    PowerManager powerManager;
    /**
     * Used only by the onStop timer, to detect an active call. A null value skips scheduling the
     * timer altogether.
     */
    TelephonyManager telephonyManager;
    /** Runs the check that onStop schedules; one per screen, cancelled in onDestroy. */
    Timer checkTimer;
    /**
     * Shows "Enabled" or a prompt, refreshed from accessEnabled in onCreate and in every onStart.
     */
    TextView accessibilityText;
    /**
     * Refreshed in onStart. When it is false, the freeze "enable" option starts MyAppLockService.
     * When it is true, onDestroy broadcasts settingsChangedAction.
     */
    boolean accessEnabled;
    /**
     * Set just before the system accessibility settings are opened. While it is true, the onStop
     * timer does not finish the screens for a foreground change. onStart clears it on return.
     */
    boolean awaitingAccessibility;
    /**
     * "New" badges. Each one shows until its row is tapped once, and the dismissal is persisted
     * under "tvNewFakeCover" or "tvNewIntruder".
     */
    TextView newFakeCoverBadge, newIntruderBadge;
    /**
     * Stays null unless the "faceDown" preference was true in onCreate. onResume and onStop check
     * for null before touching the listener.
     */
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Loaded from "selectedPos". The sensor listener treats 0 as go to the home screen, 1 as
     * launch the package in "Package_Name" and 2 as open the URL in "URL_Name".
     */
    public int faceDownAction;
    /**
     * One-shot latch. Once set, it is never reset here, so the face-down action fires at most once
     * per activity instance.
     */
    boolean faceDownTriggered;
    /**
     * A single listener instance, so the unregister call in onStop matches the register calls in
     * onCreate and onResume.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();

    /**
     * Holds the last URL read from "URL_Name" by the face-down action.
     */
    String selectedUrl;
    Dialog colorDialog;
    ColorAdapter colorAdapter;
    /**
     * Palette handed to ColorAdapter. A tap at position p stores lockColors[p] under "clr". Some
     * values occur twice, so two different cells can store the same colour.
     */
    int[] lockColors = {-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528, -16611119,
            -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922, -8825528,
            -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699, -720809,
            -769226, -16742021, -2818048, -16752540, -14606047, -16728155};
    /**
     * Banner ad, loaded once per onCreate.
     */
    private AdView adView;

    /**
     * Opens a full-screen translucent dialog with a colour grid. Tapping a cell saves that colour
     * as the lock background and dismisses the dialog. Tapping the surrounding layout dismisses it
     * with no change.
     */
    @SuppressLint("ResourceType")
    protected void showColorPicker() {
        colorDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_colorbox, null);
        colorDialog.setContentView(layout);
        RelativeLayout rl = (RelativeLayout) layout.findViewById(R.id.rl);
        GridView colorGrid = (GridView) layout.findViewById(R.id.grid);
        // A new adapter is built on each opening, over the same lockColors array.
        colorAdapter = new ColorAdapter(ApplockSettingActivity.this, lockColors);
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long itemId) {
                // The static selected position is written first, and then the grid is told its
                // data changed and redraws.
                AppHelper.selectedColorPosition = position;
                colorAdapter.notifyDataSetChanged();
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = defaultPrefs.edit();
                // For example, tapping position 2 stores lockColors[2] under "clr". "clr1" is set
                // to true to record that a colour was picked from this grid.
                editor.putInt("clr", lockColors[position]);
                editor.putBoolean("clr1", true);
                // commit writes synchronously, so the colour is on disk before the dialog closes.
                editor.commit();

                Toast.makeText(getApplicationContext(), "Lock Background set", 2000).show();
                colorDialog.dismiss();
            }
        });

        colorDialog.show();
        // Registered after show(). Any tap on the outer layout that a grid cell does not handle
        // closes the dialog.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                colorDialog.dismiss();
            }
        });

    }

    /**
     * Freezes the lock until time, in epoch milliseconds, by setting an RTC_WAKEUP alarm aimed at
     * AlarmReciever. Only the formatted clock time is saved, not the millis.
     */
    public void freezeUntil(long time) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT gives every freeze the same PendingIntent
        // identity. A new freeze therefore replaces the earlier alarm, and the "enable" option can
        // rebuild the same intent to cancel it.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 19 on, AlarmManager.set is inexact, so the broadcast may arrive somewhat after
        // time.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
        // "hh:mm aa" is a 12-hour clock with an AM/PM marker. A freeze ending at 14:30 shows as
        // "02:30 PM". The date is dropped, so a 12-hour freeze shows only the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        String frozenTill = sdf.format(new Date(time));
        freezeText.setText("Disabled until " + frozenTill);
        // Stored so that onCreate can show the same text while "isFrozen" is true. The callers set
        // "isFrozen" and "startApplock" themselves.
        editor.putString("frozenTime", frozenTill);
        editor.commit();
    }

    /**
     * Starts the passcode setup screen with request code 987, and onActivityResult handles the
     * outcome. Any listed error is only printed, so a failed launch leaves the lock type unchanged
     * and shows nothing to the user.
     */
    public void openPasscodeSetup() {
        try {
            Intent i = new Intent(getApplicationContext(), SetAppPwdActivity.class);
            startActivityForResult(i, 987);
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

    /**
     * Starts LockPatternActivity in create mode with request code 654. A successful result
     * switches "isPattern" to true in onActivityResult.
     */
    public void openPatternSetup() {
        try {
            Intent i = new Intent(LockPatternActivity.CREATE_PATTERN_ACTION, null, this, LockPatternActivity.class);
            startActivityForResult(i, 654);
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

    /**
     * Read fresh on every call, so it reflects the latest commit. An unset key counts as passcode.
     */
    public boolean isPatternLock() {
        return prefs.getBoolean("isPattern", false);
    }

    /**
     * Request code for verifying the current pattern. A successful check chains straight into
     * openPatternSetup, so changing a pattern is verify first and then create.
     */
    private int patternRequestCode = 998;

    /**
     * Dispatches on request code. 121 reports only a failed password change, 987 and 654 switch
     * the lock type on RESULT_OK and toast on failure, and 998 starts pattern creation after a
     * successful verification.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // For 121 only the non-OK case is handled. A successful password change shows nothing
            // here.
            if (requestCode == 121 && resultCode != RESULT_OK)
                Toast.makeText(ApplockSettingActivity.currentInstance, "Password did not changed ", Toast.LENGTH_LONG).show();
            else if (requestCode == 987) {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                    editor.putBoolean("isPattern", false);
                    editor.commit();
                    lockTypeText.setText("Passcode");
                    patternLayout.setVisibility(View.GONE);
                    passcodeLayout.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            } else if (requestCode == 654) {
                // A new pattern was set, so the same three things switch to pattern.
                if (resultCode == RESULT_OK) {
                    editor.putBoolean("isPattern", true);
                    editor.commit();
                    lockTypeText.setText("Pattern");
                    patternLayout.setVisibility(View.VISIBLE);
                    passcodeLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            } else if (requestCode == patternRequestCode) {
                if (resultCode == RESULT_OK)
                    openPatternSetup();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads every setting into its view, then attaches the handlers. prefs, editor and
     * currentInstance must be set before any handler can run, because they all use them.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.applock_setting);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentInstance = this;
        powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        editor = prefs.edit();
        lockTypeText = (TextView) findViewById(R.id.textView6);
        // The initial label and the visible row both come from this one read, so they agree.
        boolean isPattern = prefs.getBoolean("isPattern", false);
        lockTypeText.setText(isPattern ? "Pattern" : "Passcode");
        changePasswordLayout = (FrameLayout) findViewById(R.id.rl_changePassword);
        View lockTypeLayout = findViewById(R.id.rl_LockType);
        backgroundLayout = (FrameLayout) findViewById(R.id.rlbackground);
        patternLayout = findViewById(R.id.llPattern);
        passcodeLayout = findViewById(R.id.llPasscode);
        patternLayout.setVisibility(isPattern ? View.VISIBLE : View.GONE);
        passcodeLayout.setVisibility(isPattern ? View.GONE : View.VISIBLE);
        View changePatternLayout = findViewById(R.id.rl_changePattern);
        View lockThemesLayout = findViewById(R.id.rl_lock_themes);
        // This is the first value only. onStart recomputes it each time the screen becomes
        // visible.
        accessEnabled = AppHelper.isAccessibilityEnabled(getApplicationContext());
        intruderLayout = (FrameLayout) findViewById(R.id.rl_intruder);
        fakeCoverLayout = (FrameLayout) findViewById(R.id.rl_fakecover);
        accessLayout = (FrameLayout) findViewById(R.id.rlAccess);
        lockNewLayout = (FrameLayout) findViewById(R.id.rlLockNew);
        freezeText = (TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        accessibilityText = (TextView) findViewById(R.id.tvAccessibility);
        ((FrameLayout) findViewById(R.id.rlHint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog hintDialog = new Dialog(ApplockSettingActivity.this, R.style.ThemeAppCompatDialog);
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ResourceType") final View hintView = inflater.inflate(R.layout.hint, null);
                final LinearLayout hintLayout = (LinearLayout) hintView.findViewById(R.id.li);
                hintDialog.setContentView(hintView);

                hintDialog.show();
                hintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hintDialog.dismiss();
                    }
                });
            }
        });
        accessibilityText.setText(accessEnabled ? "Enabled" : "Turn on Accessibility Service");
        newFakeCoverBadge = (TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderBadge = (TextView) findViewById(R.id.tvNewIntruder);
        // Both badges default to visible until the user first opens the matching screen.
        newFakeCoverBadge.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        newIntruderBadge.setVisibility(prefs.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        // The freeze text is restored only while frozen. A missing "frozenTime" shows an empty
        // time.
        if (prefs.getBoolean("isFrozen", false))
            freezeText.setText("Disabled until " + prefs.getString("frozenTime", ""));
        // The relock mode defaults to "Immediately" when the key is unset.
        immediatelyText.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        TextView on = (TextView) findViewById(R.id.tvapp);
        soundToggle = (ToggleButton) findViewById(R.id.sound_btn);
        vibToggle = (ToggleButton) findViewById(R.id.vib_btn);
        stealthToggle = (ToggleButton) findViewById(R.id.stealth_btn);
        // Defaults when unset: stealth off, sound on, vibration off.
        stealthToggle.setChecked(prefs.getBoolean("stealthMode", false));
        soundToggle.setChecked(prefs.getBoolean("sound_flag_app", true));
        vibToggle.setChecked(prefs.getBoolean("vib_flag_app", false));
        // Listeners are attached after setChecked, so loading the saved state does not fire a
        // write.
        soundToggle.setOnCheckedChangeListener(new SoundFlagListener());
        vibToggle.setOnCheckedChangeListener(new VibFlagListener());
        stealthToggle.setOnCheckedChangeListener(new StealthModeListener());
        findViewById(R.id.rlBack).setOnClickListener(new BackButtonListener());
        // Tapping the whole row flips its toggle. That fires the toggle's change listener, which
        // does the commit.
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthToggleListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundToggleListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibToggleListener());
        uninstallToggle = (ToggleButton) findViewById(R.id.uninstall_btn);
        uninstallToggle.setChecked(prefs.getBoolean("uninstallProtection", false));
        lockNewToggle = (ToggleButton) findViewById(R.id.lock_new_btn);
        // "instaLock" defaults to off.
        lockNewToggle.setChecked(prefs.getBoolean("instaLock", false));
        lockNewToggle.setOnCheckedChangeListener(new InstaLockListener());
        // Persists "uninstallProtection" and tells UninstallGuard to lock (1) or unlock (0) the
        // system package installer. The installer is also added to or removed from the locked list
        // of a running lock service.
        uninstallToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("uninstallProtection", isChecked);
                editor.commit();
                UninstallGuard ug = new UninstallGuard(getApplicationContext());
                // The package-installer name changes at API 23 (Build.VERSION_CODES.M), so the
                // name is chosen to match the device.
                String packageName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "com.google.android.packageinstaller" : "com.android.packageinstaller";
                ug.setLockState(packageName, isChecked ? 1 : 0);
                // MyAppLockService's list is preferred, and WindowChangeDetectingService's list is
                // used only when the first is null. If both are null, only the preference and the
                // guard state change.
                if (isChecked) {
                    if (MyAppLockService.lockedApps != null)
                        MyAppLockService.lockedApps.add(packageName);
                    else if (WindowChangeDetectingService.lockedApps != null)
                        WindowChangeDetectingService.lockedApps.add(packageName);
                } else {
                    if (MyAppLockService.lockedApps != null)
                        MyAppLockService.lockedApps.remove(packageName);
                    else if (WindowChangeDetectingService.lockedApps != null)
                        WindowChangeDetectingService.lockedApps.remove(packageName);
                }
            }
        });
        // Builds the freeze dialog. lv1 re-enables the lock at once, and lv2 to lv6 freeze it for
        // 1, 3, 6, 9 and 12 hours.
        findViewById(R.id.rlFreeze).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog freezeDialog = new Dialog(ApplockSettingActivity.this, R.style.ThemeAppCompatDialog);
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ResourceType") final View dialogView = inflater.inflate(R.layout.freeze, null);

                final LinearLayout lv1 = (LinearLayout) dialogView.findViewById(R.id.lv1);
                final LinearLayout lv2 = (LinearLayout) dialogView.findViewById(R.id.lv2);
                final LinearLayout lv3 = (LinearLayout) dialogView.findViewById(R.id.lv3);
                final LinearLayout lv4 = (LinearLayout) dialogView.findViewById(R.id.lv4);
                final LinearLayout lv5 = (LinearLayout) dialogView.findViewById(R.id.lv5);
                final LinearLayout lv6 = (LinearLayout) dialogView.findViewById(R.id.lv6);

                freezeDialog.setContentView(dialogView);
                freezeDialog.show();

                lv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This PendingIntent is rebuilt with the same request code, target and
                        // flags as in freezeUntil, so it matches the pending alarm. It is
                        // cancelled both directly and through AlarmManager.
                        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1, new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        pi.cancel();
                        AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                        am.cancel(pi);
                        freezeText.setText("App Lock Enabled");
                        editor.putBoolean("startApplock", true);
                        editor.putBoolean("isFrozen", false);
                        editor.commit();
                        // The service is started here only when accessibility is off. When
                        // accessibility is enabled, the service is not started from here.
                        if (!accessEnabled) {
                            startService(new Intent(getApplicationContext(), MyAppLockService.class));
                            sendBroadcast(new Intent(AppHelper.serviceStartedAction));
                        }
                        freezeDialog.dismiss();
                    }
                });
                lv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 60*60*1000 = 3,600,000 ms, which is one hour after now.
                        freezeUntil(System.currentTimeMillis() + 60 * 60 * 1000);
                        // freezeUntil has already committed "frozenTime". These flags are
                        // committed before the broadcast, so receivers read the frozen state.
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(AppHelper.settingsChangedAction));
                        freezeDialog.dismiss();
                    }
                });
                lv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3,600,000 × 3 = 10,800,000 ms, which is three hours.
                        freezeUntil(System.currentTimeMillis() + 60 * 60 * 1000 * 3);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(AppHelper.settingsChangedAction));
                        freezeDialog.dismiss();
                    }
                });
                lv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3,600,000 × 6 = 21,600,000 ms, which is six hours.
                        freezeUntil(System.currentTimeMillis() + 60 * 60 * 1000 * 6);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(AppHelper.settingsChangedAction));
                        freezeDialog.dismiss();
                    }
                });
                lv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3,600,000 × 9 = 32,400,000 ms, which is nine hours.
                        freezeUntil(System.currentTimeMillis() + 60 * 60 * 1000 * 9);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(AppHelper.settingsChangedAction));
                        freezeDialog.dismiss();
                    }
                });
                lv6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3,600,000 × 12 = 43,200,000 ms, which is twelve hours. This is still
                        // well inside int range before it is added to the long timestamp.
                        freezeUntil(System.currentTimeMillis() + 60 * 60 * 1000 * 12);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(AppHelper.settingsChangedAction));
                        freezeDialog.dismiss();
                    }
                });
            }
        });
        // Relock dialog: tvimm stores "immediately" = true, and tvturn stores false, meaning
        // relock after the screen turns off.
        findViewById(R.id.rlRelock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog relockDialog = new Dialog(ApplockSettingActivity.this, R.style.ThemeAppCompatDialog);
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ResourceType") final View dialogView = inflater.inflate(R.layout.relock, null);

                final LinearLayout tvimm = (LinearLayout) dialogView.findViewById(R.id.tvimm);
                final LinearLayout tvturn = (LinearLayout) dialogView.findViewById(R.id.tvturn);
                relockDialog.setContentView(dialogView);
                relockDialog.show();

                tvimm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These relock options commit the choice at once.
                        editor.putBoolean("immediately", true);
                        editor.commit();
                        immediatelyText.setText("Immediately");
                        relockDialog.dismiss();
                    }
                });
                tvturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label is updated after the commit, so it reflects the stored choice.
                        editor.putBoolean("immediately", false);
                        editor.commit();
                        immediatelyText.setText("After screen turns off");
                        relockDialog.dismiss();
                    }
                });
            }
        });
        uninstallLayout = (FrameLayout) findViewById(R.id.rlUninstallProtection);
        // Face-down support is armed only when "faceDown" is on. A device with no accelerometer
        // makes get(0) throw, and that failure is ignored here without registering a listener.
        try {
            if (prefs.getBoolean("faceDown", false)) {
                // Defaults to 0, the go-home action, when no choice was saved.
                faceDownAction = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        // Lock-type dialog. Choosing the type already in use only shows a toast. Choosing the
        // other type launches its setup, and the switch happens only when onActivityResult
        // receives RESULT_OK.
        lockTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog lockTypeDialog = new Dialog(ApplockSettingActivity.this, R.style.ThemeAppCompatDialog);
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("ResourceType") final View lockTypeView = inflater.inflate(R.layout.lock_type, null);
                final LinearLayout passcode = (LinearLayout) lockTypeView.findViewById(R.id.tvpasscode);
                final LinearLayout pattern = (LinearLayout) lockTypeView.findViewById(R.id.tvpattern);
                lockTypeDialog.setContentView(lockTypeView);
                lockTypeDialog.show();
                passcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isPattern = isPatternLock();
                        try {
                            if (isPattern) {
                                openPasscodeSetup();
                            } else {
                                Toast.makeText(getApplicationContext(), "Passcode Already set", 2000).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lockTypeDialog.dismiss();
                    }
                });
                pattern.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isPattern = isPatternLock();
                        try {
                            if (isPattern) {
                                Toast.makeText(getApplicationContext(), "Pattern lock Already set", 2000).show();
                            } else {
                                openPatternSetup();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        lockTypeDialog.dismiss();
                    }
                });
            }
        });


        // Opens CoverActivity. The first visit also hides the "new" badge and saves that, so it
        // stays hidden later.
        fakeCoverLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    Intent i = new Intent(getApplicationContext(), CoverActivity.class);
                    startActivity(i);
                    if (newFakeCoverBadge.getVisibility() == View.VISIBLE) {
                        newFakeCoverBadge.setVisibility(View.GONE);
                        editor.putBoolean("tvNewFakeCover", false);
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
            }
        });

        // Opens the lock background colour picker.
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPicker();
            }
        });

        // Opens AppIntruderActivity and, like the fake cover row, clears its "new" badge for good
        // on the first visit.
        intruderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getApplicationContext(), AppIntruderActivity.class);
                    startActivity(i);
                    if (newIntruderBadge.getVisibility() == View.VISIBLE) {
                        try {
                            newIntruderBadge.setVisibility(View.GONE);
                            editor.putBoolean("tvNewIntruder", false);
                            editor.commit();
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

            }
        });

        // Flips the toggle, whose listener does the preference, guard and locked-list work.
        uninstallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallToggle.setChecked(!uninstallToggle.isChecked());
            }
        });

        lockNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockNewToggle.setChecked(!lockNewToggle.isChecked());
            }
        });

        // When accessibility is on, offers a dialog to turn it off. Otherwise it opens the system
        // accessibility settings.
        accessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // If building the exit dialog throws, the code falls through and opens the
                    // settings directly.
                    if (accessEnabled)
                        try {
                            showAccessibilityExitDialog();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    // Set before leaving, so the onStop timer does not finish this screen while
                    // the user is in system settings.
                    awaitingAccessibility = true;
                    startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                    Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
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
        });

        // Verifies the current pattern first (COMPARE_PATTERN_ACTION). The result comes back under
        // patternRequestCode and leads to pattern creation.
        changePatternLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(LockPatternActivity.COMPARE_PATTERN_ACTION, null,
                            getApplicationContext(), LockPatternActivity.class);
                    intent.putExtra("isStealthMode", false);
                    intent.putExtra("fromReset", true);
                    startActivityForResult(intent, patternRequestCode);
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
        });
        // Opens the passcode screen in reset mode with request code 121. Only a failed result gets
        // a message.
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                    i.putExtra("isFromReset", true);
                    startActivityForResult(i, 121);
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
        });
        // Opens the lock themes screen.
        lockThemesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
            }
        });

        rateAppLayout = (FrameLayout) findViewById(R.id.rl_rateApp);
        shareAppLayout = (FrameLayout) findViewById(R.id.rl_shareApp);

        // Opens AppLinks.storeUrl with ACTION_VIEW. The inner catch turns a missing store app into
        // a toast, so the outer ActivityNotFoundException branch does not see that launch failure.
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri appURI = Uri.parse(AppLinks.storeUrl);
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, appURI);
                    try {
                        startActivity(intent);
                    }
                    // no app can open the store link
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), " unable to find market app",
                                Toast.LENGTH_LONG).show();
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
            }
        });

        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is AppLinks.shareBaseUrl followed directly by the store URL, with no
                // separator added here.
                String shareBody = AppLinks.shareBaseUrl + AppLinks.storeUrl;
                // A plain-text ACTION_SEND is sent straight to startActivity without a chooser, so
                // the system picks how to present the share targets.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
            }
        });

        // A default AdRequest is built and the banner loads on every creation of this screen.
        adView = (AdView) findViewById(R.id.banner_AdView);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Confirms turning off accessibility. "Exit" sends the user to the system accessibility
     * settings, and "Cancel" only closes the dialog.
     */
    private void showAccessibilityExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeAppCompatDialog);
        View dialogLayout = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        dialog.setContentView(dialogLayout);
        TextView dialogText = (TextView) dialogLayout.findViewById(R.id.tv_dialogText);
        // Text size is scaled from 10 by AppHelper for the current device.
        dialogText.setTextSize(AppHelper.scaleTextSize(10.0f, getApplicationContext()));
        dialogText.setText("Disable accessibily service for app lock?");
        dialogLayout.findViewById(R.id.rlExit).setOnClickListener(new AccessibilityExitListener(dialog));
        dialogLayout.findViewById(R.id.rlCancel).setOnClickListener(new DialogDismissListener(dialog));
        dialog.show();
    }

    /**
     * When accessibility is enabled, settingsChangedAction is broadcast on the way out. The timer
     * is then cancelled, which discards any check still pending.
     */
    @Override
    protected void onDestroy() {
        if (accessEnabled)
            sendBroadcast(new Intent(AppHelper.settingsChangedAction));
        if (checkTimer != null)
            checkTimer.cancel();
        super.onDestroy();
    }

    /**
     * Plays the exit animation whenever the screen pauses.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Registers the face-down listener again after onStop removed it, but only if it was set up in
     * onCreate.
     */
    @Override
    protected void onResume() {
        try {
            if (sensorManager != null)
                sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
        }
        super.onResume();
    }

    /**
     * Rechecks accessibility every time the screen becomes visible and persists the result as
     * "isAccess". When returning from system settings, it clears the waiting flag and broadcasts
     * if the service is now on.
     */
    @Override
    protected void onStart() {
        accessEnabled = AppHelper.isAccessibilityEnabled(getApplicationContext());
        accessibilityText.setText(accessEnabled ? "Enabled" : "Turn on Accessibility Service");
        editor.putBoolean("isAccess", accessEnabled);
        editor.commit();
        if (awaitingAccessibility) {
            awaitingAccessibility = false;
            if (accessEnabled)
                sendBroadcast(new Intent(AppHelper.settingsChangedAction));
        }
        super.onStart();
    }

    /**
     * Stops the face-down sensor, then schedules a one-shot check 500 ms later. If the user has
     * moved to another app or a call, the check closes the locker screens. If the screen has
     * turned off, it opens the calculator and closes them.
     */
    @Override
    protected void onStop() {
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
        }
        // The Timer is created once and reused, and each onStop adds one more task to it.
        if (telephonyManager != null) {
            if (checkTimer == null)
                checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Both the call check and the foreground check are ignored while
                        // awaitingAccessibility is true. In either case, MainActivity,
                        // SettingActivity, ListApplicationActivity and this screen are finished.
                        if ((AppHelper.isCallActive(telephonyManager) || !AppHelper.getForegroundApp(ApplockSettingActivity.currentInstance).equals(getPackageName())) && !awaitingAccessibility) {
                            if (MainActivity.instance != null)
                                MainActivity.instance.finish();
                            if (SettingActivity.instance != null)
                                SettingActivity.instance.finish();
                            if (ListApplicationActivity.instance != null)
                                ListApplicationActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This check is independent of awaitingAccessibility. When the screen is off,
                    // Calculator_Activity is started before the screens are closed.
                    if (!AppHelper.isScreenInteractive(powerManager)) {
                        startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                        if (MainActivity.instance != null)
                            MainActivity.instance.finish();
                        if (SettingActivity.instance != null)
                            SettingActivity.instance.finish();
                        if (ListApplicationActivity.instance != null)
                            ListApplicationActivity.instance.finish();
                        finish();
                    }
                }
            }, 500);
        }
        super.onStop();
    }

    /**
     * Watches the accelerometer. The first time the device lies screen-down, it performs the
     * action chosen by faceDownAction.
     */
    class FaceDownSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the z-axis acceleration in m/s². Lying screen-down, gravity reads
                // about -9.8.
                float z = event.values[2];
                // Device lies with its screen facing down
                if ((z <= 9 || z >= 10) && z > -10 && z < -9 && !faceDownTriggered) {
                    // Latched before acting, so later sensor events do nothing.
                    faceDownTriggered = true;
                    if (faceDownAction == 1) {
                        try {
                            // Launches the package saved under "Package_Name" through AppHelper.
                            AppHelper.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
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
                    if (faceDownAction == 2) {
                        try {
                            // The URL comes from "URL_Name" and is opened with ACTION_VIEW.
                            selectedUrl = prefs.getString("URL_Name", null);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl));
                            startActivity(intent);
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
                    if (faceDownAction == 0)
                        try {
                            // NEW_TASK with CATEGORY_HOME sends the user to the launcher.
                            final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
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
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Saves "vib_flag_app" every time the vibration toggle changes.
     */
    class VibFlagListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            editor.putBoolean("vib_flag_app", isChecked);
            editor.commit();

        }

    }

    /**
     * "Exit" in the accessibility dialog. It sets awaitingAccessibility before opening system
     * settings, so leaving does not close the screens, and onStart picks up the new state on
     * return.
     */
    class AccessibilityExitListener implements View.OnClickListener {

        private final Dialog dialog;

        AccessibilityExitListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            awaitingAccessibility = true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }

    /**
     * Saves "sound_flag_app" every time the sound toggle changes.
     */
    class SoundFlagListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            editor.putBoolean("sound_flag_app", isChecked);
            editor.commit();

        }

    }

    /**
     * The back row behaves like the system back button.
     */
    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Row tap that flips the sound toggle, which then fires SoundFlagListener.
     */
    class SoundToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            soundToggle.setChecked(!soundToggle.isChecked());
        }
    }

    /**
     * Row tap that flips the vibration toggle, which then fires VibFlagListener.
     */
    class VibToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            vibToggle.setChecked(!vibToggle.isChecked());
        }
    }

    /**
     * Row tap that flips the stealth toggle, which then fires StealthModeListener.
     */
    class StealthToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            stealthToggle.setChecked(!stealthToggle.isChecked());
        }
    }

    /**
     * Saves "instaLock" every time the lock-new-apps toggle changes.
     */
    class InstaLockListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            editor.putBoolean("instaLock", isChecked);
            editor.commit();

        }

    }

    /**
     * Saves "stealthMode" every time the stealth toggle changes.
     */
    class StealthModeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            editor.putBoolean("stealthMode", isChecked);
            editor.commit();

        }

    }

    /**
     * Closes the dialog it was built with, with no other effect.
     */
    class DialogDismissListener implements View.OnClickListener {

        private final Dialog dialog;

        DialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

}
