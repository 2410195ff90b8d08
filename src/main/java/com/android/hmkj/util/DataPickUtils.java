/*
 * Opens a date picker tied to one EditText: the field's text seeds the dialog, and the chosen date
 * is written back as zero-padded text. The listener holds the field, so the result lands there
 * when the user confirms.
 */
package com.android.hmkj.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker for the start/end date filters: the picked date goes into the EditText as
 * "yyyy-MM-dd". The dialog opens on the date already in the field, or on today.
 */
public class DataPickUtils {

	public static void Showdialog(Activity activity, final EditText editText) {
		Calendar c = Calendar.getInstance();
		String old = editText.getText() == null ? "" : editText.getText().toString().trim();
		// Only an exact "yyyy-MM-dd" seeds the calendar, otherwise it stays on today. Calendar
		// months count from 0, so "03" becomes 2 here and onDateSet adds 1 back.
		if (old.matches("^\\d{4}-\\d{2}-\\d{2}$")) {
			c.set(Integer.parseInt(old.substring(0, 4)), Integer.parseInt(old.substring(5, 7)) - 1,
					Integer.parseInt(old.substring(8, 10)));
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// %02d pads month 5 to "05", so the text matches the pattern read above on the
				// next open.
				editText.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
}
