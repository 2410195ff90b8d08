/*
 * Fetches the reviews on a worker thread and hands them to the main thread in two steps: getPlList
 * fills loaded and count and posts 4097, then the handler copies loaded into pllist, the list the
 * adapter reads, and updates the title, the empty text and the "加载更多" footer. Every fetch asks
 * again for the first pagesize reviews and replaces the whole list, so paging works by raising
 * pagesize rather than by an offset. Failures post 36865, which keeps the current list and toasts
 * returnmsg or a generic text.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.PlInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ScreenUtils;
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
 * All reviews of a product (extras "goodid" and "goodggid"), opened from the product detail
 * screens, which show only the first two. The reviews come with the product detail
 * (getBFGPlatMcProductByPIdV2_3.do, "comment" and the total "count"); each "加载更多" asks for ten
 * more.
 */
public class GoodPlListActivity extends BaseActivity {

	private static final int PAGE = 10;

	private String goodid, goodggid;
	private String errorlog;
	/**
	 * Number of reviews asked for: 10 at first, 20 after one tap on the footer, and so on.
	 */
	private int pagesize = PAGE;
	/**
	 * Total reported by the server; the footer shows while fewer than this are loaded.
	 */
	private int count;
	private final List<PlInfo> pllist = new ArrayList<PlInfo>();
	/**
	 * Filled on the worker thread under its own lock; pllist changes only on the main thread,
	 * where the adapter reads it.
	 */
	private final List<PlInfo> loaded = new ArrayList<PlInfo>();
	private PlAdapter adapter;
	private TextView emptyView, moreView, titleView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
			case 4097:
				pllist.clear();
				synchronized (loaded) {
					pllist.addAll(loaded);
				}
				adapter.notifyDataSetChanged();
				// The larger of the two, so the title never shows fewer reviews than are listed.
				titleView.setText("商品评价(" + Math.max(count, pllist.size()) + ")");
				emptyView.setVisibility(pllist.isEmpty() ? View.VISIBLE : View.GONE);
				// For example count 25 with 20 loaded shows the footer; with all 25 loaded it
				// hides.
				moreView.setVisibility(pllist.size() < count ? View.VISIBLE : View.GONE);
				break;
			case 36865:
				// The list is left as it was; only the empty text is updated.
				emptyView.setVisibility(pllist.isEmpty() ? View.VISIBLE : View.GONE);
				ToastUtil.showToast(GoodPlListActivity.this,
						Stringutil.isEmptyString(errorlog) ? "请求异常！请刷新" : errorlog);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_pl_list);
		initBarUtils.setSystemBar(this, android.R.color.white);
		goodid = getIntent().getStringExtra("goodid");
		goodggid = getIntent().getStringExtra("goodggid");
		titleView = (TextView) findViewById(R.id.goodpl_title);
		emptyView = (TextView) findViewById(R.id.goodpl_empty);
		findViewById(R.id.goodpl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.goodpl_list);
		moreView = new TextView(this);
		moreView.setText("加载更多");
		moreView.setGravity(Gravity.CENTER);
		moreView.setPadding(0, 30, 0, 30);
		moreView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		moreView.setVisibility(View.GONE);
		moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Raised before the fetch; the next request asks for the first pagesize reviews
				// again.
				pagesize += PAGE;
				getDataThread();
			}
		});
		// Not selectable, so it never gets item clicks; it is added before setAdapter.
		listView.addFooterView(moreView, null, false);
		adapter = new PlAdapter();
		listView.setAdapter(adapter);
		getDataThread();
	}

	private void getDataThread() {
		// No network: nothing is fetched and no progress dialog opens.
		if (!CommentUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "网络连接失败，请检查网络");
			return;
		}
		ShowDialog.startProgressDialog(this, "请稍后...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getPlList();
				} catch (Exception e) {
					e.printStackTrace();
					// An exception has no server text, so the handler shows its generic toast.
					errorlog = null;
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	public void getPlList() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("p_id", goodid);
		// A missing spec id is sent as an empty string.
		map.put("p_standard_id", goodggid == null ? "" : goodggid);
		map.put("customer_id", userid);
		map.put("pagesize", pagesize + "");
		JSONObject ret = HttpUtil.Post("getBFGPlatMcProductByPIdV2_3.do", map);
		// Set before either message is posted, so the handler shows this answer's text.
		errorlog = ret.optString("returnmsg");
		if ("00".equals(ret.optString("returncode"))) {
			List<PlInfo> list = new ArrayList<PlInfo>();
			JSONArray array = ret.optJSONArray("comment");
			// A missing array or entries that are not objects are skipped, giving fewer rows
			// rather than an error.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					if (jo != null) {
						list.add(new PlInfo(jo));
					}
				}
			}
			int total;
			try {
				// A missing count reads as an empty string and fails to parse, so the loaded size
				// becomes the total and the footer hides; "25" with 10 reviews loaded leaves it
				// showing.
				total = Integer.parseInt(ret.optString("count").trim());
			} catch (NumberFormatException e) {
				total = list.size();
			}
			synchronized (loaded) {
				loaded.clear();
				loaded.addAll(list);
			}
			// Written before the message is posted, and the handler reads it after that.
			count = total;
			handler.sendEmptyMessage(4097);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	private class PlAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pllist.size();
		}

		@Override
		public Object getItem(int position) {
			return pllist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_good_pl, parent, false);
			}
			PlInfo pl = pllist.get(position);
			ImageView userimg = (ImageView) view.findViewById(R.id.goodpl_userimg);
			SpaceApplication.imageLoader.displayImage(pl.logo_img, userimg);
			// Without a nickname the masked account name is shown.
			((TextView) view.findViewById(R.id.goodpl_username)).setText(
					Stringutil.isEmptyString(pl.nickname) ? CommentUtil.hintphone(pl.uname) : pl.nickname);
			((TextView) view.findViewById(R.id.goodpl_date)).setText(CommentUtil.getYmd(pl.addtime));
			((TextView) view.findViewById(R.id.goodpl_note)).setText(pl.note);
			LinearLayout imgs = (LinearLayout) view.findViewById(R.id.goodpl_imgs);
			// A recycled row still holds the previous review's pictures, so they are removed
			// first.
			imgs.removeAllViews();
			// Pictures are 80dp squares, converted to pixels for this screen.
			int side = ScreenUtils.dip2px(GoodPlListActivity.this, 80);
			if (pl.images != null) {
				for (int c = 0; c < pl.images.length(); c++) {
					JSONObject img = pl.images.optJSONObject(c);
					// Entries without an image_url add no picture.
					if (img == null || Stringutil.isEmptyString(img.optString("image_url"))) {
						continue;
					}
					ImageView iv = new ImageView(GoodPlListActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
					lp.rightMargin = 10;
					iv.setLayoutParams(lp);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					SpaceApplication.imageLoader.displayImage(img.optString("image_url"), iv);
					imgs.addView(iv);
				}
			}
			// Hidden when no picture was added, so the row keeps no space for them.
			imgs.setVisibility(imgs.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
