/*
 * Shows one full-screen VideoView and plays the uri from each intent it receives, both at creation
 * and through onNewIntent. A missing url or the word stop ends playback and closes the screen with
 * no exit animation.
 */
package com.tellenix.zjws;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video named by the "url" extra; the url "stop" closes it.
 */
public class VideoActivity extends Activity {
	VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoView = new VideoView(this);
		setContentView(videoView);
		play(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		play(intent);
	}

	private void play(Intent intent) {
		String url = intent.getStringExtra("url");
		if (url == null || "stop".equals(url)) {
			videoView.stopPlayback();
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
