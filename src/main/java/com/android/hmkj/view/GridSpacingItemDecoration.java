/*
 * Sets each cell's outer margins from its adapter position alone. The column is position modulo
 * spanCount, and the first row is every position below spanCount.
 */
package com.android.hmkj.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the cells of a grid of spanCount columns. With includeEdge the outer edges
 * get the same gap too; without it only the gaps between cells are kept.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spanCount;
	private int spacing;
	private boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	/**
	 * Each column gets a share of the gaps so that every cell keeps the same width: column c of n
	 * gets left c*s/n and right s-(c+1)*s/n without edges.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view without an adapter position (NO_POSITION, -1) gets no offsets.
		if (position < 0) {
			return;
		}
		int column = position % spanCount;
		if (includeEdge) {
			// With edges, s = 30 and n = 3, columns get left/right of 30/10, 20/20 and 10/30, each
			// totalling 40, so all cells are equally wide.
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			if (position < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else {
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			// Without edges, only rows after the first get a top gap, and no row gets a bottom
			// gap.
			if (position >= spanCount) {
				outRect.top = spacing;
			}
		}
	}
}
