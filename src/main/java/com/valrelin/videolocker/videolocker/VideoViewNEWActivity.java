/*
 * Plays one file full-screen: a VideoView takes its path from the "videoPath" extra, and a
 * MediaController anchored to it gives play, pause and seek.
 */
package com.valrelin.videolocker.videolocker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valrelin.videolocker.R;

/** Plays the vault video given in the "videoPath" extra. */
public class VideoViewNEWActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController controller = new MediaController(this);
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoPath(getIntent().getStringExtra("videoPath"));
		// Called before the file is prepared; VideoView records the request and starts playback
		// once preparation completes.
		videoView.start();
	}
}
