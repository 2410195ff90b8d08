/*
 * Declares local file playback on top of capture, intercepter and security-play control. Video
 * files and JPG images are played into an IXmGlView, checked for security type, decrypted to a
 * destination path and followed through decoded-image and file-read listeners.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmJpgCheckAck;
import com.nordaren.core.view.decoderView.IXmGlView;

public interface IXmFilePlayCtrl extends INordaRenCaptureCtrl, IXmIntercepter, IXmSecurityPlayCtrl {
    int playFile(IXmGlView iXmGlView, String path);

    int getFileSecurityType(String path);

    int checkSecurityFile(String path);

    boolean startDecryptionFile(String srcPath, String dstPath);

    boolean finishDecryptionFile();

    boolean isDecrypting();

    /**
     * playFile and playJpg each return an int, and the stop methods each take an int play id.
     */
    boolean stopFile(int playId);

    boolean isFileplaying();

    int playJpg(IXmGlView iXmGlView, String path);

    int playAlarmJpg(int id, IXmGlView iXmGlView, String path);

    int getJpgSecurityType(String path);

    boolean isJpgPlaying();

    boolean stopJpg(int playId);

    boolean pause();

    boolean resume();

    XmJpgCheckAck checkJpg(String path);

    XmJpgCheckAck checkAlarmJpg(int id, String path);

    boolean decryptionJpg(String srcPath, String dstPath);

    void registerOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener);

    void unregisterOnJpgDecodedListener(OnJpgDecodedListener onJpgDecodedListener);

    void registerFileReadListener(OnXmFileReadListener onXmFileReadListener);

    void unregisterFileReadListener(OnXmFileReadListener onXmFileReadListener);
}
