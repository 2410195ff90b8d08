/*
 * Measures and places children in wrapping rows, taking spacing from one FViewGroup.LayoutParams
 * held by the group rather than from each child. onMeasure computes the total height and stores
 * the row height, which onLayout then uses to step down between rows. Layout therefore depends on
 * the measure pass that comes before it.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Lays children out left to right, wrapping to a new row when the width runs out.
public class FViewGroup extends ViewGroup {
    /**
     * Spacing for the whole group. It starts from generateDefaultLayoutParams, which gives a 60 px
     * horizontal gap and WRAP_CONTENT as the vertical value, and setLayoutParams replaces it.
     */
    private FViewGroup.LayoutParams flowParams;
    private int lineHeight;

    public FViewGroup(Context context) {
        super(context);
        flowParams = (FViewGroup.LayoutParams) this.generateDefaultLayoutParams();
    }

    public FViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        flowParams = (FViewGroup.LayoutParams) this.generateDefaultLayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);  //获得measure过程中确定的specSize
        int currentlineWidth = this.getPaddingLeft();
        int totalHeight = this.getPaddingTop();
        int maxHeight = 0;
        int count = this.getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {  // 注意视图隐藏消失特性
                child.measure(MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
                int childwidth = child.getMeasuredWidth();
                // maxHeight is the tallest child plus vertical spacing seen so far across all
                // rows, not only the current row, so every row is given that height.
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + this.flowParams.verticalSpacing);
                // Worked case with no padding, width 300, gap 60 and 100 px children: the first
                // child ends at 160 and the second at 320. The third wraps because 320 + 100 >
                // 300, giving two children per row.
                if (currentlineWidth + childwidth > sizeWidth) {
                    currentlineWidth = this.getPaddingLeft();
                    totalHeight = totalHeight + maxHeight;
                }

                currentlineWidth = currentlineWidth + childwidth + this.flowParams.horizontalSpacing;
            }
        }

        lineHeight = maxHeight;
        MeasureSpec.getMode(heightMeasureSpec);
        // The last row is not added inside the loop, so its height is added here.
        this.setMeasuredDimension(sizeWidth, Math.max(totalHeight + maxHeight, this.getSuggestedMinimumHeight()));
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return super.generateLayoutParams(attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new FViewGroup.LayoutParams(60, LayoutParams.WRAP_CONTENT);
    }

    /**
     * This is an overload, not an override of View.setLayoutParams. Only calls with an
     * FViewGroup.LayoutParams argument land here, and they change the group's spacing and trigger
     * a relayout rather than changing the group's own size parameters.
     */
    public void setLayoutParams(FViewGroup.LayoutParams fviewGrouplp) {
        this.flowParams = fviewGrouplp;
        requestLayout();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FViewGroup.LayoutParams ? true : false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = this.getChildCount();
        int rowWidth = r - l;
        int childLeft = this.getPaddingLeft();
        int childTop = this.getPaddingTop();

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                // Mirrors the wrap test in onMeasure so rows break at the same children, with rows
                // placed lineHeight apart.
                if (childLeft + childWidth > rowWidth) {
                    childLeft = this.getPaddingLeft();
                    childTop += lineHeight;
                }

                child.layout(childLeft, childTop, childLeft + childWidth, childHeight + childTop);
                childLeft = childLeft + childWidth + this.flowParams.horizontalSpacing;
            }
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        final int horizontalSpacing;
        final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            // Width and height are zero; only the two spacing values are used.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
