/*
 * Runs a looping banner that turns its own pages, inside a fragment whose views are built in code.
 * setData stores copies of the page views and banner data; once the view exists, showData builds
 * one dot per real banner, sets the adapter and selects the start page. Data that arrives before
 * onCreateView is shown there. onPageSelected maps a copy's index to the real page in
 * currentPosition, and onPageScrollStateChanged jumps there when scrolling stops. Auto-turning
 * runs through runnable and the lazily made handler: each tick posts WHEEL or WHEEL_WAIT, and the
 * handler schedules the next tick.
 */
package com.android.egou.lib;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.hmkj.entity.Banimginfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping banner that turns its pages by itself, placed in a layout with
 * {@code <fragment android:name="com.android.egou.lib.CycleViewPager">}. The caller hands over the
 * page views with, for looping, a copy of the last page in front and a copy of the first at the
 * end (n banners, n + 2 views); reaching a copy jumps without animation to the page it copies, so
 * the banner runs round without end. Dots at the bottom mark the banner shown, and a tap on a page
 * tells the ImageCycleViewListener which banner it was. The views are built in code.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * position is the banner's index in the list given to setData, not the pager index.
	 */
	public interface ImageCycleViewListener {
		void onImageClick(Banimginfo info, int position, View imageView);
	}

	private static final int WHEEL = 100; // 转动
	private static final int WHEEL_WAIT = 101; // 等待

	/**
	 * Both lists are copies of the caller's: n + 2 views when looping, and the n banners.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<Banimginfo> infos = new ArrayList<Banimginfo>();
	private ImageView[] indicators;
	private FrameLayout viewPagerFragmentLayout;
	private LinearLayout indicatorLayout;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private CycleViewPagerHandler handler;
	private ImageCycleViewListener mImageCycleViewListener;

	private int time = 5000; // 默认轮播时间
	private int currentPosition = 0; // 轮播当前位置
	private boolean isScrolling = false; // 滚动框是否滚动着
	private boolean isCycle = false; // 是否循环
	private boolean isWheel = false; // 是否轮播
	private long releaseTime = 0; // 手指松开、页面不滚动时间，防止手机松开后短时间进行切换
	/**
	 * Read by indicatorParams when the view is built and when setIndicatorCenter is called.
	 */
	private boolean indicatorCenter = false;

	/**
	 * Each tick turns to the next page, unless a finger moved the banner within the last period;
	 * then it waits one more period.
	 */
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Once the activity is gone or isWheel is off, nothing is posted and the tick chain
			// ends.
			if (getActivity() != null && !getActivity().isFinishing() && isWheel) {
				long now = System.currentTimeMillis();
				// With the default 5000 ms period, a tick turns the page only if the last release
				// was more than 4500 ms ago. If a drag ended 3000 ms earlier, the page stays and
				// the next tick comes 5000 ms later.
				if (now - releaseTime > time - 500) {
					getHandler().sendEmptyMessage(WHEEL);
				} else {
					getHandler().sendEmptyMessage(WHEEL_WAIT);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		viewPagerFragmentLayout = new FrameLayout(context);
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		viewPagerFragmentLayout.addView(viewPager, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(context, 8);
		indicatorLayout.setPadding(pad, pad, pad, pad);
		viewPagerFragmentLayout.addView(indicatorLayout, indicatorParams());
		viewPager.addOnPageChangeListener(this);
		// Data set before the view existed is shown now, starting at the first banner.
		if (!imageViews.isEmpty()) {
			showData(0);
		}
		return viewPagerFragmentLayout;
	}

	/**
	 * Created on first use, so setWheel can schedule ticks before the view exists; messages are
	 * ignored while there is no pager or no page.
	 */
	private CycleViewPagerHandler getHandler() {
		if (handler == null) {
			handler = new CycleViewPagerHandler(getActivity()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (viewPager == null || imageViews.size() == 0) {
						return;
					}
					if (msg.what == WHEEL) {
						if (!isScrolling) {
							int max = imageViews.size() + 1;
							// This is the next pager index, wrapping to 0 past the end. With 3
							// banners in 5 views and currentPosition 3, it gives 4, the copy of
							// banner 0; onPageSelected then sets currentPosition to 1, and the
							// idle jump moves there.
							int position = (currentPosition + 1) % imageViews.size();
							viewPager.setCurrentItem(position, true);
							if (position == max) { // 最后一页时回到第一页
								viewPager.setCurrentItem(1, false);
							}
						}
						// removeCallbacks first keeps only one tick pending; releaseTime is reset
						// so the next gap check counts from now.
						releaseTime = System.currentTimeMillis();
						removeCallbacks(runnable);
						postDelayed(runnable, time);
					} else if (msg.what == WHEEL_WAIT) {
						// Waits one more period without turning, so a recent drag is left alone.
						removeCallbacks(runnable);
						postDelayed(runnable, time);
					}
				}
			};
		}
		return handler;
	}

	/**
	 * @param views        the page views (with the two copies when looping)
	 * @param list         the banners, one per real page
	 * @param listener     told of taps on a page
	 * @param showPosition the banner to show first
	 */
	public void setData(List<ImageView> views, List<Banimginfo> list, ImageCycleViewListener listener, int showPosition) {
		mImageCycleViewListener = listener;
		// Null lists become empty; copying keeps the caller's later changes away from the pager.
		infos = list == null ? new ArrayList<Banimginfo>() : new ArrayList<Banimginfo>(list);
		imageViews = views == null ? new ArrayList<ImageView>() : new ArrayList<ImageView>(views);
		if (viewPagerFragmentLayout != null) {
			showData(showPosition);
		}
	}

	private void showData(int showPosition) {
		// With no views, the whole banner is hidden.
		if (imageViews.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}
		viewPagerFragmentLayout.setVisibility(View.VISIBLE);
		int ivSize = imageViews.size();
		// One dot per banner: the two copies have none.
		int indicatorSize = isCycle && ivSize > 2 ? ivSize - 2 : ivSize;
		// When looping with 5 views, there are 3 dots; without looping, or with 2 or fewer views,
		// there is one dot per view.
		indicators = new ImageView[indicatorSize];
		indicatorLayout.removeAllViews();
		Context context = viewPagerFragmentLayout.getContext();
		int dot = dp(context, 7);
		for (int i = 0; i < indicatorSize; i++) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot, dot);
			lp.leftMargin = dot / 2;
			lp.rightMargin = dot / 2;
			indicatorLayout.addView(iv, lp);
			indicators[i] = iv;
		}
		// A single banner shows no dots.
		indicatorLayout.setVisibility(indicatorSize > 1 ? View.VISIBLE : View.GONE);

		adapter = new ViewPagerAdapter();
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
		if (showPosition < 0 || showPosition >= imageViews.size()) {
			showPosition = 0;
		}
		if (isCycle && ivSize > 2) {
			// When looping, the view index is the banner index plus one because of the front copy,
			// so banner 0 is view 1.
			showPosition = showPosition + 1;
		}
		currentPosition = showPosition;
		viewPager.setCurrentItem(showPosition);
		setIndicator(isCycle && ivSize > 2 ? showPosition - 1 : showPosition);
	}

	/** Marks the dot of the banner at selectedPosition. */
	private void setIndicator(int selectedPosition) {
		if (indicators == null) {
			return;
		}
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageDrawable(dotDrawable(i == selectedPosition));
		}
	}

	private static GradientDrawable dotDrawable(boolean selected) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(selected ? Color.WHITE : 0x80ffffff);
		return d;
	}

	/** Loop round the pages (needs the two copies in the views). */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public boolean isCycle() {
		return isCycle;
	}

	/** Turn the pages by themselves every setTime milliseconds (this also turns looping on). */
	public void setWheel(boolean isWheel) {
		// Turning the wheel on forces looping, so the views must include the two copies; call it
		// before setData, because showData reads isCycle.
		this.isWheel = isWheel;
		isCycle = true;
		getHandler().removeCallbacks(runnable);
		if (isWheel) {
			getHandler().postDelayed(runnable, time);
		}
	}

	/** Period of the automatic turning, in milliseconds. */
	public void setTime(int time) {
		this.time = time;
	}

	/** Puts the dots in the middle of the bottom edge (they sit at the bottom right otherwise). */
	public void setIndicatorCenter() {
		indicatorCenter = true;
		if (indicatorLayout != null) {
			indicatorLayout.setLayoutParams(indicatorParams());
		}
	}

	private FrameLayout.LayoutParams indicatorParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | (indicatorCenter ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// While a finger drags, the handler does not turn pages.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
			return;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Recording the release makes a tick that comes too soon wait.
			releaseTime = System.currentTimeMillis();
			// On a copy: jump to the page it copies.
			if (viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
		}
		// Reached when the pager settles or goes idle, so the flag clears as soon as the finger
		// lifts.
		isScrolling = false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// max is the last view index, the copy of the first banner. With 5 views, selecting 0 sets
		// currentPosition to 3 and selecting 4 sets it to 1; the dot shown is currentPosition - 1.
		int max = imageViews.size() - 1;
		int position = arg0;
		currentPosition = arg0;
		if (isCycle && imageViews.size() > 2) {
			if (arg0 == 0) {
				currentPosition = max - 1;
			} else if (arg0 == max) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the tick chain and drops pending messages, so nothing runs after the fragment is
		// gone.
		isWheel = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	private static int dp(Context context, float v) {
		// Converts dp to pixels, rounded: 7 dp at density 3 gives 21 px.
		return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final ImageView v = imageViews.get(position);
			// A view can have only one parent, so a view still attached from an earlier adapter is
			// detached first.
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mImageCycleViewListener == null || infos.isEmpty()) {
						return;
					}
					// The index comes from currentPosition, not from the adapter position, so a
					// tap on a copy reports the banner it copies.
					int index = isCycle && imageViews.size() > 2 ? currentPosition - 1 : currentPosition;
					if (index >= 0 && index < infos.size()) {
						mImageCycleViewListener.onImageClick(infos.get(index), index, v);
					}
				}
			});
			container.addView(v);
			return v;
		}
	}
}
