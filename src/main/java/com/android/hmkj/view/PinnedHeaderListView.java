/*
 * The constructor registers the list itself as the ListView scroll listener, while
 * setOnScrollListener only stores an outside listener that onScroll and onScrollStateChanged call
 * first. On each scroll, onScroll finds the section of the first visible row, gets that section's
 * header view (passing the previous one back for reuse), measures and lays it out when needed, and
 * computes an upward offset from the next visible header. dispatchDraw then draws that header over
 * the rows at the top padding plus the offset.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView of a sectioned adapter (SectionedBaseAdapter) whose current section header stays
 * pinned at the top while that section's rows scroll under it; the next section's header pushes
 * it up and out. A scroll listener set from outside still gets every scroll call.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

	/** What the list needs from its adapter to pin headers. */
	public interface PinnedSectionedHeaderAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);

		int getCount();
	}

	private OnScrollListener mOnScrollListener;
	private PinnedSectionedHeaderAdapter mAdapter;
	private View mCurrentHeader;
	private int mCurrentSection = -1;
	private float mHeaderOffset;
	private boolean mShouldPin = true;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// super is needed because this class's own setOnScrollListener only stores the listener
		// and would never register the list with itself.
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter without the section interface turns pinning off: mAdapter stays null, so
		// onScroll clears the header and dispatchDraw draws none.
		mAdapter = adapter instanceof PinnedSectionedHeaderAdapter ? (PinnedSectionedHeaderAdapter) adapter : null;
		// Clearing the cached header and section makes the next scroll fetch and measure a fresh
		// header for the new adapter.
		mCurrentHeader = null;
		mCurrentSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (mAdapter == null || mAdapter.getCount() == 0 || !mShouldPin || firstVisibleItem < 0
				|| firstVisibleItem >= mAdapter.getCount()) {
			mCurrentHeader = null;
			mHeaderOffset = 0;
			invalidate();
			return;
		}
		int section = mAdapter.getSectionForPosition(firstVisibleItem);
		// The header view is reused from section to section (all headers are of one type).
		View header = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
		// The header is measured again only when it is a different view, a different section or
		// has a pending layout request, not on every scroll call.
		if (header != mCurrentHeader || section != mCurrentSection || header.isLayoutRequested()) {
			ensurePinnedHeaderLayout(header);
		}
		mCurrentHeader = header;
		mCurrentSection = section;
		mHeaderOffset = 0;
		// The next section's header, once it reaches the pinned one, pushes it up.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount && i < mAdapter.getCount(); i++) {
			if (mAdapter.isSectionHeader(i)) {
				View next = getChildAt(i - firstVisibleItem);
				if (next != null) {
					// Example: header 40 px tall, top padding 0, next header's top at 25 gives an
					// offset of −15, so the pinned header is drawn 15 px higher; with the next
					// header at 40 or lower the offset stays 0.
					float headerBottom = header.getMeasuredHeight() + getPaddingTop();
					if (next.getTop() < headerBottom) {
						mHeaderOffset = next.getTop() - headerBottom;
					}
				}
				// Only the first section header below the top row can push the pinned one, so the
				// search ends there.
				break;
			}
		}
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private void ensurePinnedHeaderLayout(View header) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		}
		// Before the first layout getWidth is 0, so the measured width is used instead; Math.max
		// keeps the spec from getting a negative size.
		int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		int heightSpec;
		// A fixed positive layout height is honoured exactly; otherwise the header takes its own
		// content height.
		if (lp != null && lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		header.measure(widthSpec, heightSpec);
		// The header is never added to the list as a child, so it is laid out by hand at the
		// origin and dispatchDraw moves the canvas to place it.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || !mShouldPin || mCurrentHeader == null) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
		// Clipping to the header's own height keeps its drawing inside its box while it is pushed
		// upward.
		canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
		mCurrentHeader.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
