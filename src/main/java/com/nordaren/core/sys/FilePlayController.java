/*
 * Shows pictures and files through native_xmPlayJpg and tracks two separate ids: jpgId for playJpg
 * and playAlarmJpg, and fileId for playFile. Each stop method accepts only its own current id.
 * Both paths go through show, which notifies decode listeners on the main thread and remembers the
 * view and path that stop and xmCapture use. Security checks are native_xmCheckJpg results, and
 * every decrypt or capture is a native_xmCopyFile. Pause and resume only change the paused flag.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.sysInterface.IXmFilePlayCtrl;
import com.nordaren.core.sysInterface.OnJpgDecodedListener;
import com.nordaren.core.sysInterface.OnXmFileReadListener;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.core.view.decoderView.IXmGlView;
import com.nordaren.utils.executor.TaskExecutor;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows local pictures (alarm pictures, snapshots) and files in a video view, and checks and
 * decrypts them. Alarm pictures of this camera family are stored unencrypted; decryption is then a
 * plain copy.
 */
class FilePlayController extends SystemModule implements IXmFilePlayCtrl {
	/**
	 * Above 0 while a playJpg picture is shown. The two ids share view and shownPath, so the last
	 * item shown wins.
	 */
	private volatile int jpgId = 0;
	private volatile int fileId = 0;
	private volatile IXmGlView view;
	private volatile String shownPath;
	private volatile boolean paused = false;
	private volatile boolean decrypting = false;
	private volatile String ownerAccount = "";
	/**
	 * Camera id that checkJpg passes to the native check; it stays 0 until setOwnerAccount is
	 * called.
	 */
	private volatile int ownerCameraId = 0;
	private volatile String securityPsw = "";
	private final List<OnJpgDecodedListener> decodedListeners = new CopyOnWriteArrayList<>();
	private final List<OnXmFileReadListener> readListeners = new CopyOnWriteArrayList<>();

	FilePlayController(Listener owner) {
		super(owner);
	}

	private int show(IXmGlView glView, final String path) {
		int id = system().jni.native_xmPlayJpg(glView, path);
		// A native id above 0 means the picture was shown. Decode listeners also hear failures,
		// with ok false.
		final boolean ok = id > 0;
		for (final OnJpgDecodedListener l : decodedListeners) {
			MainCallbacks.post(new Runnable() {
				@Override
				public void run() {
					l.onJpgDecoded(path, ok);
				}
			});
		}
		// View and path change only on success, so a failed show keeps the previous item's values
		// for stop and capture.
		if (ok) {
			view = glView;
			shownPath = path;
			paused = false;
		}
		return id;
	}

	@Override
	public int playFile(IXmGlView iXmGlView, String path) {
		int id = show(iXmGlView, path);
		if (id > 0) {
			fileId = id;
			// Read progress is sent once, as 100, right after a successful show; no partial
			// progress is reported.
			for (final OnXmFileReadListener l : readListeners) {
				MainCallbacks.post(new Runnable() {
					@Override
					public void run() {
						l.onFileRead(100);
					}
				});
			}
		}
		return id;
	}

	@Override
	public int getFileSecurityType(String path) {
		return checkJpg(path).getSecurityType();
	}

	@Override
	public int checkSecurityFile(String path) {
		XmJpgCheckAck ack = checkJpg(path);
		// Returns 0 for an unencrypted file (security type 0) or one that passed the check,
		// otherwise the native decrypt error code.
		return ack.getSecurityType() == 0 || ack.isCheckRet() ? 0 : ack.getDecriptErrCode();
	}

