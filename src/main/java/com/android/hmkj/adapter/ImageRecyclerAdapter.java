/*
 * Grid cells are built in code by SquareLayout and held by ImageViewHolder. The selection itself
 * lives in the shared ImagePicker: each bind reads it to draw the tick and the mask, and each tap
 * on the box writes to it. Pictures load from their local file path through
 * Universal-Image-Loader, with a placeholder.
 */
package com.android.hmkj.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.entity.ImageItem;
import com.android.hmkj.util.ImagePicker;
import com.android.hmkj.view.SuperCheckBox;
import com.android.ibeierbuy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the device's images for the image picker: each cell shows the picture, square, with a
 * check box in its corner. Ticking the box chooses the image in ImagePicker (up to its limit) and
 * darkens the cell; tapping the picture tells the OnImageItemClickListener.
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter<ImageRecyclerAdapter.ImageViewHolder> {

	public interface OnImageItemClickListener {
		void onImageItemClick(View view, ImageItem imageItem, int position);
	}

	private Activity mActivity;
	private ArrayList<ImageItem> images;
	private ImagePicker imagePicker;
	private OnImageItemClickListener listener;
	private DisplayImageOptions options;

	public ImageRecyclerAdapter(Activity activity, ArrayList<ImageItem> images) {
		this.mActivity = activity;
		this.images = images == null ? new ArrayList<ImageItem>() : images;
		this.imagePicker = ImagePicker.getInstance();
		// One placeholder covers loading, an empty path and a failure. Pictures are cached in
		// memory only, not on disk.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.goodzwicon)
				.showImageForEmptyUri(R.drawable.goodzwicon)
				.showImageOnFail(R.drawable.goodzwicon)
				.cacheInMemory(true)
				.considerExifParams(true)
				.build();
	}

	/** Shows these images in place of the present ones (none for null). */
	public void refreshData(ArrayList<ImageItem> images) {
		this.images = images == null ? new ArrayList<ImageItem>() : images;
		notifyDataSetChanged();
	}

	public void setOnImageItemClickListener(OnImageItemClickListener listener) {
		this.listener = listener;
	}

	public ImageItem getItem(int position) {
		return images.get(position);
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ImageViewHolder(new SquareLayout(mActivity));
	}

	@Override
	public void onBindViewHolder(final ImageViewHolder holder, int position) {
		final ImageItem imageItem = getItem(position);
		// Both listeners read the adapter position when tapped, so a reused cell acts on the image
		// it shows now, and taps during a layout change are dropped.
		holder.ivThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (listener != null && pos != RecyclerView.NO_POSITION) {
					listener.onImageItemClick(holder.itemView, images.get(pos), pos);
				}
			}
		});
		holder.cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				int selectLimit = imagePicker.getSelectLimit();
				// A tick that would go past the limit is undone. With a limit of 9 and 9 images
				// already chosen, ticking a tenth shows the toast and clears the box. When the box
				// reads unchecked, the else branch runs and passes false to addSelectedImageItem.
				if (holder.cbCheck.isChecked() && imagePicker.getSelectImageCount() >= selectLimit) {
					Toast.makeText(mActivity, "最多选择" + selectLimit + "张图片", Toast.LENGTH_SHORT).show();
					holder.cbCheck.setChecked(false);
					holder.mask.setVisibility(View.GONE);
				} else {
					imagePicker.addSelectedImageItem(pos, images.get(pos), holder.cbCheck.isChecked());
					// The mask follows the box, so only chosen cells are darkened.
					holder.mask.setVisibility(holder.cbCheck.isChecked() ? View.VISIBLE : View.GONE);
				}
			}
		});
		// Cells are reused, so the tick and the mask are set from ImagePicker on every bind
		// instead of being kept in the view.
		boolean checked = imagePicker.isSelect(imageItem);
		holder.cbCheck.setChecked(checked);
		holder.mask.setVisibility(checked ? View.VISIBLE : View.GONE);
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			// The path gets the file scheme so the loader reads it from local storage. Before the
			// loader is set up, only the placeholder shows.
			loader.displayImage("file:///" + imageItem.path, holder.ivThumb, options);
		} else {
			holder.ivThumb.setImageResource(R.drawable.goodzwicon);
		}
	}

	/** A cell: the picture, the darkening mask and the check box. */
	static class ImageViewHolder extends RecyclerView.ViewHolder {
		ImageView ivThumb;
		View mask;
		SuperCheckBox cbCheck;

		ImageViewHolder(SquareLayout itemView) {
			super(itemView);
			ivThumb = itemView.ivThumb;
			mask = itemView.mask;
			cbCheck = itemView.cbCheck;
		}
	}

	/** Cell layout built in code, as tall as it is wide. */
	static class SquareLayout extends FrameLayout {
		final ImageView ivThumb;
		final View mask;
		final SuperCheckBox cbCheck;

		SquareLayout(Context context) {
			super(context);
			setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ivThumb = new ImageView(context);
			ivThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ivThumb.setBackgroundColor(Color.rgb(0xe0, 0xe0, 0xe0));
			addView(ivThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mask = new View(context);
			// Half-transparent black laid over the picture, hidden until the image is chosen.
			mask.setBackgroundColor(0x88000000);
			mask.setVisibility(GONE);
			addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			cbCheck = new SuperCheckBox(context);
			// The check box sits in the top end corner. It is added last, so it is drawn above the
			// picture and the mask.
			addView(cbCheck, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.END));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Passing the width spec for both width and height makes the cell as tall as it is
			// wide.
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
