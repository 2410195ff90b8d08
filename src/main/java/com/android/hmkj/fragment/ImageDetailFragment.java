/*
 * Shows one image, given by URL, in a zoomable view, and closes the hosting activity when the
 * photo is tapped. The URL travels in the arguments bundle under "url", is read back in onCreate,
 * and loading starts in onActivityCreated, after onCreateView has set up the view and its
 * PhotoViewAttacher. A finished load refreshes the attacher so zooming fits the new bitmap, while
 * a failed load shows a toast chosen by the failure type.
 */
package com.android.hmkj.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.ToastUtil;
import com.android.ibeierbuy.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {
	private String mImageUrl;
	private ImageView mImageView;
	private PhotoViewAttacher mAttacher;

	/**
	 * Keeping the URL in the arguments bundle lets it survive re-creation of the fragment, which a
	 * constructor argument would not.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageUrl = getArguments() != null ? getArguments().getString("url")
				: null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		mImageView = (ImageView) v.findViewById(com.od.R.id.image);
		// The attacher wraps mImageView to give it pinch zoom and tap callbacks, so a tap anywhere
		// on the photo finishes the activity.
		mAttacher = new PhotoViewAttacher(mImageView);

		mAttacher
				.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						getActivity().finish();
					}
				});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreate because mImageView only exists after
		// onCreateView has run.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "图片无法下载";
							break;
						case DECODING_ERROR:
							message = "图片无法显示";
							break;
						case NETWORK_DENIED:
							message = "网络有问题，无法下载";
							break;
						case OUT_OF_MEMORY:
							message = "图片太大无法显示";
							break;
						case UNKNOWN:
							message = "未知的错误";
							break;
						}
						ToastUtil.showToast(getActivity(), message);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						ShowDialog.stopProgressDialog();
						// update() makes the attacher re-read the newly set drawable, so its scale
						// and bounds match the loaded bitmap.
						mAttacher.update();
					}
				});
	}

}
