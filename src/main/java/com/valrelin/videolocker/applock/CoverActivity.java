/*
 * A single toggle mirrors the pref "isFakeCover", which defaults to false. Every change of the
 * toggle is written with commit, and tapping the surrounding row flips the toggle so the same
 * listener saves it. The back row only closes the screen.
 */
package com.valrelin.videolocker.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.valrelin.videolocker.R;

/**
 * Turns the fake cover on and off (pref "isFakeCover"): the lock screens then hide behind a fake
 * "has stopped" message that is swiped away.
 */
public class CoverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final ToggleButton coverToggle = (ToggleButton) findViewById(R.id.cover_btn);
        // The toggle's state is set before the listener is attached, so filling in the stored
        // value does not write it back.
        coverToggle.setChecked(prefs.getBoolean("isFakeCover", false));
        coverToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.edit().putBoolean("isFakeCover", isChecked).commit();
            }
        });
        findViewById(R.id.rlCover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked with a new value fires onCheckedChanged, so this tap is saved through
                // the listener above.
                coverToggle.setChecked(!coverToggle.isChecked());
            }
        });
        findViewById(R.id.rlCoverBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
