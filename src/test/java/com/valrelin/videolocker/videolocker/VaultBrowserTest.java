/*
 * Exercises MainActivity's file list over a vault that VaultTestBase sets up. It covers listing
 * and sort order, list versus grid, folder navigation and Back, opening each kind of file in its
 * viewer, and the selection actions delete, restore and move. Each test fills the root with files
 * named by path, opens the activity, then acts through clicks on rows, toolbar rows and dialogs.
 * Positions used for taps are indexes into the static MainActivity.fileList read by names(), so
 * they assume the adapter shows that list in the same order. Background results are applied only
 * when idle() runs the main looper.
 */
package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrelin.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Listing and sorting, opening entries, selection with delete, restore and move. */
public class VaultBrowserTest extends VaultTestBase {
	/**
	 * Set by openWith and read by the private helpers, so openWith must run before any of them in
	 * a test.
	 */
	MainActivity activity;
	ListView list;

	/**
	 * Creates every file first and only then opens the activity, so its first load sees all of
	 * them.
	 */
	private void openWith(String... paths) throws Exception {
		for (String path : paths)
			file(path);
		activity = open();
		list = activity.findViewById(R.id.listView1);
	}

	/**
	 * Calls the long-click listener directly, with a null view and the fileList index as both
	 * position and id; a missing name gives -1.
	 */
	private void longPress(String name) {
		int position = names().indexOf(name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/**
	 * Taps delete and confirms in the dialog. The adapter is checked before idle(0) lets the
	 * background task's result reload the list.
	 */
	private void confirmDelete() {
		activity.findViewById(R.id.rlDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
		assertListUntouched();
		idle(0);
	}

	/** While a task works the list view may lay out or scroll: its adapter must not change meanwhile. */
	private void assertListUntouched() {
		// ListView.getCount returns the count recorded at its last layout or change notice, while
		// the adapter reports its current count, so a difference shows the data changed without a
		// notice.
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	@Test
	public void listsInListOrGridAndSorts() throws Exception {
		// With an empty root the add-files hint is visible; this open() does not set the list
		// field.
		TextView empty = open().findViewById(R.id.textView2);
		assertEquals(context.getString(R.string.add_files_string), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());

		openWith("Album/x.jpg", "a.jpg", "b.mp4", "c.txt");
		assertEquals(View.GONE, activity.findViewById(R.id.textView2).getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		// The folder comes first, then the three files in the default order.
		assertEquals("Album", names().get(0)); // folders first
		activity.findViewById(R.id.grid_style).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView1).getVisibility());
		// The grid choice is stored under isGrid, which the later reopen reads back.
		assertTrue(prefs.getBoolean("isGrid", false));

		// Worked example: the default order is Album, f1, f2, f3. The "Files" sort must give f1,
		// f2, f3, Album, and newest-first must then give f3, f2, f1, Album.
		List<String> expected = new ArrayList<String>(names().subList(1, 4));
		expected.add("Album");
		activity.findViewById(R.id.rlSort).performClick();
		activity.sortPopup.getContentView().findViewById(R.id.radioFiles).performClick();
		assertEquals(expected, names());
		activity.findViewById(R.id.rlSort).performClick();
		activity.sortPopup.getContentView().findViewById(R.id.radioNew).performClick();
		Collections.reverse(expected.subList(0, 3));
		assertEquals(expected, names());

		// Opened again, the saved choices give the same order, in the grid.
		activity = open();
		assertEquals(expected, names());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void opensFoldersAndGoesBack() throws Exception {
		openWith("Album/x.jpg", "a.jpg");
		tap(list, "Album");
		// AppHelper.lastPath follows the shown folder; tapping a folder sets it to the child's
		// path.
		assertEquals(root + "/Album", AppHelper.lastPath);
		assertEquals(Arrays.asList("x.jpg"), names());
		activity.onBackPressed();
		idle(1000); // the exit animation, then the reload
		assertEquals(root.getPath(), AppHelper.lastPath);
		assertEquals(2, names().size());

		// In the root Back asks twice, then returns to the calculator.
		activity.onBackPressed();
		// The first Back in the root only shows a toast. The second starts Calculator_Activity and
		// finishes the vault.
		assertEquals("back twice to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals(Calculator_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensImagesVideosAndNotes() throws Exception {
		openWith("a.jpg", "d.png", "b.mp4", "c.txt");
		tap(list, "a.jpg");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("a.jpg", intent.getStringExtra("name"));
		// Robolectric records started activities without running them, so the viewer is built from
		// the recorded intent.
		ViewImageActivity image = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
		TextView imageName = image.findViewById(R.id.tvImageName);
		assertEquals("a.jpg", imageName.getText().toString());
		// Next must show d.png; Delete then has to remove it both from disk and from fileList.
		image.findViewById(R.id.btnNext).performClick();
		assertEquals("d.png", imageName.getText().toString());
		image.findViewById(R.id.btnDelete).performClick();
		// The delete runs as a task whose result is posted, so the list must still match its
		// adapter before idle(0).
		assertListUntouched();
		idle(0);
		assertFalse(new File(root, "d.png").exists());
		assertFalse(names().contains("d.png"));

		tap(list, "b.mp4");
		intent = shadowOf(activity).getNextStartedActivity();
		// The video viewer receives the absolute path, root plus name.
		assertEquals(root + "/b.mp4", shadowOf((VideoView) Robolectric.buildActivity(VideoViewNEWActivity.class,
				intent).setup().get().findViewById(R.id.videoView)).getVideoPath());

		tap(list, "c.txt");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Notes open for a result with request code 423, and the intent carries the note's
		// absolute path as filePath.
		assertEquals(423, started.requestCode);
		File note = new File(started.intent.getStringExtra("filePath"));
		ViewNoteActivity viewer = Robolectric.buildActivity(ViewNoteActivity.class, started.intent).setup().get();
		EditText text = viewer.findViewById(R.id.etNote);
		// file() writes each file's own path as its content, so the editor starts with the text
		// "c.txt".
		assertEquals("c.txt", text.getText().toString());
		text.setText("new");
		viewer.findViewById(R.id.btnSave).performClick();
		assertEquals("new", ViewNoteActivity.read(note));
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		// A note that is gone: a message, and the viewer closes.
		note.delete();
		viewer = Robolectric.buildActivity(ViewNoteActivity.class, started.intent).setup().get();
		assertTrue(viewer.isFinishing());
		assertEquals(context.getString(R.string.note_read_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletesAndRestoresSelected() throws Exception {
		openWith("Album/x.jpg", "a.jpg", "b.mp4", "Old/y.jpg", "z.jpg");
		// The long press selects b.mp4 and enters selection mode; with nothing left selected,
		// delete only shows a toast.
		longPress("b.mp4");
		row(list, "b.mp4").performClick(); // unselects it again
		confirmDelete();
		assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());
		// Row views from the adapter's getView toggle selection when clicked; here a folder and a
		// file are selected.
		row(list, "Old").performClick();
		row(list, "z.jpg").performClick();
		confirmDelete();
		// The folder is removed together with its contents.
		assertFalse(new File(root, "Old").exists());
		assertFalse(activity.inSelectionMode);

		// pendingFilePath, set in setUp to the external folder named after the app, must be the
		// first restore target offered.
		String target = AppHelper.pendingFilePath;
		longPress("Album");
		row(list, "a.jpg").performClick();
		activity.findViewById(R.id.rlRestore).performClick();
		ListView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
		assertEquals(target, dirs.getAdapter().getItem(0));
		dirs.performItemClick(null, 0, 0);
		assertListUntouched();
		idle(0);
		assertTrue(new File(target, "a.jpg").exists());
		// Restoring a folder moves its whole tree and keeps the relative paths.
		assertTrue(new File(target, "Album/x.jpg").exists());
		// After the delete and the restore, only b.mp4 is left in the root.
		assertEquals(Arrays.asList("b.mp4"), names());
		assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void movesSelectedIntoChosenOrNewFolder() throws Exception {
		openWith("Album/x.jpg", "a.jpg", "b.mp4", "Other/y.jpg");
		// The long press selects a.jpg and the tap unselects it, so Move finds nothing selected.
		longPress("a.jpg");
		row(list, "a.jpg").performClick();
		activity.findViewById(R.id.rlMove).performClick();
		idle(1000);
		assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());

		row(list, "a.jpg").performClick();
		row(list, "Album").performClick();
		activity.findViewById(R.id.rlMove).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Move opens MoveFileActivity for a result with request code 9510.
		assertEquals(9510, started.requestCode);
		MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, started.intent).setup().get();
		ListView folders = move.findViewById(R.id.lvFolders);
		assertEquals(2, folders.getAdapter().getCount()); // the root and Other, not Album itself
		folders.performItemClick(null, 0, 0); // they are in the root already
		assertEquals(move.getString(R.string.nothing_moved), ShadowToast.getTextOfLatestToast());
		newFolder(move, "Other"); // exists already
		assertEquals(move.getString(R.string.folder_not_created), ShadowToast.getTextOfLatestToast());
		newFolder(move, "New");
		// Index 0 stays the root, and New and Other follow by name, so New is at index 1.
		assertEquals(root + "/New", folders.getAdapter().getItem(1)); // sorted by name
		folders.performItemClick(null, 1, 1);
		assertTrue(new File(root, "New/a.jpg").exists());
		assertTrue(new File(root, "New/Album/x.jpg").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());

		// MoveFileActivity has already moved the files; MainActivity only gets the OK result to
		// reload and leave selection mode.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(1000);
		assertEquals("File(s) Moved", ShadowToast.getTextOfLatestToast());
		List<String> names = names();
		Collections.sort(names);
		// The names are sorted to ignore the current sort order. Both moved entries are gone from
		// the root and New has taken their place.
		assertEquals(Arrays.asList("New", "Other", "b.mp4"), names);
		assertFalse(activity.inSelectionMode);
	}

	/**
	 * Robolectric returns the dialog's custom view, the name EditText, which is filled before
	 * confirming; idle(0) runs any refresh that was posted.
	 */
	private static void newFolder(MoveFileActivity move, String name) {
		move.findViewById(R.id.btnNewFolder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}
}
