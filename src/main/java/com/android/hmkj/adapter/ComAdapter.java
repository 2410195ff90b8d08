/*
 * Base for ListView and GridView adapters. getView gets a row's holder from
 * ComAdapter.ViewHolder.bind, which reuses the holder of a recycled row or inflates a new row,
 * then passes that holder and the item to the subclass's bindView. The holder's setters can be
 * chained. Several of them skip views of the wrong type. It also loads pictures through
 * Universal-Image-Loader and builds goods rows from order JSON inside a container.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ibeierbuy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * List/grid adapter over a list of items, each row inflated from one layout; subclasses fill a row
 * in bindView through the ViewHolder, which finds the row's views by id once and keeps them. The
 * adapter reads the caller's list itself, so changes to it show after notifyDataSetChanged.
 */
public abstract class ComAdapter<T> extends BaseAdapter {

	private List<T> mData;
	private int mLayoutRes;

	public ComAdapter(List<T> data, int layoutRes) {
		this.mData = data;
		this.mLayoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView keeps the views and values of the row it showed before, and only
		// its position is updated here, so bindView must set every view it uses.
		ViewHolder holder = ViewHolder.bind(parent.getContext(), convertView, parent, mLayoutRes, position);
		bindView(holder, getItem(position));
		return holder.getItemView();
	}

	public abstract void bindView(ViewHolder holder, T obj);

	/** Empties the list (the caller's list itself) and refreshes the view. */
	public void clear() {
		// Null data is allowed and has nothing to clear, but the view is still refreshed.
		if (mData != null) {
			mData.clear();
		}
		notifyDataSetChanged();
	}

	/**
	 * One row's views, found by id once and cached; the row view keeps its holder as its tag, so a
	 * recycled row reuses it.
	 */
	public static class ViewHolder {

		private SparseArray<View> mViews;
		private View item;
		private int position;
		private Context context;

		private ViewHolder(Context context, ViewGroup parent, int layoutRes) {
			mViews = new SparseArray<View>();
			this.context = context;
			item = LayoutInflater.from(context).inflate(layoutRes, parent, false);
			// The holder is stored as the row's tag, which is how bind finds it again when the row
			// comes back as convertView.
			item.setTag(this);
		}

		static ViewHolder bind(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
			ViewHolder holder;
			// A row whose tag is not a holder is not reused; a fresh row is inflated instead.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder(context, parent, layoutRes);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.position = position;
			return holder;
		}

		@SuppressWarnings("unchecked")
		private <V extends View> V getView(int id) {
			// The first lookup of an id calls findViewById, and later calls for the same id in
			// this row come from the cache. An id that is not in the row gives null.
			View v = mViews.get(id);
			if (v == null) {
				v = item.findViewById(id);
				mViews.put(id, v);
			}
			return (V) v;
		}

		View getItemView() {
			return item;
		}

		/** The list position this row shows now. */
		public int getItemPosition() {
			return position;
		}

		public ViewHolder setText(int id, String text) {
			View view = getView(id);
			// Views that are not TextViews are left unchanged, so the call does nothing there
			// rather than failing a cast.
			if (view instanceof TextView) {
				((TextView) view).setText(text);
			}
			return this;
		}

		public ViewHolder setVisibility(int id, int visible) {
			getView(id).setVisibility(visible);
			return this;
		}

		/** color is a colour value (e.g. getResources().getColor(R.color.x)), not a resource id. */
		public ViewHolder setTextColor(int id, int color) {
			View view = getView(id);
			if (view instanceof TextView) {
				((TextView) view).setTextColor(color);
			}
			return this;
		}

		public ViewHolder setImageResource(int id, int drawableRes) {
			View view = getView(id);
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(drawableRes);
			} else {
				// Any view that is not an ImageView gets the drawable as its background instead.
				view.setBackgroundResource(drawableRes);
			}
			return this;
		}

		/** Loads the picture at url into the ImageView, showing the goods placeholder meanwhile. */
		public ViewHolder setURLImageResource(int id, String url) {
			display(url, (ImageView) getView(id), options(0));
			return this;
		}

