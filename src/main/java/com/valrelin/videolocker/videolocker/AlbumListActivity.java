/*
 * Subclasses pick the media table through mediaUri and the picker screen through pickerClass; the
 * rest is shared. onCreate builds the album list once, and the albums field keeps bucket names in
 * the same order as the shown labels, so a row position maps straight to its bucket. The move runs
 * in an AsyncTask whose onPostExecute sets the result and closes the screen.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrelin.videolocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the MediaStore buckets of one media kind with their item counts. A tap opens the picker
 * for that bucket ("albumName"); the paths it returns ("paths") are moved into the current vault
 * folder, their MediaStore rows deleted, and RESULT_OK goes back to ImportActivity.
 */
public abstract class AlbumListActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Bucket names in display order; entry i here is row i of the list.
     */
    private final ArrayList<String> albums = new ArrayList<String>();

    protected abstract Uri mediaUri();

    protected abstract Class<?> pickerClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // A TreeMap sorts the buckets by name and keeps one count per name: three rows in bucket
        // "Camera" give the label "Camera (3)".
        TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
        Cursor cursor = getContentResolver().query(mediaUri(),
                new String[]{MediaStore.MediaColumns.BUCKET_DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            // A missing column (index -1) skips the loop, so the list stays empty and the empty
            // view shows.
            while (column >= 0 && cursor.moveToNext()) {
                String name = cursor.getString(column);
                // Rows without a bucket name are left out of every count.
                if (name != null)
                    counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            }
            cursor.close();
        }
        ArrayList<String> labels = new ArrayList<String>();
        for (Map.Entry<String, Integer> album : counts.entrySet()) {
            albums.add(album.getKey());
            labels.add(album.getKey() + " (" + album.getValue() + ")");
        }
        ListView list = (ListView) findViewById(R.id.lvAlbums);
        list.setEmptyView(findViewById(R.id.tvNoAlbum));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The request code is not checked on return; any RESULT_OK carrying a "paths" list starts
        // a move.
        startActivityForResult(new Intent(this, pickerClass()).putExtra("albumName", albums.get(position)), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getStringArrayListExtra("paths") != null)
            new MoveTask(data.getStringArrayListExtra("paths")).execute();
    }

    class MoveTask extends AsyncTask<Void, Void, Integer> {
        private final ArrayList<String> paths;

        MoveTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int moved = 0;
            for (String path : paths) {
                File source = new File(path);
                File destination = new File(AppHelper.lastPath, source.getName());
                // A file whose name already exists in the vault folder is skipped and not counted,
                // so nothing in the vault is overwritten.
                if (destination.exists())
                    continue;
                try {
                    AppHelper.moveFile(source, destination);
                    moved++;
                    // The MediaStore row is deleted only after moveFile returns; an exception from
                    // either call is printed and the loop goes on with the next path.
                    getContentResolver().delete(mediaUri(), MediaStore.MediaColumns.DATA + " = ?", new String[]{path});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return moved;
        }

        @Override
        protected void onPostExecute(Integer moved) {
            // RESULT_OK goes back only if at least one file moved, and that is what makes
            // ImportActivity close too.
            setResult(moved > 0 ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }
}
