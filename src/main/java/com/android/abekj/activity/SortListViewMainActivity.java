/*
 * Shows the phone's contacts as a searchable list and returns the number the user taps. onCreate
 * asks for the contacts permission. Only when permissionSuccess reports it granted does a worker
 * read and sort the contacts, store them in allContacts under its lock and post 4097. The
 * main-thread handler then runs filter with the current text and rebuilds shown, which both the
 * adapter and the tap listener read. Each entry is a two-element array: display name, then the
 * cleaned number.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ibeierbuy.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Contact picker: the phone's contacts sorted by name, filtered by the search box; the tapped
 * contact's number goes back as the result extra "phone" (request 17 of ChooseActivity and
 * AddUserActivtiy).
 */
public class SortListViewMainActivity extends BaseActivity {

	/**
	 * The request code passed to requestPermission and checked again in permissionSuccess.
	 */
	private static final int REQUEST_CONTACTS = 1;

	/**
	 * Each element is {name, digits-only number}; the worker replaces the list under its lock, and
	 * filter reads it under the same lock.
	 */
	private final List<String[]> allContacts = new ArrayList<String[]>();
	private final List<String[]> shown = new ArrayList<String[]>();
	private ListView listView;
	private TextView emptyView;
	private EditText edsearch;
	private ContactAdapter adapter;

	/**
	 * The handler runs on the main thread, so filter may touch the views and shown from here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4097) {
				filter(edsearch.getText().toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_list_view_main);
		findViewById(R.id.sortlist_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.sortlist_list);
		emptyView = (TextView) findViewById(R.id.sortlist_empty);
		edsearch = (EditText) findViewById(R.id.sortlist_search);
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] contact = shown.get(position);
				Intent intent = new Intent();
				// contact[1] is the cleaned number, digits only, without the 86 prefix on 13-digit
				// numbers.
				intent.putExtra("phone", contact[1]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		edsearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				filter(s.toString());
			}
		});
		// Nothing is read until permissionSuccess is called with REQUEST_CONTACTS; until then the
		// list stays empty.
		requestPermission(new String[] { Manifest.permission.READ_CONTACTS }, REQUEST_CONTACTS);
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		if (requestCode == REQUEST_CONTACTS) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<String[]> list = readContacts();
					synchronized (allContacts) {
						allContacts.clear();
						allContacts.addAll(list);
					}
					handler.sendEmptyMessage(4097);
				}
			}).start();
		}
	}

	/** Every (name, number) of the phone's contacts, sorted by name. */
	private List<String[]> readContacts() {
		List<String[]> list = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			// The phone table has one row per phone number, so a contact with two numbers appears
			// twice.
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			// A null cursor skips the loop and gives an empty list.
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				String number = cleanNumber(cursor.getString(1));
				// Rows whose number has no digits are skipped.
				if (number.length() == 0) {
					continue;
				}
				// A contact with no name shows its number as the name, so c[0] is never null and
				// filter can call contains on it.
				list.add(new String[] { name == null || name.length() == 0 ? number : name, number });
			}
		} catch (Exception e) {
			// A failed query is only logged; whatever was read before the failure is still sorted
			// and returned.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The Chinese-locale collator orders the names by that locale's rules, not by character
		// code.
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(list, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return collator.compare(a[0], b[0]);
			}
		});
		return list;
	}

	/** Digits only, without a leading +86 / 86 country code. */
	private static String cleanNumber(String number) {
		if (number == null) {
			return "";
		}
		// Every non-digit is dropped first; then a 13-digit number starting with 86 loses those
		// two digits. Example: "+86 139 0000 1111" becomes "8613900001111", which has 13 digits,
		// so the result is "13900001111". A shorter number that begins with 86 is kept as it is.
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 13 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	private void filter(String key) {
		String k = key == null ? "" : key.trim();
		shown.clear();
		synchronized (allContacts) {
			for (String[] c : allContacts) {
				// The trimmed key must appear in the name or in the digits; an empty key keeps
				// every contact.
				if (k.length() == 0 || c[0].contains(k) || c[1].contains(k)) {
					shown.add(c);
				}
			}
		}
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// The system's two-line row shows the name on top and the number below.
				view = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			String[] c = shown.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(c[0]);
			((TextView) view.findViewById(android.R.id.text2)).setText(c[1]);
			return view;
		}
	}
}
