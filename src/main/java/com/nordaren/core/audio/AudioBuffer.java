/*
 * Records the microphone as 8 kHz mono 16-bit PCM and hands it out one frame at a time, with a
 * level for each frame. startRecord and stopRecord run under the object lock and set the volatile
 * state. readData takes the current recorder under that lock but reads outside it, so a blocking
 * read never holds up start or stop. Any setup failure releases the recorder and leaves the state
 * at STATE_NO_PERMISSION.
 */
package com.nordaren.core.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 对讲用的麦克风录音: 8 kHz 单声道 16 位 PCM. getState 为 -2 时没有录音权限 (或麦克风不可用).
 */
public class AudioBuffer {
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_NO_PERMISSION = -2;

	private static final int SAMPLE_RATE = 8000;
	/**
	 * One frame is 320 bytes, which is 160 samples of 2 bytes, or 20 ms at 8000 Hz.
	 */
	private static final int FRAME_BYTES = 320;

	private AudioRecord audioRecord;
	private volatile int state = STATE_IDLE;
	private volatile int volume = 0;

	public AudioBuffer() {
	}

	public synchronized void startRecord() {
		if (state == STATE_RECORDING) {
			return;
		}
		try {
			int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// A value of zero or less is an error result from the platform, so the size falls back
			// to four frames (1280 bytes).
			if (minSize <= 0) {
				minSize = FRAME_BYTES * 4;
			}
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
			// Without the record permission or a free microphone the recorder does not initialise,
			// so it is released and the state is marked as no permission.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				release();
				state = STATE_NO_PERMISSION;
				return;
			}
			audioRecord.startRecording();
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				release();
				state = STATE_NO_PERMISSION;
				return;
			}
			state = STATE_RECORDING;
		} catch (Exception e) {
			e.printStackTrace();
			release();
			state = STATE_NO_PERMISSION;
		}
	}

	public synchronized void stopRecord() {
		if (audioRecord != null) {
			try {
				audioRecord.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		release();
		state = STATE_IDLE;
		volume = 0;
	}

	private void release() {
		if (audioRecord != null) {
			try {
				audioRecord.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		audioRecord = null;
	}

	public int getState() {
		return state;
	}

	/** 读一帧 PCM; 未在录音或读不到时为 null */
	public byte[] readData() {
		AudioRecord record;
		synchronized (this) {
			record = audioRecord;
		}
		if (state != STATE_RECORDING || record == null) {
			return null;
		}
		byte[] buf = new byte[FRAME_BYTES];
		int n;
		try {
			n = record.read(buf, 0, buf.length);
		} catch (Exception e) {
			return null;
		}
		if (n <= 0) {
			return null;
		}
		long sum = 0;
		for (int i = 0; i + 1 < n; i += 2) {
			// Samples are little-endian: the low byte is masked to 0..255 and the high byte keeps
			// its sign, so negative samples decode correctly.
			short s = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8));
			sum += (long) s * s;
		}
		int samples = Math.max(1, n / 2);
		double rms = Math.sqrt(sum / (double) samples);
		// The level is 20·log10 of the RMS, capped at 100. For example, an RMS of 1000 gives 20 ×
		// 3 = 60, and an RMS below 1 gives 0.
		volume = rms < 1 ? 0 : (int) Math.min(100, 20 * Math.log10(rms));
		// A short read is trimmed so that callers get exactly n bytes.
		if (n == buf.length) {
			return buf;
		}
		byte[] out = new byte[n];
		System.arraycopy(buf, 0, out, 0, n);
		return out;
	}

	/** 最近一帧的音量, 0..100 (dB) */
	public int getVolume() {
		return volume;
	}
}
