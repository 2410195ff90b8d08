// Stand-in for the step view library com.baoyachi.stepview (JitPack only, not served here): a
// vertical list of steps, each row an indicator (icon with the connecting line above and below)
// beside the step's text. Steps before the completing position are completed (complete icon,
// completed line and text colours), the step at it is the current one (attention icon), later ones
// are pending (default icon, uncompleted colours). reverseDraw(true) lists the steps from last to
// first. Every setter returns the view and redraws the list.
package com.baoyachi.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class VerticalStepView extends LinearLayout {

	private final List<String> texts = new ArrayList<String>();
	private int complectingPosition;
	private boolean reverse = true;
	private float linePaddingProportion = 0.85f;
	private int completedLineColor = Color.WHITE;
	private int unCompletedLineColor = 0xFFCCCCCC;
	private int complectedTextColor = Color.WHITE;
	private int unComplectedTextColor = 0xFFCCCCCC;
	private Drawable completeIcon;
	private Drawable defaultIcon;
	private Drawable attentionIcon;
	private static final int TEXT_SIZE_SP = 14;

	public VerticalStepView(Context context) {
		this(context, null);
	}

	public VerticalStepView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalStepView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOrientation(VERTICAL);
	}

	/** Number of completed steps; the step at this index is the current one. */
	public VerticalStepView setStepsViewIndicatorComplectingPosition(int complectingPosition) {
		this.complectingPosition = complectingPosition;
		rebuild();
		return this;
	}

	public VerticalStepView reverseDraw(boolean isReverseDraw) {
		this.reverse = isReverseDraw;
		rebuild();
		return this;
	}

	public VerticalStepView setStepViewTexts(List<String> texts) {
		this.texts.clear();
		if (texts != null) {
			this.texts.addAll(texts);
		}
		rebuild();
		return this;
	}

	/** Minimum row height as a multiple of the icon size, beyond the icon itself. */
	public VerticalStepView setLinePaddingProportion(float linePaddingProportion) {
		this.linePaddingProportion = linePaddingProportion;
		rebuild();
		return this;
	}

	public VerticalStepView setStepsViewIndicatorCompletedLineColor(int color) {
		this.completedLineColor = color;
		rebuild();
		return this;
	}

	public VerticalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
		this.unCompletedLineColor = color;
		rebuild();
		return this;
	}

	public VerticalStepView setStepViewComplectedTextColor(int color) {
		this.complectedTextColor = color;
		rebuild();
		return this;
	}

	public VerticalStepView setStepViewUnComplectedTextColor(int color) {
		this.unComplectedTextColor = color;
		rebuild();
		return this;
	}

	public VerticalStepView setStepsViewIndicatorCompleteIcon(Drawable icon) {
		this.completeIcon = icon;
		rebuild();
		return this;
	}

	public VerticalStepView setStepsViewIndicatorDefaultIcon(Drawable icon) {
		this.defaultIcon = icon;
		rebuild();
		return this;
	}

	public VerticalStepView setStepsViewIndicatorAttentionIcon(Drawable icon) {
		this.attentionIcon = icon;
		rebuild();
		return this;
	}

	private void rebuild() {
		removeAllViews();
		int n = texts.size();
		int iconSize = dp(18);
		int minRow = (int) (iconSize * (1f + Math.max(0f, linePaddingProportion)));
		for (int row = 0; row < n; row++) {
			int step = reverse ? n - 1 - row : row;
			boolean done = step < complectingPosition;
			boolean current = step == complectingPosition;
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(HORIZONTAL);
			line.setMinimumHeight(minRow);

			Indicator ind = new Indicator(getContext(), iconSize,
					done ? completeIcon : current ? attentionIcon : defaultIcon,
					row > 0, row < n - 1,
					lineColor(reverse ? step + 1 : step - 1, step), lineColor(step, reverse ? step - 1 : step + 1));
			line.addView(ind, new LayoutParams(iconSize + dp(16), ViewGroup.LayoutParams.MATCH_PARENT));

			TextView tv = new TextView(getContext());
			tv.setText(texts.get(step));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
			tv.setTextColor(done || current ? complectedTextColor : unComplectedTextColor);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(0, dp(4), dp(8), dp(12));
			line.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/** A line joining steps a and b is completed when both are completed or current. */
	private int lineColor(int a, int b) {
		return Math.max(a, b) <= complectingPosition ? completedLineColor : unCompletedLineColor;
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	/** One row's indicator: the line from the row above, the icon, the line to the row below. */
	private static final class Indicator extends View {
		private final int iconSize;
		private final Drawable icon;
		private final boolean lineAbove;
		private final boolean lineBelow;
		private final int colorAbove;
		private final int colorBelow;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Indicator(Context context, int iconSize, Drawable icon, boolean lineAbove, boolean lineBelow, int colorAbove, int colorBelow) {
			super(context);
			this.iconSize = iconSize;
			this.icon = icon == null ? null : icon.getConstantState() != null ? icon.getConstantState().newDrawable().mutate() : icon;
			this.lineAbove = lineAbove;
			this.lineBelow = lineBelow;
			this.colorAbove = colorAbove;
			this.colorBelow = colorBelow;
			paint.setStrokeWidth(Math.max(1f, iconSize / 9f));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			int top = iconSize / 4;
			if (lineAbove) {
				paint.setColor(colorAbove);
				canvas.drawLine(cx, 0, cx, top, paint);
			}
			if (lineBelow) {
				paint.setColor(colorBelow);
				canvas.drawLine(cx, top + iconSize, cx, getHeight(), paint);
			}
			int left = (int) (cx - iconSize / 2f);
			if (icon != null) {
				icon.setBounds(left, top, left + iconSize, top + iconSize);
				icon.draw(canvas);
			} else {
				// With no icon set, this stub draws a dot in the line colour, unlike the library,
				// which falls back to step icons of its own.
				paint.setColor(lineBelow ? colorBelow : colorAbove);
				canvas.drawCircle(cx, top + iconSize / 2f, iconSize / 3f, paint);
			}
		}
	}
}
