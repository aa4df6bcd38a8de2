package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.valrelin.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 11: selection mode with delete, restore and move. */
public class VaultSelectionTest extends VaultTestBase {
	MainActivity activity;
	ListView list;

	private void openWithFiles() throws Exception {
		file("Album/x.jpg", "x");
		file("a.jpg", "a");
		file("b.mp4", "b");
		activity = open();
		list = activity.findViewById(R.id.listView1);
	}

	@Test
	public void deletesSelectedFilesAndFolders() throws Exception {
		openWithFiles();
		longPress(list, "b.mp4");
		assertTrue(activity.inSelectionMode);
		row(list, "b.mp4").performClick(); // unselects it again
		activity.findViewById(R.id.rlDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
		assertEquals("No items selected to delete", ShadowToast.getTextOfLatestToast());

		row(list, "Album").performClick();
		row(list, "a.jpg").performClick();
		activity.findViewById(R.id.rlDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
		idle(0);
		assertFalse(new File(root, "Album").exists());
		assertFalse(new File(root, "a.jpg").exists());
		assertTrue(new File(root, "b.mp4").exists());
		assertEquals(Arrays.asList("b.mp4"), names());
		assertFalse(activity.inSelectionMode);
	}

	@Test
	public void restoresSelectedToPendingPath() throws Exception {
		openWithFiles();
		String target = AppHelper.pendingFilePath;
		longPress(list, "Album");
		row(list, "a.jpg").performClick();
		activity.findViewById(R.id.rlRestore).performClick();
		ListView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
		assertEquals(target, dirs.getAdapter().getItem(0));
		dirs.performItemClick(null, 0, 0);
		idle(0);
		assertTrue(new File(target, "a.jpg").exists());
		assertTrue(new File(target, "Album/x.jpg").exists());
		assertFalse(new File(root, "a.jpg").exists());
		assertFalse(new File(root, "Album").exists());
		assertEquals(Arrays.asList("b.mp4"), names());
		assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.inSelectionMode);
	}

	@Test
	public void movesSelectedIntoChosenOrNewFolder() throws Exception {
		file("Other/y.jpg", "y");
		openWithFiles();
		longPress(list, "a.jpg");
		row(list, "a.jpg").performClick();
		activity.findViewById(R.id.rlMove).performClick();
		idle(1000);
		assertEquals("Select atleast one item", ShadowToast.getTextOfLatestToast());

		row(list, "a.jpg").performClick();
		row(list, "Album").performClick();
		activity.findViewById(R.id.rlMove).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9510, started.requestCode);
		assertEquals(2, started.intent.getStringArrayListExtra("filePaths").size());
		MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, started.intent).setup().get();
		ListView folders = move.findViewById(R.id.lvFolders);
		assertEquals(2, folders.getAdapter().getCount()); // the root and Other, not Album itself

		// The entries are in the root already: nothing moves.
		folders.performItemClick(null, 0, 0);
		assertEquals(move.getString(R.string.nothing_moved), ShadowToast.getTextOfLatestToast());
		assertFalse(move.isFinishing());

		newFolder(move, "Other"); // exists already
		assertEquals(move.getString(R.string.folder_not_created), ShadowToast.getTextOfLatestToast());
		newFolder(move, "New");
		assertEquals(3, folders.getAdapter().getCount());
		assertEquals(root + "/New", folders.getAdapter().getItem(1)); // sorted by name
		folders.performItemClick(null, 1, 1);
		assertTrue(new File(root, "New/a.jpg").exists());
		assertTrue(new File(root, "New/Album/x.jpg").exists());
		assertFalse(new File(root, "a.jpg").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
		assertTrue(move.isFinishing());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(1000);
		assertEquals("File(s) Moved", ShadowToast.getTextOfLatestToast());
		List<String> names = names();
		Collections.sort(names);
		assertEquals(Arrays.asList("New", "Other", "b.mp4"), names);
		assertFalse(activity.inSelectionMode);
	}

	private static void newFolder(MoveFileActivity move, String name) {
		move.findViewById(R.id.btnNewFolder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}
}
