/*
 * Registers itself on the EditText in the constructor and reformats the text after every change.
 * format strips all spaces, reinserts them at group starts, trims to the length filter and
 * restores the cursor. The isChanging flag stops the replace inside format from triggering another
 * format through afterTextChanged.
 */
package com.android.hmkj.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the characters of an EditText with spaces while the user types: bank-card numbers in
 * fours ("6222 0212 3456 7890 123"), ID-card numbers as 6-4-4-4 ("110101 1990 0101 123X"), any
 * other text in fours. maxLength limits the text including the spaces; getTextNotSpace gives the
 * text without them.
 */
public class AddSpaceTextWatcher implements TextWatcher {

	public enum SpaceType {
		/** 每4位一个空格 */
		defaultType,
		/** 银行卡号：每4位一个空格 */
		bankCardNumberType,
		/** 身份证号：6-4-4-4 */
		IDCardNumberType
	}

	private EditText editText;
	private SpaceType spaceType = SpaceType.defaultType;
	/**
	 * True only while format rewrites the Editable, so the nested afterTextChanged returns at
	 * once.
	 */
	private boolean isChanging;

	public AddSpaceTextWatcher(EditText editText, int maxLength) {
		this.editText = editText;
		if (maxLength > 0) {
			// This LengthFilter replaces any filters set on the field before, and it counts the
			// spaces too.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
		}
		editText.addTextChangedListener(this);
	}

	/**
	 * Changing the type regroups the text already in the field.
	 */
	public void setSpaceType(SpaceType spaceType) {
		this.spaceType = spaceType == null ? SpaceType.defaultType : spaceType;
		format(editText.getText());
	}

	/** The text as typed, with the grouping spaces (and any other spaces) removed. */
	public String getTextNotSpace() {
		if (editText == null || editText.getText() == null) {
			return "";
		}
		return editText.getText().toString().replace(" ", "");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		format(s);
	}

	/**
	 * Rebuilds the grouping from the characters that are not spaces and puts the cursor back after
	 * the same number of those characters.
	 */
	private void format(Editable s) {
		if (isChanging || s == null) {
			return;
		}
		String text = s.toString();
		int cursor = editText.getSelectionEnd();
		if (cursor < 0 || cursor > text.length()) {
			cursor = text.length();
		}
		// Counting non-space characters before the cursor maps its position from the old text to
		// the new one. For example, typing "12345" with the cursor at 5 gives a count of 5; at i=4
		// the builder holds "1234 5", so the cursor lands at 6, after the space.
		int charsBeforeCursor = 0;
		for (int i = 0; i < cursor; i++) {
			if (text.charAt(i) != ' ') {
				charsBeforeCursor++;
			}
		}
		String raw = text.replace(" ", "");
		StringBuilder sb = new StringBuilder();
		// Stays 0 when the cursor was at the start, since no i+1 equals 0.
		int newCursor = 0;
		for (int i = 0; i < raw.length(); i++) {
			if (i > 0 && isGroupStart(i)) {
				sb.append(' ');
			}
			sb.append(raw.charAt(i));
			if (i + 1 == charsBeforeCursor) {
				newCursor = sb.length();
			}
		}
		String formatted = sb.toString();
		// Unchanged grouping needs no rewrite, and the cursor the user placed is left where it is.
		if (formatted.equals(text)) {
			return;
		}
		isChanging = true;
		InputFilter[] filters = s.getFilters();
		// Filters are removed during the replace so the LengthFilter cannot cut characters away
		// because of the added spaces.
		s.setFilters(new InputFilter[0]);
		s.replace(0, s.length(), formatted);
		s.setFilters(filters);
		// A length filter may have cut the text on input; the formatted text is kept whole here
		// and trimmed to the limit below.
		int max = maxLength(filters);
		if (max > 0 && s.length() > max) {
			s.delete(max, s.length());
			// A cut that ends on a group space would leave a trailing space, which is dropped:
			// limit 5 on "1234 5" gives "1234 " and then "1234".
			if (s.length() > 0 && s.charAt(s.length() - 1) == ' ') {
				s.delete(s.length() - 1, s.length());
			}
		}
		isChanging = false;
		// Math.min keeps the cursor inside text that the trim has shortened.
		editText.setSelection(Math.min(newCursor, s.length()));
	}

	/** Whether a space goes in front of the character at index i of the unspaced text. */
	private boolean isGroupStart(int i) {
		if (spaceType == SpaceType.IDCardNumberType) {
			// Indexes 6, 10 and 14 give the 6-4-4-4 grouping of an 18-character number.
			return i == 6 || i == 10 || i == 14;
		}
		return i % 4 == 0;
	}

	private static int maxLength(InputFilter[] filters) {
		if (filters != null) {
			for (InputFilter f : filters) {
				if (f instanceof InputFilter.LengthFilter) {
					return ((InputFilter.LengthFilter) f).getMax();
				}
			}
		}
		return -1;
	}
}
