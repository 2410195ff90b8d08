/*
 * content holds the text, and tv_content is the label showing it, existing only between
 * onCreateView and onDestroyView. setContent always stores the text and also updates the label
 * when there is one, while onCreateView copies the stored text into each new label, so the text
 * survives a rebuilt view. onStart centres the window at 80% of the screen width with a
 * transparent background, so the rounded white root shows its corners.
 */
package com.android.hmkj.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Centred tip dialog showing a text (the points rules sent by the server) with a "知道了" button
 * that closes it. setContent may be called before or while the dialog shows.
 */
public class ShowTipDialog extends BaseFgmDialog {

	private String content = "";
	private TextView tv_content;

	public void setContent(String content) {
		// A null argument is stored as an empty string, so the label is never given null.
		this.content = content == null ? "" : content;
		if (tv_content != null) {
			tv_content.setText(this.content);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setGravity(Gravity.CENTER);
			// For example, a 1080 px wide screen gives an 864 px wide window; its height wraps the
			// content.
			int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
			window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(8));
		root.setBackground(bg);
		root.setPadding(dp(20), dp(16), dp(20), dp(8));

		TextView title = new TextView(requireContext());
		title.setText("温馨提示");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The text sits in a ScrollView so text longer than the room left between title and button
		// can still be scrolled.
		ScrollView scroll = new ScrollView(requireContext());
		tv_content = new TextView(requireContext());
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_content.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		// Adds 4 dp between lines while keeping the normal line-height multiplier of 1.
		tv_content.setLineSpacing(dp(4), 1f);
		tv_content.setText(content);
		scroll.addView(tv_content);
		LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		slp.topMargin = dp(12);
		root.addView(scroll, slp);

		TextView ok = new TextView(requireContext());
		ok.setText("知道了");
		ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ok.setTextColor(Color.rgb(0xfe, 0x4c, 0x4a));
		ok.setGravity(Gravity.CENTER);
		ok.setPadding(0, dp(12), 0, dp(12));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		olp.topMargin = dp(8);
		root.addView(ok, olp);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference with the view keeps setContent from writing into a detached label
		// and lets the old view be freed.
		tv_content = null;
	}

	private int dp(float v) {
		// Converts dp to whole pixels, rounding to the nearest; e.g. 20 dp at density 1.5 gives 30
		// px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
