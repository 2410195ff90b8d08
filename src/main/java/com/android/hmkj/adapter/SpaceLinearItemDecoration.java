/*
 * Adds space to the right and bottom of each RecyclerView item. Direction 0 also gives every item
 * top space, while direction 1 adds left space to every item and top space only to position 0.
 */
package com.android.hmkj.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceLinearItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int direction; //0 水平   1 垂直

    public SpaceLinearItemDecoration(int space, int direction) {
        this.space = space;
        this.direction = direction;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A zero space returns early. Any direction other than 0 or 1 sets only the right and
        // bottom.
        if(space==0)
            return;
        if (direction == 0) {
            outRect.top = space;
            outRect.left = 0;
        } else if (direction == 1) {
            outRect.left = space;
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }else {
                outRect.top = 0;
            }
        }
        outRect.right = space;
        outRect.bottom = space;
    }
}
