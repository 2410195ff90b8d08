// Stand-in for ExoMedia 4.x (com.devbrackets.android.exomedia.listener.OnPreparedListener). The served
// ExoMedia 5.0.0 needs media3 1.1.0 (not served) and appcompat 1.6.1, whose resources do not link
// against the API 29 framework used here. Called when the video is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {

	void onPrepared();
}
