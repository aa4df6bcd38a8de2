/*
 * Shows and edits the app's lock, privacy and face-down settings, all kept in the default
 * SharedPreferences. onCreate loads each stored value into a toggle or label and wires every row,
 * and a toggle row's click only flips its toggle; the resulting change reaches onCheckedChanged,
 * which writes the key and commits. The face-down action takes a longer path: RadioDialogFragment
 * reports a choice to onModeChosen, which either saves "close" directly or opens the app picker or
 * URL dialog, whose listeners store selectedPos 0, 1 or 2 with the package or URL.
 * FaceDownSensorListener reads those saved values when the phone turns over, and each onStop
 * queues a SecurityCheckTask that can finish this screen and MainActivity.
 */
package com.valrelin.videolocker.videolocker;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.adapter.AppListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click, toggle-change and RadioDialogFragment choice listener for its own views, so
 * most user input arrives at onClick, onCheckedChanged or onModeChosen with the view id or mode
 * deciding the branch.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends Activity implements OnClickListener,
        OnCheckedChangeListener, RadioDialogFragment.ChoiceListener {
    /**
     * Static handle to the live screen, set in onCreate and passed to AppHelper.applyTheme there.
     */
    public static SettingActivity instance;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    ToggleButton shakeToggle,nightToggle;
    boolean hasAccelerometer;
    View fingerRow;
    /**
     * prefs and editor work on the same default preferences file; every path that writes through
     * editor commits afterwards, so a later prefs.getString in this class sees the new value at
     * once.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Sensor accelerometer;
    SensorManager sensorManager;
    ToggleButton faceDownToggle, fingerToggle, equalToggle;
    /**
     * currentToggle and toggleTarget record which toggle a row click last flipped and the state it
     * was flipped to.
     */
    ToggleButton currentToggle;
    /**
     * Face-down action code, persisted under "selectedPos": 0 sends the user to the home screen, 1
     * launches the saved package, 2 opens the saved URL.
     */
    public int selectedPos;
    TextView emailText, actionText, intervalText;
    PowerManager powerManager;
    TelephonyManager telephonyManager;
    Timer checkTimer;
    /**
     * mode holds the last value onModeChosen worked out; pendingMode is set to 1 after an app pick
     * and to 2 after every OK press in the URL dialog.
     */
    public int pendingMode, mode;
    public FrameLayout rateRow,shareRow,faceDownRow, faceDownActionRow, intervalRow, hintRow, equalRow, backRow, nightRow, uninstallRow, recoveryRow, changePasswordRow;
    /**
     * faceDown mirrors the face-down toggle and decides whether onResume and onStop touch the
     * sensor listener; faceDownTriggered stops the face-down action from firing again while it
     * stays true.
     */
    boolean faceDown, faceDownTriggered;
    String urlToOpen;
    String url;
    public FrameLayout shakeRow;
    /**
     * One listener instance is kept so every registerListener and unregisterListener call passes
     * the same object.
     */
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    /**
     * Shared by the fingerprint row whenever fingerprint cannot be used; it shows the text stored
     * in the clicked view's tag.
     */
    OnClickListener tagToastListener = new TagToastListener();
    String selectedPackage;
    /**
     * selectionMade is set by an app pick or a face-down website launch and cleared by the URL
     * dialog's Cancel or an invalid URL; onModeChosen reads it.
     */
    boolean selectionMade = false, toggleTarget = false;
    private AdView adView;

    /**
     * Loads every stored setting into the screen, decides whether the fingerprint option can be
     * used, finds an accelerometer, and attaches a click handler to each row; it ends by loading
     * the banner ad.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // instance must be assigned before AppHelper.applyTheme(SettingActivity.instance) below,
        // which is handed this static field rather than this.
        instance=this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        changePasswordRow = (FrameLayout) findViewById(R.id.rl_changePassword);
        faceDownRow = (FrameLayout) findViewById(R.id.rlFaceDown);
        faceDownActionRow = (FrameLayout) findViewById(R.id.rlFaceDownAction);
        uninstallRow = (FrameLayout) findViewById(R.id.rl_uninstall_protection);
        recoveryRow = (FrameLayout) findViewById(R.id.rl_recovery);
        nightRow = (FrameLayout) findViewById(R.id.rlNightMode);
        intervalRow = (FrameLayout) findViewById(R.id.rl_interval);
        equalRow = (FrameLayout) findViewById(R.id.rlEqual);
        rateRow =(FrameLayout) findViewById(R.id.rl_rateApp);
        shareRow =(FrameLayout) findViewById(R.id.rl_shareApp);
        backRow = (FrameLayout) findViewById(R.id.rlBack);
        hintRow = (FrameLayout) findViewById(R.id.rlHint);
        nightToggle = (ToggleButton) findViewById(R.id.night_btn);
        // Runs after nightToggle is found but before its checked state is set, so the toggle shows
        // AppHelper.nightMode as it stands once the theme is applied.
        AppHelper.applyTheme(SettingActivity.instance);
        nightToggle.setChecked(AppHelper.nightMode);
        fingerToggle = (ToggleButton) findViewById(R.id.finger_btn);
        shakeRow = (FrameLayout) findViewById(R.id.rlshake);
        shakeToggle = (ToggleButton) findViewById(R.id.shake_btn);
        shakeToggle.setChecked(prefs.getBoolean("shake", false));
        // Listeners are attached after setChecked, so loading stored values does not trigger
        // onCheckedChanged and rewrite the same keys.
        shakeToggle.setOnCheckedChangeListener(this);
        nightToggle.setOnCheckedChangeListener(this);
        faceDownToggle = (ToggleButton) findViewById(R.id.face_btn);
        faceDown = prefs.getBoolean("faceDown", false);
        faceDownToggle.setChecked(faceDown);
        faceDownToggle.setOnCheckedChangeListener(this);
        equalToggle = (ToggleButton) findViewById(R.id.equal_btn);
        equalToggle.setChecked(prefs.getBoolean("needEqual", false));
        equalToggle.setOnCheckedChangeListener(this);
        TextView qe = (TextView) findViewById(R.id.tvQue);
        TextView ans = (TextView) findViewById(R.id.tvAns);

        // set question here
        qe.setText(prefs.getString("seq_question", "Doesn't save any question yet."));
        // Falls back to the text "default" when no security answer has been stored.
        ans.setText(prefs.getString("seq_answer", "default"));
        fingerRow = findViewById(R.id.rlFingerMode);

        // FingerprintManager exists only from API 23, so older devices go straight to the disabled
        // branch with the hardware message.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            try {
                keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                // Three outcomes: no sensor, sensor present but no secure lock screen or no
                // enrolled finger, or usable. Only the usable case loads "isFinger" and lets the
                // toggle write it back; the other two disable the toggle and make the row show its
                // tag text.
                if (!fingerprintManager.isHardwareDetected()) {
                    try {
                        fingerToggle.setClickable(false);
                        fingerToggle.setEnabled(false);
                        fingerRow.setTag("Suitable FingerPrint hardware not detected in your phone");
                        fingerRow.setOnClickListener(tagToastListener);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }

                } else if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    try {
                        fingerRow.setTag("Please set atLeast one fingerprint on your phone");
                        fingerRow.setOnClickListener(tagToastListener);
                        fingerToggle.setClickable(false);
                        fingerToggle.setEnabled(false);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // The row click goes to this activity's onClick, which flips fingerToggle
                        // for rlFingerMode.
                        fingerRow.setOnClickListener(this);
                        fingerToggle.setChecked(prefs.getBoolean("isFinger", false));
                        fingerToggle.setOnCheckedChangeListener(this);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } catch (NotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                fingerToggle.setClickable(false);
                fingerToggle.setEnabled(false);
                fingerRow.setTag("Suitable FingerPrint hardware not detected in your phone");
                fingerRow.setOnClickListener(tagToastListener);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (StackOverflowError e) {
                e.printStackTrace();
            }
        }
        emailText = (TextView) findViewById(R.id.textView5);
        emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
        intervalText = (TextView) findViewById(R.id.tvIntervalTime);
        actionText = (TextView) findViewById(R.id.tvFDAction);
        // Interval is stored as whole seconds with a default of 2, shown here as "2 sec"; the
        // dialog below offers 1 to 60.
        intervalText.setText(prefs.getInt("interval", 2) + " sec");
        selectedPos = prefs.getInt("selectedPos", 0);
        // Label chosen by selectedPos: 0 shows the close-app text, 1 the another-app text followed
        // by the saved "app_name", anything else the website text followed by "URL_Name". With
        // selectedPos 1 and app_name "Gallery" the label is the another-app string plus "Gallery".
        actionText.setText(selectedPos == 0 ? getResources().getString(R.string.action_close_app) : selectedPos == 1 ? getResources().getString(R.string.action_another_app) + prefs.getString("app_name", "") : getResources().getString(R.string.action_website) + prefs.getString("URL_Name", ""));

        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            List<Sensor> accelerometerSensors = sensorManager
                    .getSensorList(Sensor.TYPE_ACCELEROMETER);
            // The first accelerometer in the list is used; an empty list leaves accelerometer null
            // and hasAccelerometer false.
            if (accelerometerSensors.size() > 0) {
                hasAccelerometer = true;
                accelerometer = accelerometerSensors.get(0);
            } else {
                hasAccelerometer = false;
            }
        } catch (Exception ex) {

        }
        // Registration at creation follows the stored "faceDown" value read earlier.
        if (faceDown)

        {

            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        changePasswordRow.setOnClickListener(new

                                                     OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             try {
                                                                 startActivity(new Intent(getApplicationContext(), ChangePasscodeActivity.class));
                                                                 overridePendingTransition(R.anim.activitychange, 0);


                                                             } catch (OutOfMemoryError ex) {
                                                                 ex.printStackTrace();
                                                             } catch (ArrayIndexOutOfBoundsException ex) {
                                                                 ex.printStackTrace();
                                                             } catch (ActivityNotFoundException ex) {
                                                                 ex.printStackTrace();
                                                             } catch (NotFoundException ex) {
                                                                 ex.printStackTrace();
                                                             } catch (NullPointerException ex) {
                                                                 ex.printStackTrace();
                                                             } catch (StackOverflowError ex) {
                                                                 ex.printStackTrace();
                                                             }
                                                         }
                                                     }

        );

        faceDownRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flipping the toggle from the row fires onCheckedChanged for face_btn
                    // whenever the state changes, which is where the setting is saved and the
                    // sensor listener added or removed.
                    currentToggle = faceDownToggle;
                    toggleTarget = !faceDownToggle.isChecked();
                    currentToggle.setChecked(toggleTarget);

                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });
        faceDownActionRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Passes the current selectedPos under the key "position"; the choice made in
                    // the fragment comes back through onModeChosen.
                    FragmentManager fm = getFragmentManager();
                    RadioDialogFragment dialog = new RadioDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("position", selectedPos);
                    dialog.setArguments(args);
                    dialog.show(fm, "alert_dialog_radio");
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });

        uninstallRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Writes "isNew" as false and commits before leaving for
                    // UninstallProtectionActivity.
                    editor.putBoolean("isNew", false);
                    editor.commit();
                    startActivity(new Intent(getApplicationContext(), UninstallProtectionActivity.class));
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });

        recoveryRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The "fromReset" extra is true, and request code 87 is the one
                    // onActivityResult checks before refreshing the recovery e-mail label.
                    Intent rIntent = new Intent(getApplicationContext(), SetEmailActivity.class);
                    rIntent.putExtra("fromReset", true);
                    startActivityForResult(rIntent, 87);
                    overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });

        nightRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currentToggle = nightToggle;
                    toggleTarget = !nightToggle.isChecked();
                    currentToggle.setChecked(toggleTarget);

                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }

        });

        backRow.setOnClickListener(new

                                           OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   onBackPressed();
                                               }

                                           }

        );
        hintRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the forgotten-password hint layout but hides its toggle and second text
                // view, leaving the hint text and an OK button that only dismisses the dialog.
                final Dialog forget = new Dialog(SettingActivity.this, R.style.ThemeAppCompatDialog);
                View view = getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
                forget.setContentView(view);
                View ok = view.findViewById(R.id.button1);
                View toggleButton1 = view.findViewById(R.id.toggleButton1);
                View textView2 = view.findViewById(R.id.textView2);
                toggleButton1.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forget.dismiss();
                    }
                });
                forget.show();
            }
        });

        equalRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currentToggle = equalToggle;
                    toggleTarget = !equalToggle.isChecked();
                    currentToggle.setChecked(toggleTarget);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });

        shakeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currentToggle = shakeToggle;
                    toggleTarget = !shakeToggle.isChecked();
                    currentToggle.setChecked(toggleTarget);

                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
            }
        });

        intervalRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seven rows map to 1, 2, 4, 8, 20, 40 and 60 seconds; each writes the number
                // under "interval", commits, updates the label and closes the dialog. The 60 case
                // is labelled "1 min" although the stored value is 60.
                final Dialog interval = new Dialog(SettingActivity.this, R.style.ThemeAppCompatDialog);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View intervalView = inflater.inflate(R.layout.slideshowinterval, null);
                LinearLayout lv11 = (LinearLayout) intervalView.findViewById(R.id.lv11);
                LinearLayout lv22 = (LinearLayout) intervalView.findViewById(R.id.lv22);
                LinearLayout lv33 = (LinearLayout) intervalView.findViewById(R.id.lv33);
                LinearLayout lv44 = (LinearLayout) intervalView.findViewById(R.id.lv44);
                LinearLayout lv55 = (LinearLayout) intervalView.findViewById(R.id.lv55);
                LinearLayout lv66 = (LinearLayout) intervalView.findViewById(R.id.lv66);
                LinearLayout lv77 = (LinearLayout) intervalView.findViewById(R.id.lv77);
                interval.setContentView(intervalView);
                interval.show();
                lv11.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("1 sec");
                        editor.putInt("interval", 1);
                        editor.commit();
                        interval.dismiss();
                    }
                });

                lv22.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("2 sec");
                        editor.putInt("interval", 2);
                        editor.commit();
                        interval.dismiss();
                    }
                });

                lv33.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("4 sec");
                        editor.putInt("interval", 4);
                        editor.commit();
                        interval.dismiss();
                    }
                });

                lv44.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("8 sec");
                        editor.putInt("interval", 8);
                        editor.commit();
                        interval.dismiss();
                    }
                });

                lv55.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("20 sec");
                        editor.putInt("interval", 20);
                        editor.commit();
                        interval.dismiss();
                    }
                });

                lv66.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("40 sec");
                        editor.putInt("interval", 40);
                        editor.commit();
                        interval.dismiss();
                    }
                });
                lv77.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intervalText.setText("1 min");
                        editor.putInt("interval", 60);
                        editor.commit();
                        interval.dismiss();
                    }
                });
            }
        });
        rateRow.setOnClickListener(new

                                           OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   try {
                                                       // Opens AppLinks.storeUrl with ACTION_VIEW; when no
                                                       // app handles it, the inner catch shows a toast
                                                       // instead of the outer handler printing the stack
                                                       // trace.
                                                       Uri uri = Uri.parse(AppLinks.storeUrl);
                                                       Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                       try {
                                                           startActivity(intent);
                                                       } catch (ActivityNotFoundException e) {
                                                           Toast.makeText(getApplicationContext(), " unable to find market app", Toast.LENGTH_LONG).show();
                                                       }
                                                   } catch (OutOfMemoryError ex) {
                                                       ex.printStackTrace();
                                                   } catch (ArrayIndexOutOfBoundsException ex) {
                                                       ex.printStackTrace();
                                                   } catch (ActivityNotFoundException ex) {
                                                       ex.printStackTrace();
                                                   } catch (NotFoundException ex) {
                                                       ex.printStackTrace();
                                                   } catch (NullPointerException ex) {
                                                       ex.printStackTrace();
                                                   } catch (StackOverflowError ex) {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           }

        );

        shareRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* share app link to friends */
                String shareBody = AppLinks.shareBaseUrl + AppLinks.storeUrl;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Sent straight to startActivity with no chooser and no catch around it.
                startActivity(shareIntent);

            }
        });

        // The ad request uses a default builder with no extra targeting.
        adView = (AdView) findViewById(R.id.banner_AdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns installed applications that have a launch intent, keeping the order PackageManager
     * gives; entries without a launcher activity are skipped and the result is empty if none
     * qualify.
     */
    public List<ApplicationInfo> getLaunchableApps(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();

        for (ApplicationInfo app : installedApplications) {
            if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                result.add(app);
            }
        }

        return result;
    }

    /**
     * Opens a non-cancelable dialog for a website address. The OK and Cancel buttons get null
     * listeners here and real ones in UrlDialogShowListener, so OK can check the address and keep
     * the dialog open on bad input instead of closing at once.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showUrlDialog() {
        // The Material alert theme is only used from Lollipop on; older devices get the default
        // dialog style.
        android.app.AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(SettingActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(SettingActivity.this);
        builder.setTitle("New Website");
        builder.setMessage("Enter your URL here")
                .setPositiveButton("OK", null)
                .setNegativeButton("CANCEL", null);
        builder.setCancelable(false);
        final EditText editText = new EditText(getApplicationContext());
        editText.setTextColor(Color.BLACK);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final AlertDialog dialog = builder.create();
        // setView is called on the built dialog, before show, so the EditText is its only content
        // besides title and message.
        dialog.setView(editText);
        dialog.setOnShowListener(new UrlDialogShowListener(dialog, editText));
        dialog.show();
    }

    /**
     * Receives the face-down action from RadioDialogFragment. Mode 0 is saved right away; modes 1
     * and 2 only open a picker, and the saved selectedPos changes later when that picker's
     * listener accepts a choice. Values other than 0, 1 and 2 are stored in mode and nothing else
     * happens.
     */
    @Override
    public void onModeChosen(int selctedMode) {
        mode = selctedMode;
        switch (mode) {
            case 0:
                try {
                    selectedPos = 0;
                    // Along with selectedPos 0, the close choice writes "CloseAppIns" as
                    // "CLS_APP".
                    editor.putString("CloseAppIns", "CLS_APP");
                    editor.putInt("selectedPos", selectedPos);
                    editor.commit();
                    actionText.setText(getResources().getString(R.string.action_close_app));
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                try {
                    // showAppPicker returns once the dialog is shown, so selectionMade on the next
                    // line still holds the state from before this pick; when it is true, mode
                    // takes the current selectedPos, otherwise the chosen value 1.
                    showAppPicker();
                    mode = selectionMade ? selectedPos : selctedMode;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    // As with the app picker, the URL dialog is only shown here; its OK handler
                    // saves the address and selectedPos 2 later.
                    showUrlDialog();
                    mode = selectionMade ? selectedPos : selctedMode;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
        }
    }

    /**
     * Builds a dialog listing getLaunchableApps in an AppListAdapter; tapping an entry goes to
     * AppPickListener, which saves the package and closes this dialog.
     */
    public void showAppPicker() {
        AppListAdapter adapter = new AppListAdapter(SettingActivity.this, getLaunchableApps(SettingActivity.this), getPackageManager());
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.app_layout);

        final ListView lvApp = (ListView) dialog.findViewById(R.id.lvApp);
        lvApp.setAdapter(adapter);
        lvApp.setOnItemClickListener(new AppPickListener(dialog));
        dialog.show();
    }

    /**
     * Only request code 87 with RESULT_OK reloads the recovery e-mail label from prefs; other
     * results fall through to the superclass unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 87) {
            if (resultCode == RESULT_OK) {
                try {
                    emailText.setText(prefs.getString("regEmail", "you did not set any e-mailId to recover password"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the setting that belongs to the toggle whose id matches and commits once at the end,
     * so every branch relies on that final commit. Ids with no case still reach the commit with
     * nothing new in the editor.
     */
    @Override
    @SuppressLint("WrongConstant")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {

            case R.id.stealth_btn:
                editor.putBoolean("stealthMode", isChecked);
                break;

            // The toast appears only when the option is turned on; turning it off just stores
            // false.
            case R.id.equal_btn:
                editor.putBoolean("needEqual", isChecked);
                if (isChecked) {
                    Toast.makeText(getApplicationContext(),
                            "Remember to press = button after enter correct password into calculator", Toast.LENGTH_LONG)
                            .show();
                }
                break;

            // faceDown is updated first so onResume and onStop follow the new state. Turning it on
            // without an accelerometer shows a toast and sets the toggle back to false, which
            // calls this method again with isChecked false and takes the else branch: "faceDown"
            // is stored false and the listener removed.
            case R.id.face_btn:
                faceDown = isChecked;
                if (isChecked) {
                    if (!hasAccelerometer) {
                        Toast.makeText(getApplicationContext(),
                                "Accelerometer sensor is not preset to avail this function.",
                                Toast.LENGTH_LONG).show();
                        faceDownToggle.setChecked(false);
                    } else {
                        editor.putBoolean("faceDown", true);
                        editor.commit();
                        sensorManager.registerListener(sensorListener, accelerometer,
                                SensorManager.SENSOR_DELAY_NORMAL);
                    }
                } else {
                    editor.putBoolean("faceDown", false);
                    editor.commit();
                    sensorManager.unregisterListener(sensorListener);
                }
                break;
            case R.id.night_btn:
                // The shared AppHelper.nightMode flag changes at once, but the theme is not
                // reapplied here.
                AppHelper.nightMode = isChecked;
                editor.putBoolean("isNightMode",isChecked);
                break;

            case R.id.shake_btn:
                if (!isChecked) {
                    editor.putBoolean("shake", false);
                } else {
                    editor.putBoolean("shake", true);
                    // The duration is passed as the raw number 2000 instead of a Toast length
                    // constant, which the WrongConstant suppression on this method allows.
                    Toast.makeText(getApplicationContext(), "Shake device after enter correct password in calculator! ", 2000).show();
                }
                break;

            case R.id.finger_btn:
                // Only reachable when the fingerprint branch in onCreate found usable hardware and
                // an enrolled finger, since that is the only branch that adds this listener.
                editor.putBoolean("isFinger", isChecked);
                Toast.makeText(getApplicationContext(), isChecked ? "Fingerprint enabled for calculator and App lock" : "Fingerprint Disabled", Toast.LENGTH_SHORT).show();
                break;
        }
        editor.commit();
    }

    /**
     * Handles only the fingerprint row, which onCreate routes here in the usable case; the flip
     * then reaches onCheckedChanged for finger_btn, where "isFinger" is saved.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlFingerMode:
                currentToggle = fingerToggle;
                toggleTarget = !fingerToggle.isChecked();
                currentToggle.setChecked(toggleTarget);
                break;
        }
    }




    @Override
    protected void onPause() {
        // Sets the exit animation on every pause, before the superclass call.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Restores face-down detection when the screen returns, since onStop removes the listener.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The condition is the current face-down setting, matching the unregister in onStop.
        if (faceDown) {
            sensorManager.registerListener(sensorListener, accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stops face-down detection while the screen is hidden and schedules a check for a call,
     * another app in front, or the screen going off.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Removal happens only when face-down is on. It must pass the same
        // sensorListener instance that registerListener got.
        if (faceDown) {
            sensorManager.unregisterListener(sensorListener);
        }

        if (telephonyManager != null) {
            // checkTimer runs SecurityCheckTask once, 1000 ms after onStop, on the Timer's own
            // thread rather than the UI thread.
            if (checkTimer == null) checkTimer = new Timer();
            checkTimer.schedule(new SecurityCheckTask(), 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer drops any SecurityCheckTask still waiting to run.
        if (checkTimer != null) checkTimer.cancel();
        super.onDestroy();
    }


    /**
     * Saves the tapped app as the face-down target: package name, readable label and selectedPos
     * 1, then closes the picker and updates the action label.
     */
    class AppPickListener implements AdapterView.OnItemClickListener {
        private final Dialog dialog;

        public AppPickListener(Dialog dialog) {
            this.dialog = dialog;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The adapter item at the tapped position is cast to ApplicationInfo, the type
            // getLaunchableApps supplies.
            ApplicationInfo info = (ApplicationInfo) ((AppListAdapter) parent.getAdapter()).getItem(position);
            selectedPackage = info.packageName;
            editor.putString("Package_Name", selectedPackage);
            editor.putString("app_name", info.loadLabel(getPackageManager()).toString());
            selectionMade = true;
            selectedPos = 1;
            editor.putInt("selectedPos", selectedPos);
            editor.commit();
            pendingMode = 1;
            dialog.dismiss();
            // The label reads "app_name" back from prefs, which the commit above has just written.
            actionText.setText(getResources().getString(R.string.action_another_app) + prefs.getString("app_name", ""));
        }
    }

    /**
     * Closes the URL dialog without saving and clears selectionMade, so the next onModeChosen
     * keeps the mode it was given.
     */
    class CancelClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        public CancelClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            selectionMade = false;
        }
    }

    /**
     * Watches accelerometer readings and runs the saved face-down action once the device lies
     * screen-down.
     */
    class FaceDownSensorListener implements SensorEventListener {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // gravity on the z axis near -9.8 means the screen faces down
            float z = event.values[2];
            // A reading between 9 and 10 (screen up) is ignored. Only a reading between -10 and -9
            // while faceDownTriggered is false acts: -9.6 fires the action, -8.5 does nothing.
            if (z > 9 && z < 10) {
            } else if (z > -10 && z < -9 && !faceDownTriggered) {
                faceDownTriggered = true;

                // The three checks are separate ifs on selectedPos, so one value picks one action;
                // a value outside 0 to 2 sets faceDownTriggered and runs nothing.
                if (selectedPos == 1) {
                    try {
                        // Uses the package saved by AppPickListener; the default is null when no
                        // app was ever picked.
                        AppHelper.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (StackOverflowError ex) {
                        ex.printStackTrace();
                    }
                }

                if (selectedPos == 2) {
                    try {
                        urlToOpen = prefs.getString("URL_Name", null);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen)));
                        selectionMade = true;
                        selectedPos = 2;
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (StackOverflowError ex) {
                        ex.printStackTrace();
                    }
                }

                if (selectedPos == 0) {
                    try {
                        // A HOME intent with FLAG_ACTIVITY_NEW_TASK brings the launcher to the
                        // front, covering this app.
                        Intent start = new Intent(Intent.ACTION_MAIN);
                        start.addCategory(Intent.CATEGORY_HOME);
                        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(start);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NotFoundException ex) {
                        ex.printStackTrace();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    } catch (StackOverflowError ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    // closes the vault when a call comes in, another app is in front or the screen is off
    class SecurityCheckTask extends TimerTask {

        /**
         * Runs on the Timer thread one second after onStop. The two checks are independent, so
         * both can run: the first finishes MainActivity.instance and this screen, the second also
         * starts Calculator_Activity first. Any exception, for example a null from
         * getForegroundApp or MainActivity.instance, is caught and printed.
         */
        @Override
        public void run() {
            try {
                // The foreground check compares the package string returned by
                // AppHelper.getForegroundApp with this app's own package name.
                if (AppHelper.isCallActive(telephonyManager) || !AppHelper.getForegroundApp(getApplicationContext()).equals(getPackageName())) {
                    MainActivity.instance.finish();
                    finish();
                }
                if (!AppHelper.isScreenInteractive(powerManager)) {
                    startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                    MainActivity.instance.finish();
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Shows the tapped view's tag as a long toast; the tag must be a String, as the fingerprint
     * branches in onCreate set it.
     */
    class TagToastListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires the URL dialog's buttons once it is visible, because AlertDialog.getButton has no
     * buttons to return before the dialog is shown.
     */
    class UrlDialogShowListener implements DialogInterface.OnShowListener {
        private final AlertDialog alertDialog;
        private final EditText urlField;

        public UrlDialogShowListener(AlertDialog alertDialog, EditText field) {
            this.alertDialog = alertDialog;
            this.urlField = field;
        }

        @Override
        public void onShow(DialogInterface parentDialog) {

            // Replacing the OK listener here replaces the builder's default dismiss-on-click, so
            // the dialog stays open until UrlSubmitListener dismisses it.
            Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(new UrlSubmitListener(urlField, parentDialog));
            Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(new CancelClickListener(alertDialog));
        }

        /**
         * Checks the typed address, saves a valid one as the face-down website with selectedPos 2,
         * and keeps the dialog open with a toast for an invalid one.
         */
        class UrlSubmitListener implements View.OnClickListener {
            private final EditText urlField;
            private final DialogInterface dialogInterface;

            public UrlSubmitListener(EditText field, DialogInterface dialog) {
                this.urlField = field;
                this.dialogInterface = dialog;
            }

            @Override
            public void onClick(View v) {
                Editable contentEditable = urlField.getEditableText();
                String enteredUrl = contentEditable.toString();
                // Patterns.WEB_URL accepts addresses with or without a scheme, so the prefix is
                // added below when missing.
                boolean isValid = Patterns.WEB_URL.matcher(enteredUrl).matches();
                try {
                    if (isValid) {
                        if (!enteredUrl.startsWith("https://") && !enteredUrl.startsWith("http://")) {
                            try {
                                enteredUrl = "http://" + enteredUrl;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        url = enteredUrl;
                        // dialogInterface is the same dialog passed to onShow, so dismissing it
                        // closes the URL dialog.
                        dialogInterface.dismiss();
                        selectedPos = 2;
                        editor.putString("URL_Name", url);
                        editor.putInt("selectedPos", selectedPos);
                        editor.commit();
                        actionText.setText(getResources().getString(R.string.action_website) + enteredUrl);
                    } else {

                        // The dialog is left open so the user can correct the address; mode is set
                        // to 2 to reflect that the website choice is still pending.
                        Toast.makeText(getApplicationContext(), "INVALID URL", Toast.LENGTH_SHORT).show();
                        selectionMade = false;
                        mode = 2;
                    }
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (NotFoundException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (StackOverflowError ex) {
                    ex.printStackTrace();
                }
                // Set after the try, so it becomes 2 on every OK press, whether the address was
                // accepted or not.
                pendingMode = 2;
            }
        }
    }

}
