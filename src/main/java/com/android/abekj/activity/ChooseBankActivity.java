/*
 * Builds a Bankinfo for each row of a fixed table by passing its name and code through a
 * JSONObject, tags it with the table's letter, and lists the banks with a letter header over each
 * group. A tap returns that Bankinfo as the result and finishes.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.Bankinfo;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank picker for the withdrawal account (ShopMebInfo, request 18): the banks a card can be
 * bound to, grouped by the first letter of their name; the chosen one goes back as the
 * Serializable extra "bankinfo".
 */
public class ChooseBankActivity extends BaseActivity {

	/** Letter, name, bank code; in letter order. */
	private static final String[][] BANKS = {
			{ "B", "北京银行", "BJBANK" },
			{ "G", "工商银行", "ICBC" },
			{ "G", "光大银行", "CEB" },
			{ "G", "广发银行", "GDB" },
			{ "H", "华夏银行", "HXB" },
			{ "J", "建设银行", "CCB" },
			{ "J", "交通银行", "COMM" },
			{ "M", "民生银行", "CMBC" },
			{ "N", "农业银行", "ABC" },
			{ "P", "平安银行", "SPABANK" },
			{ "P", "浦发银行", "SPDB" },
			{ "X", "兴业银行", "CIB" },
			{ "Y", "邮政储蓄银行", "PSBC" },
			{ "Z", "招商银行", "CMB" },
			{ "Z", "中国银行", "BOC" },
			{ "Z", "中信银行", "CITIC" } };

	/**
	 * Kept in BANKS order; the adapter's positions index straight into it.
	 */
	private final List<Bankinfo> banks = new ArrayList<Bankinfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bank);
		initBarUtils.setWindowImmersiveState(this);
		for (String[] b : BANKS) {
			try {
				JSONObject json = new JSONObject();
				json.put("bank_name", b[1]);
				json.put("bank_code", b[2]);
				// No logo is given; an empty img_url is stored.
				json.put("img_url", "");
				Bankinfo info = new Bankinfo(json);
				info.setSortLetters(b[0]);
				banks.add(info);
			} catch (JSONException e) {
				// A row whose JSON cannot be built is left out, and list and adapter still agree
				// on positions.
				e.printStackTrace();
			}
		}
		findViewById(R.id.choosebank_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.choosebank_list);
		listView.setAdapter(new BankAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The same object the row shows, so the caller gets both its name and its code.
				intent.putExtra("bankinfo", banks.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private class BankAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows keep the previous row's header visibility, so it is set again for
			// every position.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_choose_bank, parent, false);
			}
			Bankinfo info = banks.get(position);
			TextView letter = (TextView) view.findViewById(R.id.choosebank_letter);
			// The letter heads the first bank of each group.
			boolean first = position == 0
					|| !info.getSortLetters().equals(banks.get(position - 1).getSortLetters());
			// The header shows only where the letter changes: position 1 "G" follows "B" and
			// shows, position 2 "G" follows "G" and hides. This needs equal letters to stay
			// together in BANKS.
			letter.setVisibility(first ? View.VISIBLE : View.GONE);
			letter.setText(info.getSortLetters());
			((TextView) view.findViewById(R.id.choosebank_name)).setText(info.bankname);
			return view;
		}
	}
}
