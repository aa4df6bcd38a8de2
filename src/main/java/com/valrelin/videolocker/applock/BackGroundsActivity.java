/*
 * A grid shows the four bundled images first and then the four colours, and tapping a cell calls
 * choose with its position. Both the adapter and choose read the position against the same two
 * arrays: positions 0 to 3 are images and 4 to 7 are colours. choose either re-encodes the picked
 * image into app storage or stores the picked colour, then commits the preferences, returns the
 * result and closes.
 */
package com.valrelin.videolocker.applock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrelin.videolocker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks the lock screen background: an image, written to files/lock_bg.jpg ("clr1" false), or a
 * plain colour ("clr", with "clr1" true). Returns RESULT_OK once the choice is saved.
 */
public class BackGroundsActivity extends Activity {

    /**
     * The order of IMAGES followed by COLORS sets the grid positions. A colour sits at position
     * minus IMAGES.length, so position 5 maps to COLORS[1].
     */
    static final int[] IMAGES = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4};
    /**
     * These ARGB ints are passed as they are to setBackgroundColor for the cell preview and stored
     * as they are under "clr".
     */
    static final int[] COLORS = {0xFF263238, 0xFF1565C0, 0xFF2E7D32, 0xFFC62828};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backgrounds);
        GridView grid = (GridView) findViewById(R.id.bg_grid);
        grid.setAdapter(new ChoiceAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
    }

    /**
     * Expects a grid position below IMAGES.length + COLORS.length; anything larger overruns
     * COLORS.
     */
    void choose(int position) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (position < IMAGES.length) {
            // The resource is decoded at full size and then written as JPEG at quality 90,
            // replacing any earlier lock_bg.jpg.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), IMAGES[position]);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(getFilesDir(), "lock_bg.jpg"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), R.string.al_background_failed, Toast.LENGTH_SHORT).show();
                // On a write error the method returns before any preference is put or committed,
                // so the old choice stays and the screen stays open; the finally block still
                // closes the stream.
                return;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // "isBackground" is only ever set to true, and only here; the colour branch leaves it
            // as it was.
            editor.putBoolean("clr1", false);
            // LockPatternActivity loads lock_bg.jpg only when "isBackground" is set.
            editor.putBoolean("isBackground", true);
        } else {
            editor.putInt("clr", COLORS[position - IMAGES.length]);
            editor.putBoolean("clr1", true);
        }
        // commit writes synchronously, so a caller that reads the preferences after RESULT_OK
        // already sees the new values.
        editor.commit();
        Toast.makeText(getApplicationContext(), R.string.al_background_set, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The images first, then the colours, one square cell each.
     */
    static class ChoiceAdapter extends BaseAdapter {
        private final Context context;

        ChoiceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return IMAGES.length + COLORS.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is an ImageView; otherwise a new cell is
            // built.
            ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            int size = context.getResources().getDimensionPixelSize(R.dimen.al_bg_cell);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < IMAGES.length) {
                cell.setImageResource(IMAGES[position]);
                // Each branch also clears the other branch's property, because a recycled cell may
                // still carry the previous image or colour.
                cell.setBackgroundColor(Color.TRANSPARENT);
            } else {
                cell.setImageDrawable(null);
                cell.setBackgroundColor(COLORS[position - IMAGES.length]);
            }
            return cell;
        }
    }
}
