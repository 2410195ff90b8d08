// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.ui.widget.VideoView). The served
// ExoMedia 5.0.0 needs media3 1.1.0 (not served) and appcompat 1.6.1, whose resources do not link
// against the API 29 framework used here. A FrameLayout holding an android.widget.VideoView and
// handing the calls the app makes on to it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

	private android.widget.VideoView video;

	public VideoView(Context context) {
		super(context);
		init(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Playback goes through the platform MediaPlayer behind android.widget.VideoView, unlike
		// ExoMedia, which plays through ExoPlayer where the device supports it.
		video = new android.widget.VideoView(context);
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		if (listener == null) {
			video.setOnPreparedListener(null);
			return;
		}
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared();
			}
		});
	}

	public void setVideoURI(Uri uri) {
		video.setVideoURI(uri);
	}

	public void start() {
		video.start();
	}

	public void pause() {
		video.pause();
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}
}
