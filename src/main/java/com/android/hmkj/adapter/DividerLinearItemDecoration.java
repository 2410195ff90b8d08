/*
 * Draws one divider drawable between items of a RecyclerView list, either below each item in a
 * vertical list or to the right of each item in a horizontal one. getItemOffsets reserves exactly
 * the drawable's intrinsic height or width on that side. onDraw then paints the drawable into that
 * reserved strip for each visible child. The orientation must be one of the two
 * LinearLayoutManager constants and is checked when set.
 */
package com.android.hmkj.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration
{

    /**
     * Alias of the LinearLayoutManager constant, so callers can pass either.
     */
    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private int mOrientation;
    private Drawable mDivider;


    public DividerLinearItemDecoration(int orientation, Drawable mDivider)
    {
        this.mDivider=mDivider;
        // Going through setOrientation makes the constructor reject bad values too.
        setOrientation(orientation);
    }


    public void setOrientation(int orientation)
    {
        // Any value other than the two constants throws, so onDraw only ever sees valid ones.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
        {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        if (mOrientation == VERTICAL_LIST)
        {
            drawVertical(c, parent);
        } else
        {
            drawHorizontal(c, parent);
        }

    }

    /**
     * The line spans the parent's width inside its left and right padding.
     */
    public void drawVertical(Canvas c, RecyclerView parent)
    {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Starting below the child's bottom margin puts the line in the space added by
            // getItemOffsets rather than in the margin.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * The line spans the parent's height inside its top and bottom padding, and sits right of each
     * child's right margin.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent)
    {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (mOrientation == VERTICAL_LIST)
        {
            // Every item, including the last, gets space for one divider at its bottom (or right),
            // so the list ends with a divider too.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else
        {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
