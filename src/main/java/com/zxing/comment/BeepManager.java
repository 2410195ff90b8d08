/*
 * updatePrefs must run before a beep can sound: it fixes beepNow from playBeep and the ringer mode
 * and creates the tone once. close frees the tone, and the next updatePrefs creates it again.
 */
package com.zxing.comment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates after a successful scan, as set with setPlayBeep and setVibrate. The app has
 * no beep sound of its own, so the beep is a ToneGenerator tone; it stays silent when the phone's
 * ringer is not in normal mode.
 */
public final class BeepManager {

	/**
	 * Tone volume on ToneGenerator's 0 to 100 scale; the beep and the vibration each last 200 ms.
	 */
	private static final int BEEP_VOLUME = 80;
	private static final int BEEP_DURATION_MS = 200;
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * A snapshot from the last updatePrefs, so setPlayBeep or a ringer change only counts after
	 * the next one.
	 */
	private boolean beepNow;

	public BeepManager(Activity activity) {
		this.activity = activity;
	}

	public void setPlayBeep(boolean playBeep) {
		this.playBeep = playBeep;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	/** Reads the ringer mode and gets the tone ready (called on each resume). */
	public synchronized void updatePrefs() {
		beepNow = shouldBeep();
		// An existing tone is kept, so repeated resumes make only one.
		if (beepNow && toneGenerator == null) {
			// The volume keys set the volume of the beep while the scan screen shows
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, BEEP_VOLUME);
			} catch (RuntimeException e) {
				// no audio output: scan without the beep
				toneGenerator = null;
			}
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (beepNow && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
		}
		// Vibration follows only the vibrate flag, read at play time, and ignores the ringer mode.
		if (vibrate) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator()) {
				vibrator.vibrate(VIBRATE_DURATION);
			}
		}
	}

	private boolean shouldBeep() {
		if (!playBeep) {
			return false;
		}
		// See if sound settings overrides this
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Without an audio service the beep is allowed.
		return audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** Frees the tone (called on pause). */
	public synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
