// Stand-in for the pager grid library com.gcssloop.widget (pager-layoutmanager, jcenter only, not
// served here): a SnapHelper for PagerGridLayoutManager that settles on page boundaries: after a
// drag on the nearest page, after a fling on the next page in the fling's direction.
package com.gcssloop.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class PagerGridSnapHelper extends SnapHelper {

	public PagerGridSnapHelper() {
	}

	@Override
	public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
		if (layoutManager instanceof PagerGridLayoutManager) {
			PagerGridLayoutManager lm = (PagerGridLayoutManager) layoutManager;
			return lm.getSnapOffset(lm.getPosition(targetView));
		}
		return new int[] { 0, 0 };
	}

	@Override
	public View findSnapView(RecyclerView.LayoutManager layoutManager) {
		if (layoutManager instanceof PagerGridLayoutManager) {
			return ((PagerGridLayoutManager) layoutManager).findSnapView();
		}
		return null;
	}

	@Override
	public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
		if (!(layoutManager instanceof PagerGridLayoutManager)) {
			return RecyclerView.NO_POSITION;
		}
		PagerGridLayoutManager lm = (PagerGridLayoutManager) layoutManager;
		int pages = lm.getTotalPageCount();
		if (pages == 0) {
			return RecyclerView.NO_POSITION;
		}
		int velocity = lm.getOrientation() == PagerGridLayoutManager.HORIZONTAL ? velocityX : velocityY;
		int[] at = lm.getOffsetPage();
		int page;
		if (velocity > 0) {
			page = at[0] + 1;
		} else if (velocity < 0) {
			page = at[1] == 0 ? at[0] - 1 : at[0];
		} else {
			return RecyclerView.NO_POSITION;
		}
		page = Math.max(0, Math.min(page, pages - 1));
		return Math.min(page * lm.getOnePageSize(), lm.getItemCount() - 1);
	}
}
