package com.nordaren.core.view.decoderView;

/**
 * 视频/图片的显示面.
 */
public interface IXmGlView {
}
