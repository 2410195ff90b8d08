/*
 * Lets the user pick a city from the server's agent-city list by typing part of its name. onCreate
 * starts one background request. getCitylist parses the reply into loaded under that list's lock
 * and posts a message; the main-thread handler then copies it into allCities and runs filter with
 * whatever text is already typed. filter rebuilds shown, which both the adapter and the item click
 * read, so shown is changed only on the main thread. A tap stores the choice in the preferences
 * and finishes with RESULT_OK.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.CityInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City search of ChooseCityActivity (request 16): the agent cities (showAgentCityInfos.do)
 * filtered by the typed name. The chosen city and district are written to the "crulocad"
 * preferences, as ChooseCityActivity does for its hot cities, and RESULT_OK closes both screens.
 */
public class SearchCityActivity extends BaseActivity {

	/**
	 * allCities is touched only on the main thread; loaded is the hand-over buffer the worker
	 * fills, and shown is the filtered subset the list displays.
	 */
	private final List<CityInfo> allCities = new ArrayList<CityInfo>();
	private final List<CityInfo> loaded = new ArrayList<CityInfo>();
	private final List<CityInfo> shown = new ArrayList<CityInfo>();
	private String errorlog;
	private EditText edsearch;
	private TextView emptyView;
	private CityAdapter adapter;

	/**
	 * The handler is created on the main thread, so its messages run there. It stops the progress
	 * dialog on both success and failure; 0x1000 means the list arrived and 0x1004 means the
	 * request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 0x1000:
				allCities.clear();
				synchronized (loaded) {
					allCities.addAll(loaded);
				}
				// Filtering with the current text keeps anything typed while the request was
				// running.
				filter(edsearch.getText().toString());
				break;
			case 0x1004:
				ToastUtil.showToast(SearchCityActivity.this,
						Stringutil.isEmptyString(errorlog) ? "数据请求异常" : errorlog);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_city);
		initBarUtils.setSystemBar(this, android.R.color.white);
		findViewById(R.id.searchcity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyView = (TextView) findViewById(R.id.searchcity_empty);
		edsearch = (EditText) findViewById(R.id.searchcity_ed);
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
		ListView listView = (ListView) findViewById(R.id.searchcity_list);
		adapter = new CityAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes shown, the same list the adapter reports, so it matches the
				// tapped row.
				CityInfo city = shown.get(position);
				// clear drops every other key in these preferences before the city and district
				// are written, so no value from an earlier choice survives.
				EDcrulocad.clear().commit();
				EDcrulocad.putString("city", city.city).commit();
				EDcrulocad.putString("district", city.district).commit();
				setResult(RESULT_OK);
				finish();
			}
		});
		// With no network, no request is made and the list stays empty; only a toast is shown.
		if (CommentUtil.isNetworkConnected(this)) {
			ShowDialog.startProgressDialog(this, "请稍后...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						getCitylist();
					} catch (Exception e) {
						e.printStackTrace();
						// Null makes the handler show the generic error instead of a stale server
						// message.
						errorlog = null;
						handler.sendEmptyMessage(0x1004);
					}
				}
			}).start();
		} else {
			ToastUtil.showToast(this, "网络连接失败，请检查网络");
		}
	}

	private void getCitylist() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", "");
		JSONObject obj = HttpUtil.Post("showAgentCityInfos.do", map);
		// The message is read before the return code is checked, so the failure path can show it.
		errorlog = obj.optString("returnmsg");
		// Only return code "00" counts as success; array items that are not JSON objects are
		// skipped.
		if ("00".equals(obj.optString("returncode"))) {
			List<CityInfo> list = new ArrayList<CityInfo>();
			JSONArray array = obj.optJSONArray("resData");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						list.add(new CityInfo(item));
					}
				}
			}
			// The worker fills loaded under its lock and the handler copies it under the same
			// lock, so the handler never sees a half-filled list.
			synchronized (loaded) {
				loaded.clear();
				loaded.addAll(list);
			}
			handler.sendEmptyMessage(0x1000);
		} else {
			handler.sendEmptyMessage(0x1004);
		}
	}

	private static String nameOf(CityInfo c) {
		// The city field is what is shown and matched; when it is empty, cname is used instead.
		return Stringutil.isEmptyString(c.city) ? c.cname : c.city;
	}

	/** Shows the cities whose name contains the typed text (all of them while it is empty). */
	private void filter(String key) {
		// The key is trimmed, so spaces alone show every city. Matching is a case-sensitive
		// substring test, and a city with no name never matches a non-empty key.
		String k = key == null ? "" : key.trim();
		shown.clear();
		for (CityInfo c : allCities) {
			String name = nameOf(c);
			if (k.length() == 0 || (name != null && name.contains(k))) {
				shown.add(c);
			}
		}
		adapter.notifyDataSetChanged();
		// The empty view shows whenever nothing matches, including when the loaded list itself is
		// empty.
		emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class CityAdapter extends BaseAdapter {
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
				// A new row is inflated only when there is no recycled one; in both cases the text
				// is set again below.
				view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			((TextView) view.findViewById(android.R.id.text1)).setText(nameOf(shown.get(position)));
			return view;
		}
	}
}
