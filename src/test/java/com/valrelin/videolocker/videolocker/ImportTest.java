/*
 * Robolectric tests drive the whole import flow: clicking ImportActivity, picking an album,
 * picking items in a picker, then handing each activity's result back to the one that started it.
 * The nested content provider, registered under the authority "media", answers the queries and
 * deletes of the album list and pickers from a static row list. Real files are written into a
 * gallery folder so the tests can check which ones end up moved. openPicker stores the album
 * activity and both launch intents in fields, and returnThrough reads them, so openPicker must run
 * first.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.videolocker.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.*;
import java.util.concurrent.Callable;

/** Import → albums (MediaStore) → picker → the picked files move into the vault folder. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /** The media provider: rows {kind, _id, _data, bucket, date}; kind "images"/"video" from the uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Each row holds the kind at index 0, so column i here is row[i + 1]; the first word of a
         * selection is looked up here, e.g. "bucket_display_name = ?" gives 2 and is compared
         * against row[3].
         */
        static final String[] COLUMNS = {"_id", "_data", "bucket_display_name", "datetaken"};
        static final List<Object[]> rows = new ArrayList<Object[]>();

        private List<Object[]> match(Uri uri, String selection, String[] args) {
            int column = selection == null ? -1 : Arrays.asList(COLUMNS).indexOf(selection.split(" ")[0]);
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] row : rows)
                if (row[0].equals(uri.getPathSegments().get(1)) && (column < 0 || row[column + 1].equals(args[0])))
                    found.add(row);
            return found;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<Object[]> found = match(uri, selection, args);
            // Only a sort ending in DESC is honoured, newest date first; any other sort keeps
            // insertion order. Dates must be boxed Long for the cast.
            if (sort != null && sort.endsWith("DESC"))
                found.sort((a, b) -> Long.compare((Long) b[4], (Long) a[4]));
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : found)
                cursor.addRow(Arrays.copyOfRange(row, 1, 5));
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Uses the same matching as query, so a selection whose first word is _data removes
            // exactly the row with that path, and the count of removed rows is returned.
            List<Object[]> found = match(uri, selection, args);
            rows.removeAll(found);
            return found.size();
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File gallery, vault;
    private Activity albums;
    private Intent toAlbums, toPicker;

    @Before
    public void setUp() {
        // rows is static and outlives each test, so it is emptied first.
        MediaProvider.rows.clear();
        // Uris with the authority "media" now reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The vault folder path; setUp does not create the folder, and only the video test makes
        // it beforehand.
        AppHelper.lastPath = files + "/locker1762";
        vault = new File(AppHelper.lastPath);
        gallery = new File(files.getParentFile(), "sdcard/DCIM");
        gallery.mkdirs();
    }

    private File media(String kind, String name, String bucket, long date) throws Exception {
        File file = new File(gallery, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(name);
        }
        // _id is the 1-based position at insertion. Each file's content is its own name.
        MediaProvider.rows.add(new Object[]{kind, MediaProvider.rows.size() + 1, file.getPath(), bucket, date});
        return file;
    }

    /**
     * Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so results
     * posted from background work get delivered; the final assert fails the test if the condition
     * never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Import row → album list → album "Camera" → the picker. */
    private <T extends Activity> T openPicker(ImportActivity importer, int row, Class<T> picker) throws Exception {
        // Callers must seed two items in "Camera" and one in "Other" of the kind this row imports,
        // or the album assertions below fail.
        importer.findViewById(row).performClick();
        toAlbums = shadowOf(importer).getNextStartedActivity();
        // The album activity class is taken from the started intent, not named in the test.
        albums = Robolectric.buildActivity(
                Class.forName(toAlbums.getComponent().getClassName()).asSubclass(Activity.class), toAlbums).setup().get();
        ListView list = (ListView) albums.findViewById(R.id.lvAlbums);
        assertEquals("Camera (2)", list.getAdapter().getItem(0));
        assertEquals("Other (1)", list.getAdapter().getItem(1));
        // Position 0 is "Camera", so that album's picker opens.
        list.performItemClick(null, 0, 0);
        toPicker = shadowOf(albums).getNextStartedActivity();
        assertEquals(picker.getName(), toPicker.getComponent().getClassName());
        assertEquals("Camera", toPicker.getStringExtra("albumName"));
        return Robolectric.buildActivity(picker, toPicker).setup().get();
    }

    /** The picker's result goes to the album list, which moves the files and passes RESULT_OK on. */
    private void returnThrough(ImportActivity importer, Activity picker) throws Exception {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is handed to the album list, which is expected to move the
        // files and finish; that may complete off the main thread, so it is awaited. The importer
        // then gets RESULT_OK with no data.
        shadowOf(albums).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        shadowOf(importer).receiveResult(toAlbums, Activity.RESULT_OK, null);
        assertTrue(importer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
    }

    @Test
    public void pickedPhotosMoveIntoTheVault() throws Exception {
        // Dates 1, 2, 3 make b.jpg the newest "Camera" item, so it is position 0 under the DESC
        // order.
        File older = media("images", "a.jpg", "Camera", 1);
        File newer = media("images", "b.jpg", "Camera", 2);
        File other = media("images", "c.jpg", "Other", 3);
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        NewImagePhotoActivity picker = openPicker(importer, R.id.rlImportImages, NewImagePhotoActivity.class);
        waitFor(() -> picker.adapter != null);
        assertEquals("2 Picture(s)", text(picker, R.id.tv_count));

        // With nothing selected, confirming only shows a toast and the picker stays open.
        picker.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        picker.adapter.getView(0, null, picker.findViewById(R.id.gridview)).performClick();   // newest first
        assertEquals("1 items(s) selected", text(picker, R.id.tv_selected_count));
        picker.findViewById(R.id.rlGetSelected).performClick();
        assertEquals(Arrays.asList(newer.getPath()), shadowOf(picker).getResultIntent().getStringArrayListExtra("paths"));
        returnThrough(importer, picker);

        assertTrue(new File(vault, "b.jpg").isFile());
        assertFalse(newer.exists());
        assertTrue(older.exists() && other.exists());
        // Only b.jpg's row was deleted, so three rows become two.
        assertEquals(2, MediaProvider.rows.size());
    }

    /** Before an album has loaded, and in an empty video album, the picker's buttons do nothing. */
    @Test
    public void pickerButtonsWaitForTheAlbum() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        // Background tasks are collected instead of run, so the pickers are tapped before any
        // album has loaded.
        ShadowPausedAsyncTask.overrideExecutor(held::add);   // the albums load when the test says
        Intent camera = new Intent().putExtra("albumName", "Camera");
        Activity images = Robolectric.buildActivity(NewImagePhotoActivity.class, camera).setup().get();
        Activity videos = Robolectric.buildActivity(NewVidePhotoActivity.class, camera).setup().get();
        tapButtons(images);
        tapButtons(videos);
        // Running the held tasks, then idling, delivers their results; the provider is empty, so
        // the video album loads with no items.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 Video(s)", text(videos, R.id.tv_count));
        tapButtons(videos);
    }

    private static void tapButtons(Activity picker) {
        for (int id : new int[]{R.id.rlSelectAll, R.id.rlDeselectAll, R.id.rlGetSelected})
            picker.findViewById(id).performClick();
        assertFalse(picker.isFinishing());
    }

    /** A name the vault folder already holds stays in the gallery; the hidden file is kept. */
    @Test
    public void allVideosOfAnAlbumMoveIntoTheVault() throws Exception {
        // A file already named v1.mp4 sits in the vault with content "hidden".
        vault.mkdirs();
        try (FileWriter out = new FileWriter(new File(vault, "v1.mp4"))) {
            out.write("hidden");
        }
        File first = media("video", "v1.mp4", "Camera", 1);
        File second = media("video", "v2.mp4", "Camera", 2);
        media("video", "v3.mp4", "Other", 3);
        // This "Camera" row has kind "images", so the video picker counts only the two videos.
        media("images", "p.jpg", "Camera", 4);   // another kind: not among the videos
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class).setup().get();
        NewVidePhotoActivity picker = openPicker(importer, R.id.rlImportVideos, NewVidePhotoActivity.class);
        waitFor(() -> picker.adapter != null);
        assertEquals("2 Video(s)", text(picker, R.id.tv_count));

        picker.findViewById(R.id.rlSelectAll).performClick();
        picker.findViewById(R.id.rlGetSelected).performClick();
        returnThrough(importer, picker);

        // The vault copy keeps its content, v1.mp4 stays in the gallery, v2.mp4 moves, and only
        // v2's row is deleted, leaving three of four.
        assertEquals("hidden", new String(java.nio.file.Files.readAllBytes(new File(vault, "v1.mp4").toPath())));
        assertTrue(first.exists() && new File(vault, "v2.mp4").isFile());
        assertFalse(second.exists());
        assertEquals(3, MediaProvider.rows.size());
    }
}
