/*
 * Image view that keeps a fixed width-to-height ratio when only one side is measured exactly,
 * deriving the other side from it before normal measurement runs. The ratio starts at 2.43 and can
 * be changed through setRatio.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SmartImageView extends AppCompatImageView {

    /**
     * Width divided by height; a value of 0 turns the adjustment off, because onMeasure skips both
     * branches.
     */
    private float ratio = 2.43f;

    public SmartImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight();
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec)-getPaddingLeft()-getPaddingRight();

        // Only one exact side drives the other; when both or neither are exact, the specs pass
        // through unchanged.
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode != MeasureSpec.EXACTLY) {
            if (ratio != 0) {
                // Height is the padding-reduced width divided by ratio, rounded by adding 0.5
                // before truncation: width 486 with ratio 2.43 gives 200.5, stored as 200.
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (desiredWidth / ratio + 0.5f), MeasureSpec.EXACTLY);
            }
        } else if (widthSpecMode != MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            if (ratio != 0) {
                // Width is height times ratio, rounded the same way: height 100 with ratio 2.43
                // gives about 243.5, stored as 243.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (desiredHeight * ratio + 0.5f), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置比例
     */
    public void setRatio(float ratio) {
        // This does not request a layout itself, so the new ratio applies on the next measure
        // pass.
        this.ratio = ratio;
    }

}
