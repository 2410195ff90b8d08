/*
 * onCreateView builds the whole sheet in code: a title, a row of three equal-width options, a thin
 * divider and a cancel label inside a vertical white LinearLayout. onStart, when the dialog window
 * exists, makes that window transparent, pins it to the bottom and stretches it to full width.
 * Each option closes the sheet and then calls the result listener with its number; cancel only
 * closes it, so the listener hears nothing.
 */
package com.android.hmkj.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Share sheet at the bottom of the screen: QQ, WeChat friends, WeChat moments and cancel. A choice
 * closes the sheet and reports result 0 (QQ), 1 (WeChat session) or 2 (WeChat timeline).
 */
public class ShareDialog extends BaseFgmDialog {

	public interface SetResultListener {
		void result(int shflag);
	}

	private SetResultListener resultListener;

	public void setResultListener(SetResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// A transparent window background leaves only the white root visible instead of the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		if (dialog != null) {
			// A window feature only takes effect before the window content is set, so the title
			// bar is removed while the view is still being built.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = text("分享到", 15, Color.rgb(0x33, 0x33, 0x33));
		title.setPadding(0, dp(14), 0, dp(10));
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(requireContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(option("QQ好友", 0), weight());
		row.addView(option("微信好友", 1), weight());
		row.addView(option("微信朋友圈", 2), weight());
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View line = new View(requireContext());
		line.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		// Math.max keeps the divider at least one pixel tall even if dp(1) rounds down to 0.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
		lineLp.topMargin = dp(10);
		root.addView(line, lineLp);

		TextView cancel = text("取消", 16, Color.rgb(0x66, 0x66, 0x66));
		cancel.setPadding(0, dp(14), 0, dp(14));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private TextView option(String label, final int shflag) {
		TextView tv = text(label, 14, Color.rgb(0x33, 0x33, 0x33));
		tv.setPadding(0, dp(16), 0, dp(16));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs first, so the sheet is already closing when the listener gets the
				// choice.
				dismiss();
				if (resultListener != null) {
					resultListener.result(shflag);
				}
			}
		});
		return tv;
	}

	private TextView text(String s, int sp, int color) {
		TextView tv = new TextView(requireContext());
		tv.setText(s);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private static LinearLayout.LayoutParams weight() {
		// Width 0 with weight 1 makes the three options split the row's width equally whatever
		// their text lengths.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
	}

	private int dp(float v) {
		// Converts dp to whole pixels, rounding to the nearest; e.g. 14 dp at density 2.75 gives
		// 38.5 + 0.5 = 39 px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
