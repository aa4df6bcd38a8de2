package com.valrelin.videolocker.videolocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.valrelin.videolocker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 8 and 10: listing, grid/list, sort, empty text; folders, Back and the viewers. */
public class VaultListTest extends VaultTestBase {

	@Test
	public void listsInListOrGridAndSorts() throws Exception {
		TextView empty = open().findViewById(R.id.textView2);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(context.getString(R.string.add_files_string), empty.getText().toString());

		file("Album/x.jpg", "x");
		file("a.jpg", "a");
		file("b.mp4", "b");
		file("c.txt", "c");
		MainActivity activity = open();
		ListView list = activity.findViewById(R.id.listView1);
		GridView grid = activity.findViewById(R.id.gridView1);
		assertEquals(View.GONE, activity.findViewById(R.id.textView2).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Album", names().get(0)); // folders first

		activity.findViewById(R.id.grid_style).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(prefs.getBoolean("isGrid", false));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Album", ((TextView) cell.findViewById(R.id.tvName)).getText().toString());

		List<String> expected = new ArrayList<String>(names().subList(1, 4));
		activity.findViewById(R.id.rlSort).performClick();
		assertTrue(((RadioButton) activity.sortPopup.getContentView().findViewById(R.id.radioOld)).isChecked());
		activity.sortPopup.getContentView().findViewById(R.id.radioFiles).performClick();
		expected.add("Album");
		assertEquals(expected, names());
		assertFalse(activity.sortPopup.isShowing());
		activity.findViewById(R.id.rlSort).performClick();
		activity.sortPopup.getContentView().findViewById(R.id.radioNew).performClick();
		Collections.reverse(expected.subList(0, 3));
		assertEquals(expected, names());
		assertTrue(prefs.getBoolean("isNewFirst", false));
		assertFalse(prefs.getBoolean("foldersFirst", true));

		// Opened again, the saved choices give the same order, in the grid.
		activity = open();
		assertEquals(expected, names());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void opensFoldersAndGoesBack() throws Exception {
		file("Album/x.jpg", "x");
		file("a.jpg", "a");
		MainActivity activity = open();
		ListView list = activity.findViewById(R.id.listView1);
		tap(list, "Album");
		assertEquals(root + "/Album", AppHelper.lastPath);
		assertEquals(Arrays.asList("x.jpg"), names());

		activity.onBackPressed();
		idle(1000); // the exit animation, then the reload
		assertEquals(root.getPath(), AppHelper.lastPath);
		assertEquals(2, names().size());

		// In the root Back asks twice, then returns to the calculator.
		activity.onBackPressed();
		assertEquals("back twice to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertEquals(Calculator_Activity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensImagesVideosAndNotes() throws Exception {
		file("a.jpg", "a");
		file("d.png", "d");
		file("b.mp4", "b");
		File note = file("c.txt", "old");
		MainActivity activity = open();
		ListView list = activity.findViewById(R.id.listView1);

		tap(list, "a.jpg");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("a.jpg", intent.getStringExtra("name"));
		ViewImageActivity image = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
		TextView imageName = image.findViewById(R.id.tvImageName);
		assertEquals("a.jpg", imageName.getText().toString());
		image.findViewById(R.id.btnNext).performClick();
		assertEquals("d.png", imageName.getText().toString());
		image.findViewById(R.id.btnDelete).performClick();
		idle(0);
		assertTrue(image.isFinishing());
		assertFalse(new File(root, "d.png").exists());
		assertTrue(new File(root, "a.jpg").exists());
		assertFalse(names().contains("d.png"));

		tap(list, "b.mp4");
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(root + "/b.mp4", intent.getStringExtra("videoPath"));
		VideoView video = Robolectric.buildActivity(VideoViewNEWActivity.class, intent).setup().get()
				.findViewById(R.id.videoView);
		assertEquals(root + "/b.mp4", shadowOf(video).getVideoPath());

		tap(list, "c.txt");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(423, started.requestCode);
		assertEquals(note.getPath(), started.intent.getStringExtra("filePath"));
		ViewNoteActivity viewer = Robolectric.buildActivity(ViewNoteActivity.class, started.intent).setup().get();
		EditText text = viewer.findViewById(R.id.etNote);
		assertEquals("old", text.getText().toString());
		text.setText("new");
		viewer.findViewById(R.id.btnSave).performClick();
		assertEquals("new", ViewNoteActivity.read(note));
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		assertTrue(viewer.isFinishing());
		Object before = MainActivity.fileList;
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle(0);
		assertNotSame(before, MainActivity.fileList); // listed again

		// Saved unchanged: no result; a note that is gone: a message and the viewer closes.
		viewer = Robolectric.buildActivity(ViewNoteActivity.class, started.intent).setup().get();
		viewer.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
		note.delete();
		viewer = Robolectric.buildActivity(ViewNoteActivity.class, started.intent).setup().get();
		assertTrue(viewer.isFinishing());
		assertEquals(context.getString(R.string.note_read_failed), ShadowToast.getTextOfLatestToast());
	}
}
