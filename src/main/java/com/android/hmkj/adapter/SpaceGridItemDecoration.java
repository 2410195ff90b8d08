/*
 * Adds spacing around RecyclerView grid items. Every item gets space on its right and bottom. With
 * direction 1, items in the first row (positions below spanNum) also get it on top; for example,
 * with spanNum 3 these are positions 0 to 2.
 */
package com.android.hmkj.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int spanNum;
    private int direction; //0 水平   1 垂直

    public SpaceGridItemDecoration(int space, int spanNum, int direction) {
        this.space = space;
        this.spanNum = spanNum;
        this.direction = direction;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A zero space returns early and leaves outRect as it was passed in.
        if(space==0)
            return;
        if (direction == 1) {
            if (parent.getChildLayoutPosition(view) < spanNum) {
                outRect.top = space;
            }else {
                outRect.top = 0;
            }
            outRect.left = 0;
        } else {
            outRect.left = 0;
            outRect.top = 0;
        }
        outRect.right = space;
        outRect.bottom = space;
    }
}