		/** Like setURLImageResource, with the picture's corners rounded. */
		public ViewHolder setURLImageRad(int id, String url) {
			// 8 density-independent pixels converted to pixels and rounded. At density 3.0, 8 * 3
			// + 0.5 = 24.5, which gives 24 px; at density 1.5 the value is 12.5, which gives 12
			// px.
			int radius = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
			display(url, (ImageView) getView(id), options(radius));
			return this;
		}

		/** Loads the picture into a CustomImageView, which rounds the corners itself. */
		public ViewHolder setURLCustomImageRad(int id, String url) {
			display(url, (ImageView) getView(id), options(0));
			return this;
		}

		public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
			getView(id).setOnClickListener(listener);
			return this;
		}

		public ViewHolder setEnabled(int id, boolean enabled) {
			getView(id).setEnabled(enabled);
			return this;
		}

		/**
		 * Fills the container with one goods row per product of an order (show_img_url, p_name,
		 * p_standard, p_num, p_m_price), replacing the rows of the previous binding.
		 */
		public ViewHolder AddOrderitem(int id, JSONArray products) {
			fillGoods(id, products);
			return this;
		}

		/** Same rows as AddOrderitem, for the products of a shop-order notice. */
		public ViewHolder AddShopitem(int id, JSONArray products) {
			fillGoods(id, products);
			return this;
		}

		private void fillGoods(int id, JSONArray products) {
			// The container still holds the goods rows from whatever this recycled row showed
			// before, so they are removed first; otherwise rows would pile up on every rebind.
			ViewGroup lay = getView(id);
			lay.removeAllViews();
			// With no products the container stays empty.
			if (products == null) {
				return;
			}
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.optJSONObject(i);
				// Entries that are not JSON objects are skipped, and the loop goes on.
				if (p == null) {
					continue;
				}
				View good = inflater.inflate(R.layout.goodlistitem, lay, false);
				ImageView img = (ImageView) good.findViewById(R.id.good_img);
				TextView name = (TextView) good.findViewById(R.id.good_name);
				TextView num = (TextView) good.findViewById(R.id.good_num);
				TextView des = (TextView) good.findViewById(R.id.gooddes);
				TextView price = (TextView) good.findViewById(R.id.good_xpice);
				// Each field is filled only if goodlistitem has that view. A missing key reads as
				// empty text.
				if (img != null) {
					display(p.optString("show_img_url"), img, options(0));
				}
				if (name != null) {
					name.setText(p.optString("p_name"));
				}
				if (des != null) {
					des.setText(p.optString("p_standard"));
				}
				if (num != null) {
					num.setText("x " + p.optString("p_num"));
				}
				if (price != null) {
					price.setText("￥" + p.optString("p_m_price"));
				}
				lay.addView(good);
			}
		}

		/**
		 * The same placeholder shows while loading, for an empty URI and on failure. Pictures are
		 * cached in memory and on disk, and the EXIF orientation is applied. A radius of 0 leaves
		 * the corners square.
		 */
		private static DisplayImageOptions options(int cornerRadius) {
			DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.goodzwicon)
					.showImageForEmptyUri(R.drawable.goodzwicon)
					.showImageOnFail(R.drawable.goodzwicon)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true);
			if (cornerRadius > 0) {
				b.displayer(new RoundedBitmapDisplayer(cornerRadius));
			}
			return b.build();
		}

		/** Loads through the app's Universal-Image-Loader (set up by the application). */
		private static void display(String url, ImageView view, DisplayImageOptions options) {
			// A missing target view is ignored. If the loader has not been set up yet, the
			// placeholder is shown and nothing is loaded.
			if (view == null) {
				return;
			}
			ImageLoader loader = ImageLoader.getInstance();
			if (loader.isInited()) {
				loader.displayImage(url, view, options);
			} else {
				view.setImageResource(R.drawable.goodzwicon);
			}
		}
	}
}
