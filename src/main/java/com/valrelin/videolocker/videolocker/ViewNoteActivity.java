/*
 * Views and edits the note file given in "filePath". onCreate reads the whole file as UTF-8 and
 * keeps that text as original, closing with a toast if the file cannot be read. Save writes back
 * only when the text has changed, and delete removes the file. Both buttons finish the screen,
 * with RESULT_OK only when the file really changed or was deleted.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.videolocker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Shows the text note of the "filePath" extra; saves an edit or deletes it (RESULT_OK when changed). */
public class ViewNoteActivity extends Activity {
	File file;
	EditText noteText;
	String original;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_note);
		file = new File(getIntent().getStringExtra("filePath"));
		((TextView) findViewById(R.id.tvNoteName)).setText(file.getName());
		noteText = (EditText) findViewById(R.id.etNote);
		try {
			original = read(file);
		} catch (IOException e) {
			Toast.makeText(this, R.string.note_read_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		noteText.setText(original);

		findViewById(R.id.btnSave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = noteText.getText().toString();
				// Unchanged text skips the write and leaves the result as cancelled.
				if (!text.equals(original)) {
					try {
						OutputStream out = new FileOutputStream(file);
						// Written as UTF-8 to match how read decodes the file.
						out.write(text.getBytes("UTF-8"));
						out.close();
					} catch (IOException e) {
						Toast.makeText(ViewNoteActivity.this, R.string.note_save_failed,
								Toast.LENGTH_SHORT).show();
						// Returning before finish keeps the screen and the typed text when the
						// write fails.
						return;
					}
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		findViewById(R.id.btnDeleteNote).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A failed delete still closes the screen, but without RESULT_OK.
				if (file.delete())
					setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Reads in 4 KB chunks into memory and closes the stream even when a read throws; the bytes
	 * are decoded as UTF-8 only once the whole file is in.
	 */
	static String read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		try {
			while ((length = in.read(buffer)) != -1)
				out.write(buffer, 0, length);
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
