// Stand-in for the pager grid library com.gcssloop.widget (pager-layoutmanager, jcenter only, not
// served here). A RecyclerView.LayoutManager that lays items out in pages of rows x columns, filled
// row by row, the pages side by side (HORIZONTAL) or one under another (VERTICAL); every item gets
// a cell of the page size divided by the columns and rows. Scrolling moves through the pages
// (PagerGridSnapHelper settles on page boundaries); the PageListener hears the page count when it
// changes and the page index when another page settles.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PagerGridLayoutManager extends RecyclerView.LayoutManager
		implements RecyclerView.SmoothScroller.ScrollVectorProvider {

	private static final String TAG = "PagerGrid";

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	public interface PageListener {
		void onPageSizeChanged(int pageSize);

		void onPageSelect(int pageIndex);
	}

	private final int rows;
	private final int columns;
	private final int onePageSize;
	private final int orientation;

	/** Scroll offset along the paging direction, in px. */
	private int offset;
	private int pageCount = -1;
	private int pageIndex = -1;
	private PageListener pageListener;

	public PagerGridLayoutManager(int rows, int columns, int orientation) {
		this.rows = Math.max(1, rows);
		this.columns = Math.max(1, columns);
		this.onePageSize = this.rows * this.columns;
		this.orientation = orientation == VERTICAL ? VERTICAL : HORIZONTAL;
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean canScrollHorizontally() {
		return orientation == HORIZONTAL;
	}

	@Override
	public boolean canScrollVertically() {
		return orientation == VERTICAL;
	}

	/**
	 * Without an exact height, a horizontal grid is as high as rows times its first item (measured
	 * in its cell width), so it shows inside scrolling parents.
	 */
	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		if (orientation == HORIZONTAL && View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.EXACTLY
				&& state.getItemCount() > 0) {
			int width = chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), getMinimumWidth());
			int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()) / columns);
			View child = recycler.getViewForPosition(0);
			Rect insets = new Rect();
			calculateItemDecorationsForChild(child, insets);
			child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int cellHeight = child.getMeasuredHeight() + insets.top + insets.bottom;
			recycler.recycleView(child);
			int height = cellHeight * rows + getPaddingTop() + getPaddingBottom();
			if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
				height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
			}
			setMeasuredDimension(width, Math.max(height, getMinimumHeight()));
			return;
		}
		super.onMeasure(recycler, state, widthSpec, heightSpec);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (state.isPreLayout()) {
			return;
		}
		if (getItemCount() == 0) {
			removeAndRecycleAllViews(recycler);
			offset = 0;
			pageChanged(0, 0);
			return;
		}
		offset = clamp(offset);
		fill(recycler);
		pageChanged(getTotalPageCount(), currentPage());
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return orientation == HORIZONTAL ? scrollBy(dx, recycler) : 0;
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		return orientation == VERTICAL ? scrollBy(dy, recycler) : 0;
	}

	@Override
	public void onScrollStateChanged(int state) {
		if (state == RecyclerView.SCROLL_STATE_IDLE) {
			pageChanged(getTotalPageCount(), currentPage());
		}
	}

	@Override
	public PointF computeScrollVectorForPosition(int targetPosition) {
		int target = (targetPosition / onePageSize) * pageSize();
		int dir = target < offset ? -1 : target > offset ? 1 : 0;
		return orientation == HORIZONTAL ? new PointF(dir, 0) : new PointF(0, dir);
	}

	/** Distance {dx, dy} from the current offset to the start of the page holding position. */
	int[] getSnapOffset(int position) {
		int d = (position / onePageSize) * pageSize() - offset;
		return orientation == HORIZONTAL ? new int[] { d, 0 } : new int[] { 0, d };
	}

	/** The first item of the page nearest to the current offset, if laid out. */
	View findSnapView() {
		if (getChildCount() == 0) {
			return null;
		}
		View v = findViewByPosition(Math.min(currentPage() * onePageSize, getItemCount() - 1));
		return v != null ? v : getChildAt(0);
	}

	/** Page the current offset lies in (rounded down) and the remainder within it. */
	int[] getOffsetPage() {
		int p = pageSize();
		return p <= 0 ? new int[] { 0, 0 } : new int[] { offset / p, offset % p };
	}

	int getOnePageSize() {
		return onePageSize;
	}

	int getOrientation() {
		return orientation;
	}

	int getTotalPageCount() {
		int n = getItemCount();
		return n == 0 ? 0 : (n + onePageSize - 1) / onePageSize;
	}

	private int scrollBy(int d, RecyclerView.Recycler recycler) {
		int next = clamp(offset + d);
		int consumed = next - offset;
		if (consumed != 0) {
			offset = next;
			fill(recycler);
		}
		return consumed;
	}

	private int pageSize() {
		return orientation == HORIZONTAL ? usableWidth() : usableHeight();
	}

	private int usableWidth() {
		return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
	}

	private int usableHeight() {
		return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
	}

	private int clamp(int value) {
		int max = Math.max(0, (getTotalPageCount() - 1) * pageSize());
		return Math.max(0, Math.min(value, max));
	}

	private int currentPage() {
		int p = pageSize();
		return p <= 0 ? 0 : Math.round(offset / (float) p);
	}

	/** Lays out the items whose cells lie in view at the current offset and recycles the rest. */
	private void fill(RecyclerView.Recycler recycler) {
		detachAndScrapAttachedViews(recycler);
		int pageW = usableWidth();
		int pageH = usableHeight();
		int p = pageSize();
		if (p <= 0) {
			return;
		}
		int cellW = pageW / columns;
		int cellH = pageH / rows;
		int firstPage = offset / p;
		int lastPage = (offset + p - 1) / p;
		int start = firstPage * onePageSize;
		int end = Math.min(getItemCount(), (lastPage + 1) * onePageSize);
		Rect insets = new Rect();
		for (int pos = start; pos < end; pos++) {
			int page = pos / onePageSize;
			int idx = pos % onePageSize;
			int row = idx / columns;
			int col = idx % columns;
			int left;
			int top;
			if (orientation == HORIZONTAL) {
				left = getPaddingLeft() + page * pageW + col * cellW - offset;
				top = getPaddingTop() + row * cellH;
			} else {
				left = getPaddingLeft() + col * cellW;
				top = getPaddingTop() + page * pageH + row * cellH - offset;
			}
			if (left + cellW <= 0 || left >= getWidth() || top + cellH <= 0 || top >= getHeight()) {
				continue;
			}
			View child = recycler.getViewForPosition(pos);
			addView(child);
			calculateItemDecorationsForChild(child, insets);
			child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellW - insets.left - insets.right), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(Math.max(0, cellH - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
			layoutDecorated(child, left, top, left + cellW, top + cellH);
		}
		List<RecyclerView.ViewHolder> unused = new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList());
		for (RecyclerView.ViewHolder holder : unused) {
			recycler.recycleView(holder.itemView);
		}
	}

	private void pageChanged(int count, int index) {
		if (count != pageCount) {
			pageCount = count;
			if (PagerConfig.isShowLog()) {
				Log.i(TAG, "page count " + count);
			}
			if (pageListener != null) {
				pageListener.onPageSizeChanged(count);
			}
		}
		if (count > 0 && index != pageIndex) {
			pageIndex = index;
			if (PagerConfig.isShowLog()) {
				Log.i(TAG, "page " + index);
			}
			if (pageListener != null) {
				pageListener.onPageSelect(index);
			}
		}
	}
}
