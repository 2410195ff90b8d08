// Stand-in for the banner library com.youth.banner 1.x (not served here; 2.x has another API). A
// FrameLayout holding an androidx ViewPager of image views that the app's ImageLoader fills, with
// an indicator (dots, or "n/total" for NUM_INDICATOR) placed by the indicator gravity. While auto
// play is on it turns to the next page every delay ms (the last page wraps to the first), and a
// touch holds it until the finger lifts.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ViewPager viewPager;
	private LinearLayout dots;
	private TextView numIndicator;

	private int bannerStyle = BannerConfig.CIRCLE_INDICATOR;
	private int indicatorGravity = BannerConfig.CENTER;
	private int delayTime = BannerConfig.TIME;
	private boolean isAutoPlay = true;
	private ImageLoader imageLoader;
	private final List<Object> imageUrls = new ArrayList<Object>();
	private final List<ImageView> imageViews = new ArrayList<ImageView>();

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			int count = imageViews.size();
			if (count > 1 && isAutoPlay) {
				// From the last page this scrolls back across every page to the first, while the
				// library pages through extra copies of the end pages so that the loop looks
				// seamless.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
				handler.postDelayed(task, delayTime);
			}
		}
	};

	public Banner(Context context) {
		this(context, null);
	}

	public Banner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Banner attributes in the AttributeSet, such as delay time or auto play, are not read here,
	 * unlike the library, which takes them from its styleable; only the setters change them.
	 */
	public Banner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		addView(dots, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		numIndicator = new TextView(context);
		numIndicator.setTextColor(Color.WHITE);
		numIndicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		numIndicator.setBackgroundColor(0x66000000);
		numIndicator.setPadding(dp(8), dp(2), dp(8), dp(2));
		addView(numIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dots.setVisibility(GONE);
		numIndicator.setVisibility(GONE);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
	}

	public Banner setBannerStyle(int bannerStyle) {
		this.bannerStyle = bannerStyle;
		return this;
	}

	public Banner setIndicatorGravity(int indicatorGravity) {
		this.indicatorGravity = indicatorGravity;
		return this;
	}

	public Banner setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
		return this;
	}

	public Banner setDelayTime(int delayTime) {
		this.delayTime = delayTime;
		return this;
	}

	public Banner setImages(List<?> imageUrls) {
		this.imageUrls.clear();
		if (imageUrls != null) {
			this.imageUrls.addAll(imageUrls);
		}
		return this;
	}

	/** Builds the pages from the images set and starts auto play. */
	public Banner start() {
		imageViews.clear();
		Context ctx = getContext();
		for (Object path : imageUrls) {
			ImageView iv = imageLoader != null ? imageLoader.createImageView(ctx) : null;
			if (iv == null) {
				iv = new ImageView(ctx);
			}
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageLoader != null) {
				imageLoader.displayImage(ctx, path, iv);
			}
			imageViews.add(iv);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = imageViews.get(position);
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setUpIndicator();
		if (isAutoPlay) {
			startAutoPlay();
		}
		return this;
	}

	public void startAutoPlay() {
		isAutoPlay = true;
		handler.removeCallbacks(task);
		handler.postDelayed(task, delayTime);
	}

	public void stopAutoPlay() {
		// This also clears isAutoPlay, so later touches and start() no longer resume paging; the
		// library's stopAutoPlay only removes the pending task and leaves the flag set.
		isAutoPlay = false;
		handler.removeCallbacks(task);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isAutoPlay) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(task);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				handler.removeCallbacks(task);
				handler.postDelayed(task, delayTime);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(task);
		super.onDetachedFromWindow();
	}

	private void setUpIndicator() {
		int gravity = Gravity.BOTTOM | (indicatorGravity == BannerConfig.LEFT ? Gravity.LEFT
				: indicatorGravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		int margin = dp(10);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		lp.setMargins(margin, margin, margin, margin);
		dots.removeAllViews();
		dots.setVisibility(GONE);
		numIndicator.setVisibility(GONE);
		int count = imageViews.size();
		if (count <= 1 || bannerStyle == BannerConfig.NOT_INDICATOR) {
			return;
		}
		if (bannerStyle == BannerConfig.NUM_INDICATOR) {
			numIndicator.setLayoutParams(lp);
			numIndicator.setVisibility(VISIBLE);
		} else {
			int size = dp(6);
			for (int i = 0; i < count; i++) {
				View dot = new View(getContext());
				GradientDrawable d = new GradientDrawable();
				d.setShape(GradientDrawable.OVAL);
				dot.setBackground(d);
				LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(size, size);
				dlp.setMargins(size / 2, 0, size / 2, 0);
				dots.addView(dot, dlp);
			}
			dots.setLayoutParams(lp);
			dots.setVisibility(VISIBLE);
		}
		showIndicator(viewPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		int count = imageViews.size();
		numIndicator.setText((position + 1) + "/" + count);
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = (GradientDrawable) dots.getChildAt(i).getBackground();
			d.setColor(i == position ? Color.WHITE : 0x88FFFFFF);
		}
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
