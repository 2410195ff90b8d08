/*
 * The Builder collects the settings and build fixes them in an immutable tool. Each of the tool's
 * two methods puts a fresh layout manager and a matching spacing decoration on the same
 * RecyclerView. Calling them again, or switching from one to the other, still leaves a single
 * spacing decoration.
 */
package com.android.hmkj.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets a RecyclerView's layout manager and item spacing in one go:
 * new Builder(context, recyclerView).orientation(..).size(..).space(..).canScroll(..).build(),
 * then linearLayoutMgr() for a list or gridLayoutMgr() for a grid of size columns. With
 * canScroll(false) the list does not scroll by itself (it scrolls with the page around it).
 * space is in pixels; the spacing replaces any this tool set on the view before.
 */
public class LayoutManagerTool {

	private final Context context;
	private final RecyclerView recyclerView;
	private final boolean canScroll;
	private final int space;
	private final int size;
	private final int orientation;

	private LayoutManagerTool(Builder builder) {
		this.context = builder.context;
		this.recyclerView = builder.recyclerView;
		this.canScroll = builder.canScroll;
		this.space = builder.space;
		this.size = builder.size;
		this.orientation = builder.orientation;
	}

	public void linearLayoutMgr() {
		// reverseLayout is false, so items run from the top or from the start.
		LinearLayoutManager manager = new LinearLayoutManager(context, orientation, false) {
			@Override
			public boolean canScrollVertically() {
				// The flag is combined with the default by AND, so switching scrolling off can
				// never make a vertical list scroll sideways, or the reverse. With canScroll true
				// the manager behaves as usual.
				return canScroll && super.canScrollVertically();
			}

			@Override
			public boolean canScrollHorizontally() {
				return canScroll && super.canScrollHorizontally();
			}
		};
		recyclerView.setLayoutManager(manager);
		removeSpacing();
		if (space > 0) {
			// SpaceLinearItemDecoration takes 0 for horizontal and 1 for vertical, as
			// LinearLayoutManager does.
			recyclerView.addItemDecoration(new SpaceLinearItemDecoration(space, orientation));
		}
	}

	public void gridLayoutMgr() {
		// The builder keeps size at 1 or more, so the grid has at least one column or row.
		GridLayoutManager manager = new GridLayoutManager(context, size, orientation, false) {
			@Override
			public boolean canScrollVertically() {
				return canScroll && super.canScrollVertically();
			}

			@Override
			public boolean canScrollHorizontally() {
				return canScroll && super.canScrollHorizontally();
			}
		};
		recyclerView.setLayoutManager(manager);
		removeSpacing();
		if (space > 0) {
			recyclerView.addItemDecoration(new SpaceGridItemDecoration(space, size, orientation));
		}
	}

	/** Drops the spacing an earlier call put on the same view, so it is not added twice. */
	private void removeSpacing() {
		// The loop runs backwards because removing a decoration shifts the indices of those after
		// it. Only this tool's two spacing types are removed; other decorations stay.
		for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
			RecyclerView.ItemDecoration d = recyclerView.getItemDecorationAt(i);
			if (d instanceof SpaceLinearItemDecoration || d instanceof SpaceGridItemDecoration) {
				recyclerView.removeItemDecorationAt(i);
			}
		}
	}

	public static class Builder {
		private final Context context;
		private final RecyclerView recyclerView;
		/**
		 * The defaults are scrolling on, no spacing, one column and vertical.
		 */
		private boolean canScroll = true;
		private int space = 0;
		private int size = 1;
		private int orientation = RecyclerView.VERTICAL;

		public Builder(Context context, RecyclerView recyclerView) {
			this.context = context;
			this.recyclerView = recyclerView;
		}

		public Builder canScroll(boolean canScroll) {
			this.canScroll = canScroll;
			return this;
		}

		/** Gap between items, in pixels. */
		public Builder space(int space) {
			this.space = space;
			return this;
		}

		/** Number of columns (rows for a horizontal grid). */
		public Builder size(int size) {
			// Zero or a negative number becomes 1, because GridLayoutManager needs at least one
			// span.
			this.size = Math.max(1, size);
			return this;
		}

		/** RecyclerView.VERTICAL (default) or HORIZONTAL. */
		public Builder orientation(int orientation) {
			this.orientation = orientation;
			return this;
		}

		public LayoutManagerTool build() {
			return new LayoutManagerTool(this);
		}
	}
}
