/*
 * Lets the user pick a destination folder inside the app's private vault directory, then moves
 * each path from the "filePaths" extra into it. onCreate resolves the vault root and quits at once
 * when the extra is missing. loadFolders fills the list through addSubfolders, and the names and
 * folders lists stay index-aligned so a tapped row maps straight to an absolute path. The
 * new-folder dialog creates a top-level folder and reloads the list. onItemClick moves each entry,
 * skipping name clashes, and finishes with RESULT_OK only when at least one file moved.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valrelin.videolocker.R;
import com.valrelin.videolocker.calculatorvault.adapters.DirectoryAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Moves the "filePaths" entries into a vault folder the user picks (or creates); RESULT_OK when moved. */
public class MoveFileActivity extends Activity implements OnItemClickListener {
	File root;
	ArrayList<String> filePaths;
	/**
	 * Display labels, kept parallel to folders: entry i of each list describes the same row.
	 */
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<String> folders = new ArrayList<String>();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_file);
		root = new File(getFilesDir(), "locker1762");
		filePaths = getIntent().getStringArrayListExtra("filePaths");
		if (filePaths == null) {
			finish();
			return;
		}
		listView = (ListView) findViewById(R.id.lvFolders);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btnNewFolder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewFolderDialog();
			}
		});
		loadFolders();
	}

	/**
	 * Rebuilds both lists from scratch with the vault root as row 0, so no stale or duplicate rows
	 * remain after a folder is created.
	 */
	void loadFolders() {
		names.clear();
		folders.clear();
		names.add(getString(R.string.vault_root));
		folders.add(root.getAbsolutePath());
		addSubfolders(root, "");
		listView.setAdapter(new DirectoryAdapter(names, folders, this));
	}

	/** Adds every folder under dir, except the folders being moved (and so what lies inside them). */
	void addSubfolders(File dir, String prefix) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		// Sorting gives a stable, name-ordered listing, since listFiles promises no order.
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory() && !filePaths.contains(child.getAbsolutePath())) {
				names.add(prefix + child.getName());
				folders.add(child.getAbsolutePath());
				// Depth-first, so each folder is followed by its own subfolders: for example "a",
				// "a/b", then "c".
				addSubfolders(child, prefix + child.getName() + "/");
			}
		}
	}

	void showNewFolderDialog() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.new_folder).setView(input)
				.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = input.getText().toString().trim();
						File folder = new File(root, name);
						// Rejects empty names, names with a slash (which would make a nested path)
						// and existing folders; mkdirs is reached only once the other checks pass.
						if (name.length() == 0 || name.contains("/") || folder.exists()
								|| !folder.mkdirs()) {
							Toast.makeText(MoveFileActivity.this, R.string.folder_not_created,
									Toast.LENGTH_SHORT).show();
							return;
						}
						loadFolders();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes folders directly, relying on the adapter showing rows in list order.
		File target = new File(folders.get(position));
		int moved = 0;
		for (String path : filePaths) {
			File source = new File(path);
			File destination = new File(target, source.getName());
			// Also skips an entry that is already in the chosen folder.
			if (destination.exists())
				continue;
			try {
				AppHelper.moveFile(source, destination);
				moved++;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Staying open lets the user pick another folder when every entry clashed or failed.
		if (moved == 0) {
			Toast.makeText(this, R.string.nothing_moved, Toast.LENGTH_SHORT).show();
			return;
		}
		setResult(RESULT_OK);
		finish();
	}
}
