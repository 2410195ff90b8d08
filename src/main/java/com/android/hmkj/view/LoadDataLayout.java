/*
 * Builds one state view in code (progress bar, message and reload button) and adds it as a child.
 * setStatus and the setters store a field and then call applyStatus. applyStatus either shows that
 * view and hides the other children, or hides it and shows them again. Only children that were
 * visible are hidden, and hiddenContent remembers them so showContent restores exactly those.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content and shows one of its load states over it: 10 loading, 11 content,
 * 12 empty, 13 error, 14 no network. The children given in the layout are the content; they are
 * hidden while another state shows. Without children (placed beside the content) the whole view
 * disappears in state 11. The empty, error and no-network states carry a reload button (see
 * setReloadBtnVisible) that calls the OnReloadListener with the state shown.
 */
public class LoadDataLayout extends FrameLayout {

	public interface OnReloadListener {
		void onReload(View v, int status);
	}

	private static final int LOADING = 10;
	private static final int SUCCESS = 11;
	private static final int EMPTY = 12;
	private static final int ERROR = 13;
	private static final int NO_NETWORK = 14;

	private static final String LOADING_TEXT = "加载中...";
	private static final String EMPTY_TEXT = "暂无数据";
	private static final String ERROR_TEXT = "加载失败，请稍后重试";
	private static final String NO_NETWORK_TEXT = "网络连接失败，请检查网络设置";
	private static final String RELOAD_TEXT = "重新加载";

	/**
	 * Starts in the content state, so a layout with children shows them until setStatus is called.
	 */
	private int status = SUCCESS;
	private boolean reloadBtnVisible = true;
	private String emptyText = EMPTY_TEXT;
	private OnReloadListener onReloadListener;

	private LinearLayout stateView;
	private ProgressBar progressBar;
	private TextView stateText;
	private TextView reloadBtn;
	/** Content children this view hid, to show again in state 11. */
	private final List<View> hiddenContent = new ArrayList<View>();

	public LoadDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		buildStateView(context);
	}

	private void buildStateView(Context context) {
		stateView = new LinearLayout(context);
		stateView.setOrientation(LinearLayout.VERTICAL);
		stateView.setGravity(Gravity.CENTER);
		stateView.setBackgroundColor(Color.rgb(0xf5, 0xf5, 0xf5));
		// Taps on the state screen do not reach the content under it.
		stateView.setClickable(true);

		progressBar = new ProgressBar(context);
		stateView.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));

		stateText = new TextView(context);
		stateText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		stateText.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tlp.topMargin = dp(12);
		stateView.addView(stateText, tlp);

		reloadBtn = new TextView(context);
		reloadBtn.setText(RELOAD_TEXT);
		reloadBtn.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		reloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		reloadBtn.setGravity(Gravity.CENTER);
		reloadBtn.setPadding(dp(20), dp(6), dp(20), dp(6));
		GradientDrawable border = new GradientDrawable();
		border.setCornerRadius(dp(4));
		border.setStroke(Math.max(1, dp(1)), Color.rgb(0x99, 0x99, 0x99));
		reloadBtn.setBackground(border);
		reloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onReloadListener != null) {
					// Passes the status current at the time of the click, so one listener can tell
					// a reload from the empty state apart from one after an error.
					onReloadListener.onReload(v, status);
				}
			}
		});
		LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		blp.topMargin = dp(16);
		stateView.addView(reloadBtn, blp);

		stateView.setVisibility(GONE);
		// Fills the whole frame, so it covers the content wherever the content sits.
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The state view was added before the layout's children; it goes back on top of them.
		bringChildToFront(stateView);
		// A childless layout (count 1, only the state view) goes through applyStatus even in state
		// 11, so it hides itself at once.
		if (status != SUCCESS || getChildCount() == 1) {
			applyStatus();
		}
	}

	/**
	 * 10 loading, 11 content, 12 empty, 13 error, 14 no network; any other value shows the content.
	 */
	public void setStatus(int status) {
		this.status = status;
		// Every call re-applies the whole state, so calling setStatus(10) twice is harmless:
		// children already hidden are skipped.
		applyStatus();
	}

	public void setOnReloadListener(OnReloadListener onReloadListener) {
		this.onReloadListener = onReloadListener;
	}

	/** Whether the empty, error and no-network states offer the reload button. */
	public void setReloadBtnVisible(boolean visible) {
		this.reloadBtnVisible = visible;
		// Also re-runs applyStatus, which in state 11 shows the content again and resets this
		// view's visibility.
		applyStatus();
	}

	/** Text of the empty state (default "暂无数据"). */
	public void setEmptyText(String text) {
		// Null becomes an empty text. The new text shows at once if the empty state is up,
		// otherwise on the next setStatus(12).
		this.emptyText = text == null ? "" : text;
		applyStatus();
	}

	private void applyStatus() {
		switch (status) {
			case LOADING:
				showState(true, LOADING_TEXT, false);
				break;
			case EMPTY:
				showState(false, emptyText, reloadBtnVisible);
				break;
			case ERROR:
				showState(false, ERROR_TEXT, reloadBtnVisible);
				break;
			case NO_NETWORK:
				showState(false, NO_NETWORK_TEXT, reloadBtnVisible);
				break;
			default:
				showContent();
				break;
		}
	}

	private void showState(boolean loading, String text, boolean reload) {
		// The layout itself may have been set GONE by showContent, so it is made visible before
		// the state view can show.
		setVisibility(VISIBLE);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Only visible children are recorded. A child the caller hid stays hidden after
			// showContent, and a second showState records no child twice.
			if (child != stateView && child.getVisibility() != GONE) {
				child.setVisibility(GONE);
				hiddenContent.add(child);
			}
		}
		progressBar.setVisibility(loading ? VISIBLE : GONE);
		stateText.setText(text);
		reloadBtn.setVisibility(reload ? VISIBLE : GONE);
		stateView.setVisibility(VISIBLE);
		// Brought to the front again in case children were added after inflation and now sit above
		// it.
		bringChildToFront(stateView);
	}

	private void showContent() {
		stateView.setVisibility(GONE);
		for (View child : hiddenContent) {
			// A child removed from this layout in the meantime is not made visible.
			if (child.getParent() == this) {
				child.setVisibility(VISIBLE);
			}
		}
		hiddenContent.clear();
		// Placed beside the content (no children of its own), it steps out of the way.
		setVisibility(getChildCount() > 1 ? VISIBLE : GONE);
	}

	private int dp(float v) {
		// dp rounded to pixels: 40 dp at density 1.5 is 60 px.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
