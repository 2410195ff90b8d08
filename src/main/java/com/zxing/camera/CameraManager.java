/*
 * Opening runs in a fixed order: the camera is found and opened, bound to the surface, the screen
 * size and the best preview size are read, the settings are applied, and the real preview size is
 * read back. startPreview must follow openDriver. Frame and focus requests do nothing unless the
 * preview is running, and each request delivers at most one message. The framing rectangles are
 * computed lazily from the two sizes and cached until the camera is set up again or closed. All
 * state methods except buildLuminanceSource share the instance lock.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.zxing.comment.ZxingConfig;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera (android.hardware.Camera) of the scan screen: opens it on the preview surface,
 * sets the preview size, starts and stops the preview, hands single preview frames to the decode
 * handler and asks for auto focus. It also works out the framing rectangle of the viewfinder, on the
 * screen and in preview-frame coordinates.
 */
public final class CameraManager {

	private static final int MIN_FRAME_SIDE = 240;
	private static final int MAX_FRAME_SIDE = 1200;
	/** Preview sizes under this many pixels are only taken when there is nothing larger. */
	private static final int MIN_PREVIEW_PIXELS = 480 * 320;

	private final Context context;
	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;

	private Camera camera;
	private Point screenResolution;
	private Point cameraResolution;
	/**
	 * These cache getFramingRect and getFramingRectInPreview; null means they are computed on the
	 * next call.
	 */
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;
	private boolean useAutoFocus;

	/** The scan settings do not change the camera: the whole square is always scanned. */
	public CameraManager(Context context, ZxingConfig config) {
		this.context = context;
		previewCallback = new PreviewCallback();
		autoFocusCallback = new AutoFocusCallback();
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * Opens the back camera, shows its preview on the given surface and sets it up for scanning.
	 *
	 * @throws IOException when there is no camera or it cannot show on the surface
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		// A camera left open is reused: it is only bound to the new surface and set up again.
		if (theCamera == null) {
			theCamera = openBackCamera();
			if (theCamera == null) {
				throw new IOException("没有可用的摄像头");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		// Must run before setDesiredCameraParameters, which reads the cameraResolution chosen
		// here.
		initFromCameraParameters(theCamera);
		setDesiredCameraParameters(theCamera);
	}

	private static Camera openBackCamera() {
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			// No camera list (as on some hosts): the default camera, or null when there is none
			return Camera.open();
		}
		int index = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Takes the first back-facing camera; if none faces back, index ends equal to numCameras
		// and camera 0 is used.
		while (index < numCameras) {
			Camera.getCameraInfo(index, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				break;
			}
			index++;
		}
		if (index == numCameras) {
			index = 0;
		}
		return Camera.open(index);
	}

	private void initFromCameraParameters(Camera theCamera) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		Camera.Parameters parameters = theCamera.getParameters();
		cameraResolution = findBestPreviewSize(parameters, screenResolution);
	}

