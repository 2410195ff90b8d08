/*
 * Declares the stop, play-state and audio on/off calls that play controllers share.
 */
package com.nordaren.core.sysInterface;

/**
 * 播放控制的公共部分.
 */
public interface INordaRenCtrl {
	boolean isPlaying();

	boolean xmStop(int playId);

	void openPlayAudio();

	void closePlayAudio();

	boolean isPlayAudioOpen();
}
