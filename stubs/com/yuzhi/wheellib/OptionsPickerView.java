// Stand-in for the wheel picker com.yuzhi.wheellib.OptionsPickerView (a renamed Android-PickerView
// 3.x, not served here). A dialog with a title bar (取消 / title / 确定) over one to three linked
// android.widget.NumberPicker wheels: the second lists the options under the first's choice, the
// third those under the second's. 确定 returns the chosen indexes through the app's
// OnOptionsSelectListener; 取消 closes without an answer.
package com.yuzhi.wheellib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

import model.IPickerViewData;

public class OptionsPickerView<T> {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int options2, int options3, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String titleText = "";
		private int dividerColor = 0xFFD5D5D5;
		private int textColorCenter = 0xFF2A2A2A;
		private int contentTextSize = 18;
		private boolean outSideCancelable = true;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Builder setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
			return this;
		}

		public Builder setTextColorCenter(int textColorCenter) {
			this.textColorCenter = textColorCenter;
			return this;
		}

		/** Wheel text size in sp. */
		public Builder setContentTextSize(int contentTextSize) {
			this.contentTextSize = contentTextSize;
			return this;
		}

		public Builder setOutSideCancelable(boolean outSideCancelable) {
			this.outSideCancelable = outSideCancelable;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}

	private final Builder b;
	private final Dialog dialog;
	private final NumberPicker[] wheels = new NumberPicker[3];
	private final TextView btnSubmit;

	private List<T> items1;
	private List<List<T>> items2;
	private List<List<List<T>>> items3;

	private OptionsPickerView(Builder builder) {
		b = builder;
		Context ctx = b.context;
		// A platform Dialog carries the picker here; by default the library adds its view to the
		// activity's decor view and slides it up from the bottom.
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(b.outSideCancelable);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(ctx);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(12);
		TextView btnCancel = new TextView(ctx);
		btnCancel.setText("取消");
		btnCancel.setPadding(pad, pad, pad, pad);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView title = new TextView(ctx);
		title.setText(b.titleText);
		title.setGravity(Gravity.CENTER);
		btnSubmit = new TextView(ctx);
		btnSubmit.setText("确定");
		btnSubmit.setPadding(pad, pad, pad, pad);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnData(v);
			}
		});
		bar.addView(btnCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(btnSubmit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(ctx);
		divider.setBackgroundColor(b.dividerColor);
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));

		LinearLayout row = new LinearLayout(ctx);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 3; i++) {
			NumberPicker np = new NumberPicker(ctx);
			np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			np.setWrapSelectorWheel(false);
			// The platform NumberPicker paints every row in this one colour, whereas the library's
			// wheel uses it only for the centre row and a separate outer colour for the rest.
			np.setTextColor(b.textColorCenter);
			np.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize,
					ctx.getResources().getDisplayMetrics()));
			np.setVisibility(View.GONE);
			wheels[i] = np;
			row.addView(np, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillSecond(newVal, 0);
			}
		});
		wheels[1].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillThird(wheels[0].getValue(), newVal, 0);
			}
		});
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		Window w = dialog.getWindow();
		if (w != null) {
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setPicker(List<T> optionsItems) {
		setPicker(optionsItems, null, null);
	}

	public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
		setPicker(options1Items, options2Items, null);
	}

	public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
		items1 = options1Items;
		items2 = options2Items;
		items3 = options3Items;
		fill(wheels[0], items1, 0);
		fillSecond(0, 0);
	}

	public void show() {
		dialog.show();
	}

	private void dismiss() {
		dialog.dismiss();
	}

	private void returnData(View v) {
		int o1 = wheels[0].getVisibility() == View.VISIBLE ? wheels[0].getValue() : 0;
		int o2 = wheels[1].getVisibility() == View.VISIBLE ? wheels[1].getValue() : 0;
		int o3 = wheels[2].getVisibility() == View.VISIBLE ? wheels[2].getValue() : 0;
		dismiss();
		// The listener is skipped when the first list is null or empty, unlike the library, which
		// reports the current indexes whenever a listener is set.
		if (b.listener != null && items1 != null && !items1.isEmpty()) {
			b.listener.onOptionsSelect(o1, o2, o3, v);
		}
	}

	private void fillSecond(int o1, int o2) {
		List<T> sub = items2 != null && o1 < items2.size() ? items2.get(o1) : null;
		fill(wheels[1], items2 == null ? null : sub, o2);
		fillThird(o1, wheels[1].getVisibility() == View.VISIBLE ? wheels[1].getValue() : 0, 0);
	}

	private void fillThird(int o1, int o2, int o3) {
		List<T> sub = null;
		if (items3 != null && o1 < items3.size()) {
			List<List<T>> level = items3.get(o1);
			if (level != null && o2 < level.size()) {
				sub = level.get(o2);
			}
		}
		fill(wheels[2], items3 == null ? null : sub, o3);
	}

	/** Shows the texts of the items on the wheel at index select; a wheel with no items is hidden. */
	private void fill(NumberPicker np, List<T> items, int select) {
		if (items == null || items.isEmpty()) {
			np.setDisplayedValues(null);
			np.setMinValue(0);
			np.setMaxValue(0);
			np.setValue(0);
			np.setVisibility(items == null ? View.GONE : View.INVISIBLE);
			return;
		}
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			T item = items.get(i);
			texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
		}
		np.setDisplayedValues(null);
		np.setMinValue(0);
		np.setMaxValue(texts.length - 1);
		np.setDisplayedValues(texts);
		np.setValue(Math.min(Math.max(select, 0), texts.length - 1));
		np.setVisibility(View.VISIBLE);
	}

	private int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, b.context.getResources().getDisplayMetrics());
	}
}
