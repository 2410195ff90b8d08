/*
 * Adds grid spacing and draws one divider drawable into it for a RecyclerView laid out by a
 * GridLayoutManager. getItemOffsets reserves the space around each cell, and onDraw paints into
 * that space. Both methods branch on the manager's orientation. They use the span group index (a
 * row when vertical, a column when horizontal) and the span index to tell edge cells from inner
 * ones. The drawable and the two thicknesses, leftRight and topBottom, are set once in a
 * constructor and shared by both passes.
 */
package com.android.hmkj.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * @explain   gridview的分割线
 *
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Painted by onDraw with fresh bounds for every line. Only its size is read in getItemOffsets,
     * and only by the first constructor.
     */
    private final Drawable mDivider; // 定义绘制Item分割线的Drawable图像
    /**
     * Horizontal gap thickness in pixels: the width reserved at left and right of cells and the
     * width of vertical lines.
     */
    private int leftRight;
    private  int topBottom;

    /**
     * Takes both thicknesses from the drawable's intrinsic size, so a drawable with no intrinsic
     * size (-1) gives negative offsets.
     */
    public DividerGridItemDecoration(Drawable divider) {
        this.mDivider = divider;
        leftRight = divider.getIntrinsicWidth();
        topBottom = divider.getIntrinsicHeight();
    }

    /**
     * Uses explicit thicknesses, letting the gaps differ from the drawable's own size.
     */
    public DividerGridItemDecoration(Drawable divider,int leftRight,int topBottom) {
        this.mDivider = divider;
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The cast means this decoration may only be attached to a grid; any other layout manager
        // fails here.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        // 这里通过 manager.getSpanSizeLookup()获取到SpanIndex
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        if (mDivider == null || manager.getChildCount() == 0) return;
        // 获取列数
        int spanCount = manager.getSpanCount();
        // 获取可见子View数
        int childCount = parent.getChildCount();
        if (manager.getOrientation() == GridLayoutManager.VERTICAL) { // 纵向的绘制水平分割线
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Turns the cell's horizontal decoration back into a gap offset. With spanCount 3
                // and leftRight 30, getItemOffsets gives each cell 40 in total; 40*3/4 = 30, and
                // (30+1-30)/2 = 0.5, so the vertical line starts half a pixel right of the child.
                final float horizontalGap = ((float) (manager.getLeftDecorationWidth(child)
                        + manager.getRightDecorationWidth(child)) * spanCount / (spanCount + 1) + 1f - leftRight) / 2f;
                final float verticalGap = (manager.getBottomDecorationHeight(child) + 1 - topBottom) / 2;
                int position=parent.getChildAdapterPosition(child);
                int spanSize=lookup.getSpanSize(position);
                int index=lookup.getSpanIndex(position,manager.getSpanCount());
                // True for cells in the first row, which get no line above them.
                boolean isFirstGroup = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
                // 非首行的第一列，在上方绘制整行的分割线
                if(!isFirstGroup&&index==0)
                {
                    // The full-row line is drawn once per row, from the row's first cell, and
                    // spans the parent's width minus that cell's left offset on each side.
                    int left = manager.getLeftDecorationWidth(child);
                    int right = parent.getWidth() - manager.getLeftDecorationWidth(child);
                    // Places the line in the gap above the row: the child's top, moved up by
                    // verticalGap, minus the line's thickness.
                    int top1 = (int) (child.getTop() - verticalGap) - topBottom;
                    int bottom1 = top1 +topBottom;
                    mDivider.setBounds(left, top1, right, bottom1);
                    mDivider.draw(c);

                }
                // Only a cell that does not reach the last span gets a line on its right. A
                // full-width cell (spanSize == spanCount) never does.
                if(!(spanSize+index==spanCount))
                {
                    // 获取分割线的Rect范围
                    int left = (int) (child.getRight() + horizontalGap);
                    int right = left + leftRight;
                    int top1 = child.getTop();
                    // Lines in rows after the first extend up into the gap above, so they meet the
                    // horizontal line.
                    if(!isFirstGroup){top1=(int)(top1-verticalGap);}
                    int bottom1 = (int) (child.getBottom()+verticalGap);
                    mDivider.setBounds(left,top1,right,bottom1);
                    mDivider.draw(c);
                }
            }
        } else { // 横向的绘制垂直分割线
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // Horizontal-orientation mirror of the gap calculation: groups are columns and
                // spans stack top to bottom.
                final float horizontalGap = (manager.getRightDecorationWidth(child) + 1 - leftRight) / 2;
                final float verticalGap = ((float) (manager.getTopDecorationHeight(child)
                        + manager.getBottomDecorationHeight(child)) * spanCount / (spanCount + 1) - topBottom) / 2f;
                int position=parent.getChildAdapterPosition(child);
                int spanSize=lookup.getSpanSize(position);
                int index=lookup.getSpanIndex(position,manager.getSpanCount());
                boolean isFirstGroup = manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
                // 非首列的第一行，在左侧绘制整列的分割线
                if(!isFirstGroup&&index==0)
                {
                    int left1 = (int) (child.getLeft()-horizontalGap) - leftRight;
                    int right1 = left1 + leftRight;
                    int top1 = manager.getRightDecorationWidth(child);
                    int bottom1 = parent.getHeight() - manager.getTopDecorationHeight(child);
                    mDivider.setBounds(left1, top1, right1, bottom1);
                    mDivider.draw(c);
                }
                // A cell not ending at the last span gets a line below it, as thick as leftRight.
                if(!(spanSize+index==spanCount))
                {
                    // 获取分割线的Rect范围
                    int left1 = child.getLeft();
                    if(!isFirstGroup)
                    {left1=(int)(left1-horizontalGap);}

                    int right1 = (int) (child.getRight() + verticalGap);
                    int top1 = (int) (child.getBottom() + horizontalGap);
                    int bottom1 = top1 + leftRight;
                    mDivider.setBounds(left1,top1,right1,bottom1);
                    mDivider.draw(c);
                }
            }
        }
    }

    /**
     * 获取itemView的偏移量，作用是让子View自动为分割线留出空间
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are split per span so that every cell loses the same total width. With spanCount
        // 3 and leftRight 30, span indexes 0, 1 and 2 get left/right of 30/10, 20/20 and 10/30.
        // Each pair sums to 40, and outer edges get the full 30.
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        int position=parent.getChildAdapterPosition(view);
        int spanCount=manager.getSpanCount();
        if (manager.getOrientation()==GridLayoutManager.VERTICAL){
            // Only the first row gets top space. Every row gets bottom space, so each gap between
            // rows is exactly one topBottom.
            if (manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top=topBottom;
            }
            outRect.bottom=topBottom;
            // A full-width item gets the full gap on both sides instead of the span-based split.
            if (lp.getSpanSize()==spanCount){
                outRect.left=leftRight;
                outRect.right=leftRight;
            }else{
                outRect.left=(int)((float)(spanCount-lp.getSpanIndex())/spanCount*leftRight);
                outRect.right=(int)((float)leftRight*(spanCount+1)/spanCount-outRect.left);
            }
        }else{
            // Same split rotated for horizontal grids: the first column gets left space, and spans
            // share the top and bottom space.
            if (manager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left=leftRight;
            }
            outRect.right=leftRight;
            if (lp.getSpanSize()==spanCount){
                outRect.top=topBottom;
                outRect.bottom=topBottom;
            }else{
                outRect.top=(int)((float)(spanCount-lp.getSpanIndex())/spanCount*topBottom);
                outRect.bottom=(int)((float)topBottom*(spanCount+1)/spanCount-outRect.top);
            }
        }
    }
}