	private void setDesiredCameraParameters(Camera theCamera) {
		Camera.Parameters parameters = theCamera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		List<String> focusModes = parameters.getSupportedFocusModes();
		useAutoFocus = false;
		if (focusModes != null) {
			// Auto focus is preferred over macro; with any other mode, focus requests stay off.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				useAutoFocus = true;
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				useAutoFocus = true;
			}
		}
		try {
			theCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			// The driver refused the settings: go on with the camera's own
			useAutoFocus = false;
		}
		// Frames come in the size the camera really uses
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		// Without a readable size, the chosen size is kept.
		if (size != null) {
			cameraResolution = new Point(size.width, size.height);
		}
		if (isPortrait()) {
			// A portrait screen turns the preview 90 degrees; getFramingRectInPreview undoes this
			// turn.
			theCamera.setDisplayOrientation(90);
		}
		previewCallback.setConfig(cameraResolution);
		// The cached rectangles depend on both sizes, so they are dropped here and computed
		// afresh.
		framingRect = null;
		framingRectInPreview = null;
	}

	/**
	 * The supported preview size whose shape is nearest to the screen's (both taken lying down),
	 * the larger one on a tie; sizes under MIN_PREVIEW_PIXELS only if there is nothing else.
	 */
	private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
		// With no list of sizes, the current preview size is kept, or the screen size when even
		// that is missing.
		Camera.Size current = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return current != null ? new Point(current.width, current.height) : new Point(screen.x, screen.y);
		}
		// Ratios are long side over short side, so orientation does not matter: a 1080 by 1920
		// screen gives 1.778.
		double screenRatio = (double) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		boolean bestBigEnough = false;
		for (Camera.Size size : sizes) {
			boolean bigEnough = size.width * size.height >= MIN_PREVIEW_PIXELS;
			double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			double diff = Math.abs(ratio - screenRatio);
			boolean better;
			// A size of 153600 pixels or more always beats a smaller best, and a smaller size
			// never replaces a best that is large enough.
			if (best == null || bigEnough != bestBigEnough) {
				better = best == null || bigEnough;
			} else if (diff != bestDiff) {
				better = diff < bestDiff;
			} else {
				// On an equal ratio the larger area wins: for that screen, 1920x1080 beats
				// 1280x720, both with diff 0, while 640x480 (diff 0.444) loses to both.
				better = size.width * size.height > best.width * best.height;
			}
			if (better) {
				best = size;
				bestDiff = diff;
				bestBigEnough = bigEnough;
			}
		}
		return new Point(best.width, best.height);
	}

	private boolean isPortrait() {
		// False until openDriver has read the screen size; a square screen counts as landscape.
		return screenResolution != null && screenResolution.x < screenResolution.y;
	}

	/** Closes the camera if it is open. */
	public synchronized void closeDriver() {
		if (camera != null) {
			// The preview is stopped first, so pending frame and focus callbacks are cut off
			// before release.
			if (previewing) {
				stopPreview();
			}
			camera.release();
			camera = null;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		Camera theCamera = camera;
		if (theCamera != null && !previewing) {
			theCamera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// The one-shot callback is unhooked before stopping and both handlers are cleared, so
			// a callback that still fires after this sends nothing.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame: it reaches the handler as message.what = message, arg1 = width,
	 * arg2 = height, obj = the frame's byte[] (NV21, as the camera delivers it).
	 */
	public synchronized void requestPreviewFrame(Handler handler, int message) {
		Camera theCamera = camera;
		if (theCamera != null && previewing) {
			previewCallback.setHandler(handler, message);
			theCamera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/** Asks the camera to focus; when it is done the handler gets the message (later, see AutoFocusCallback). */
	public synchronized void requestAutoFocus(Handler handler, int message) {
		// With no usable focus mode nothing is asked, and the handler's focus loop stops because
		// no message arrives.
		if (camera != null && previewing && useAutoFocus) {
			autoFocusCallback.setHandler(handler, message);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException re) {
				// The camera could not focus now; the next request tries again
			}
		}
	}

	/** The scanning square on the screen, centred, 5/8 of the screen's shorter side. */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null || screenResolution == null) {
				return null;
			}
			int shorter = Math.min(screenResolution.x, screenResolution.y);
			// Example: a 1080x1920 screen gives side 675, left 202 and top 622, so the square
			// spans 202 to 877 across and 622 to 1297 down.
			int side = shorter * 5 / 8;
			if (side < MIN_FRAME_SIDE) {
				// The side is never wider than the screen's shorter side: shorter 320 gives 200,
				// raised to 240; shorter 200 gives 125, raised only to 200.
				side = Math.min(MIN_FRAME_SIDE, shorter);
			} else if (side > MAX_FRAME_SIDE) {
				// A shorter side of 2000 gives 1250, which is cut to 1200.
				side = MAX_FRAME_SIDE;
			}
			int left = (screenResolution.x - side) / 2;
			int top = (screenResolution.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The framing rectangle in preview-frame coordinates. With a portrait screen the camera's frame
	 * is turned 90 degrees on the screen, so the screen's x runs along the frame's y.
	 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			Rect frame = getFramingRect();
			if (frame == null || cameraResolution == null) {
				return null;
			}
			Point cam = cameraResolution;
			Point screen = screenResolution;
			Rect rect = new Rect();
			// Only a landscape frame on a portrait screen is turned; any other pair is scaled axis
			// by axis.
			if (isPortrait() && cam.x > cam.y) {
				// The screen's y maps to the frame's x, and the screen's x, mirrored, maps to the
				// frame's y. With a 1920x1080 frame on a 1080x1920 screen, the square above
				// becomes left 622, right 1297, top 203, bottom 878.
				rect.left = frame.top * cam.x / screen.y;
				rect.right = frame.bottom * cam.x / screen.y;
				rect.top = (screen.x - frame.right) * cam.y / screen.x;
				rect.bottom = (screen.x - frame.left) * cam.y / screen.x;
			} else {
				rect.left = frame.left * cam.x / screen.x;
				rect.right = frame.right * cam.x / screen.x;
				rect.top = frame.top * cam.y / screen.y;
				rect.bottom = frame.bottom * cam.y / screen.y;
			}
			rect.intersect(0, 0, cam.x, cam.y);
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * The luminance of the framing rectangle's part of a preview frame (its Y plane); the whole
	 * frame when there is no framing rectangle.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		// width and height come with the frame, so a rectangle computed for another preview size
		// that does not fit falls back to the whole frame.
		if (rect == null || rect.isEmpty() || rect.right > width || rect.bottom > height) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
