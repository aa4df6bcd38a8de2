/*
 * Binds a caller's list of ApplicationInfo to app_list_item rows. The list is held by reference,
 * so changes to it show once the adapter is notified.
 */
package com.valrelin.videolocker.calculatorvault.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.videolocker.R;

import java.util.List;

/** One row per app: its icon and label. getItem gives the ApplicationInfo. */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ApplicationInfo> apps;
    private final PackageManager packageManager;

    public AppListAdapter(Context context, List<ApplicationInfo> apps, PackageManager packageManager) {
        this.context = context;
        this.apps = apps;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the slot, not the app, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, since every bind overwrites both the icon and the
        // label.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.app_list_item, parent, false);
        // Icon and label are loaded through the PackageManager on every bind, inside getView.
        ApplicationInfo app = apps.get(position);
        ((ImageView) row.findViewById(R.id.ivAppIcon)).setImageDrawable(app.loadIcon(packageManager));
        ((TextView) row.findViewById(R.id.tvAppName)).setText(app.loadLabel(packageManager));
        return row;
    }
}