	@Override
	public boolean startDecryptionFile(final String srcPath, final String dstPath) {
		// Only one copy runs at a time. The flag clears when the background copy ends, and the
		// copy's result is not reported.
		if (decrypting) {
			return false;
		}
		decrypting = true;
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				system().jni.native_xmCopyFile(srcPath, dstPath);
				decrypting = false;
			}
		});
		return true;
	}

	@Override
	public boolean finishDecryptionFile() {
		// Returns whether a copy was marked running and clears the flag; the background copy is
		// not interrupted.
		boolean was = decrypting;
		decrypting = false;
		return was;
	}

	@Override
	public boolean isDecrypting() {
		return decrypting;
	}

	@Override
	public boolean stopFile(int playId) {
		// Ids other than the current file id, such as a jpg id, are refused, so the two kinds
		// cannot stop each other.
		if (playId <= 0 || playId != fileId) {
			return false;
		}
		// Cleared before the native stop, so isFileplaying is false even if that call fails.
		fileId = 0;
		return system().jni.native_xmStopJpg(playId, view);
	}

	@Override
	public boolean isFileplaying() {
		return fileId > 0;
	}

	@Override
	public int playJpg(IXmGlView iXmGlView, String path) {
		int id = show(iXmGlView, path);
		if (id > 0) {
			jpgId = id;
		}
		return id;
	}

	@Override
	public int playAlarmJpg(int id, IXmGlView iXmGlView, String path) {
		XmJpgCheckAck ack = checkAlarmJpg(id, path);
		// A picture whose security type is not 0 and that failed the check returns -1 and is not
		// shown. Others go through playJpg and count as jpg, not file.
		if (ack.getSecurityType() != 0 && !ack.isCheckRet()) {
			return -1;
		}
		return playJpg(iXmGlView, path);
	}

	@Override
	public int getJpgSecurityType(String path) {
		return checkJpg(path).getSecurityType();
	}

	@Override
	public boolean isJpgPlaying() {
		return jpgId > 0;
	}

	@Override
	public boolean stopJpg(int playId) {
		if (playId <= 0 || playId != jpgId) {
			return false;
		}
		jpgId = 0;
		return system().jni.native_xmStopJpg(playId, view);
	}

	@Override
	public boolean pause() {
		// Pausing needs something shown; resume needs an earlier pause.
		if (jpgId <= 0 && fileId <= 0) {
			return false;
		}
		paused = true;
		return true;
	}

	@Override
	public boolean resume() {
		if (!paused) {
			return false;
		}
		paused = false;
		return true;
	}

	@Override
	public XmJpgCheckAck checkJpg(String path) {
		return system().jni.native_xmCheckJpg(ownerCameraId, path);
	}

	@Override
	public XmJpgCheckAck checkAlarmJpg(int id, String path) {
		return system().jni.native_xmCheckJpg(id, path);
	}

	@Override
	public boolean decryptionJpg(String srcPath, String dstPath) {
		return system().jni.native_xmCopyFile(srcPath, dstPath);
	}

	@Override
	public void registerOnJpgDecodedListener(OnJpgDecodedListener l) {
		if (l != null && !decodedListeners.contains(l)) {
			decodedListeners.add(l);
		}
	}

	@Override
	public void unregisterOnJpgDecodedListener(OnJpgDecodedListener l) {
		decodedListeners.remove(l);
	}

	@Override
	public void registerFileReadListener(OnXmFileReadListener l) {
		if (l != null && !readListeners.contains(l)) {
			readListeners.add(l);
		}
	}

	@Override
	public void unregisterFileReadListener(OnXmFileReadListener l) {
		readListeners.remove(l);
	}

	@Override
	public boolean xmCapture(final String dirPath, final String fileName, OnXmListener<String> listener) {
		final OnXmListener<String> l = MainCallbacks.wrap(listener);
		// The shown source path is taken now and copied to dirPath/fileName on a worker.
		final String src = shownPath;
		// shownPath stays set after a stop, so the id check is what tells whether anything is
		// still shown.
		if (src == null || (jpgId <= 0 && fileId <= 0)) {
			l.onErr(new XmErrInfo(145L, 500000L, "nothing shown"));
			return false;
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String dst = new File(dirPath, fileName).getAbsolutePath();
				if (system().jni.native_xmCopyFile(src, dst)) {
					l.onSuc(dst);
				} else {
					l.onErr(system().xmGetErrInfo());
				}
			}
		});
		return true;
	}

	@Override
	public void setOwnerAccount(int cameraId, String account) {
		ownerCameraId = cameraId;
		// A null account is stored as an empty string; the same holds for the password below.
		ownerAccount = account == null ? "" : account;
	}

	@Override
	public void setSecurityPsw(String psw) {
		securityPsw = psw == null ? "" : psw;
	}
}
