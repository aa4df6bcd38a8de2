/*
 * Builds one list: the Wi-Fi and Bluetooth rows, then the launchable apps sorted by label. Each
 * toggle shows the state held by guard.isLocked. Row taps and toggle clicks both go through
 * setLocked, which stores the state in the guard and mirrors it into MyAppLockService.lockedApps.
 * When no PIN or pattern exists yet, setLocked instead remembers the package and opens
 * SetAppPwdActivity, and onActivityResult retries after an OK result. onCreate also starts
 * MyAppLockService.
 */
package com.valrelin.videolocker.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app-lock list: Wi-Fi, Bluetooth and every launchable app, each with a lock toggle. The
 * choice is kept by UninstallGuard and given to the lock services through lockedApps.
 */
public class ListApplicationActivity extends Activity {

    /**
     * Set in onCreate. onDestroy clears it only while it still points to this activity, so an
     * older activity being destroyed does not clear a newer one.
     */
    public static ListApplicationActivity instance;
    /**
     * Matched in onActivityResult to tell the passcode screen's result apart from others.
     */
    static final int PASSCODE_REQUEST = 987;

    final List<AppRow> rows = new ArrayList<AppRow>();
    UninstallGuard guard;
    AppRowAdapter adapter;
    /** The package to lock once the first passcode is set. */
    String pendingPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_list_application);
        guard = new UninstallGuard(this);
        // The radio rows use the service's WIFI and BLUETOOTH keys as their package name, so they
        // stay at positions 0 and 1, ahead of the sorted apps.
        rows.add(new AppRow(MyAppLockService.WIFI, getString(R.string.f_wifi), getResources().getDrawable(R.drawable.wifi)));
        rows.add(new AppRow(MyAppLockService.BLUETOOTH, getString(R.string.f_bluetooth), getResources().getDrawable(R.drawable.bluetooth)));
        rows.addAll(loadApps());
        adapter = new AppRowAdapter();
        ListView list = (ListView) findViewById(R.id.lvApps);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes rows directly, because the adapter shows rows one to
                // one with nothing in between.
                String pkg = rows.get(position).packageName;
                // The new state is the opposite of what the guard has stored, not of what the
                // toggle view shows.
                setLocked(pkg, !guard.isLocked(pkg));
            }
        });
        findViewById(R.id.btnLockSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ListApplicationActivity.this, ApplockSettingActivity.class));
            }
        });
        startService(new Intent(this, MyAppLockService.class));
    }

    /** The launchable apps except this one, by label. */
    List<AppRow> loadApps() {
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The set starts with this app's own package, so this app is left out. A package with
        // several launcher activities is listed once, with the label and icon of the first one
        // returned.
        Set<String> listed = new HashSet<String>();
        listed.add(getPackageName());
        List<AppRow> apps = new ArrayList<AppRow>();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0))
            if (listed.add(ri.activityInfo.packageName))
                apps.add(new AppRow(ri.activityInfo.packageName, ri.loadLabel(pm).toString(), ri.loadIcon(pm)));
        // Only the apps are sorted, ignoring case; the radio rows were added earlier and stay on
        // top.
        Collections.sort(apps, new Comparator<AppRow>() {
            @Override
            public int compare(AppRow a, AppRow b) {
                return a.label.compareToIgnoreCase(b.label);
            }
        });
        return apps;
    }

    /** A PIN (4 digits in "password") or a pattern ("isPattern") is needed before the first lock. */
    boolean hasLockSecret() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The whole string must be four digits: "1234" passes, while "12345" and "" fail.
        return prefs.getBoolean("isPattern", false) || prefs.getString("password", "").matches("\\d{4}");
    }

    void setLocked(String pkg, boolean lock) {
        // Only locking needs a secret; unlocking always goes straight to the guard.
        if (lock && !hasLockSecret()) {
            pendingPackage = pkg;
            startActivityForResult(new Intent(this, SetAppPwdActivity.class), PASSCODE_REQUEST);
        } else {
            // The guard stores 1 for locked and 0 for unlocked. The shared static set is updated
            // too, so a running lock service sees the change without reloading.
            guard.setLockState(pkg, lock ? 1 : 0);
            if (lock)
                MyAppLockService.lockedApps.add(pkg);
            else
                MyAppLockService.lockedApps.remove(pkg);
        }
        // In the pending branch the user's click may have checked the toggle while the guard still
        // says unlocked; the redraw sets it back until the passcode is saved.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PASSCODE_REQUEST) {
            // The retry goes through setLocked again, so it re-checks hasLockSecret. A cancelled
            // result only drops the pending package.
            if (resultCode == RESULT_OK && pendingPackage != null)
                setLocked(pendingPackage, true);
            pendingPackage = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    static class AppRow {
        final String packageName;
        final String label;
        final Drawable icon;

        AppRow(String packageName, String label, Drawable icon) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
        }
    }

    class AppRowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.lock_app_item, parent, false);
            final AppRow row = rows.get(position);
            ((ImageView) v.findViewById(R.id.ivLockAppIcon)).setImageDrawable(row.icon);
            ((TextView) v.findViewById(R.id.tvLockAppName)).setText(row.label);
            ToggleButton toggle = (ToggleButton) v.findViewById(R.id.tbLockApp);
            // The checked state is read from the guard on every bind, because recycled views keep
            // the previous row's state.
            toggle.setChecked(guard.isLocked(row.packageName));
            // The listener is replaced on each bind, so a recycled view acts for the row it now
            // shows, held in the final row variable.
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    // By the time onClick runs, the click has already flipped the toggle, so
                    // isChecked is the state the user wants.
                    setLocked(row.packageName, ((ToggleButton) b).isChecked());
                }
            });
            return v;
        }
    }
}
