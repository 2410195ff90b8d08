/*
 * Searches shop goods by name and shows them in a paged grid, with a local keyword history shown
 * before the first search. The search button, history taps, sort-tab taps, pull-to-refresh and
 * load-more all lead to getDateThread, which fetches one page off the main thread through
 * getgoodList and reports back to handler by message code. handler puts the rows into cuxlist and
 * advances pageIndex. pageIndex, type and pricenum are therefore set by the UI and read on the
 * worker thread. Views must be bound in initViews before IshasHistkey or any fetch runs.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.db.InfoDao;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.ButtonUtils;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.ClearEditText;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchIbeierShopGoodActivity extends BaseActivity implements View.OnClickListener {

	private MyGridView listView;
	/**
	 * Backing list for the result grid; page 1 replaces its contents and later pages append to it.
	 */
	private List<CPinfo> cuxlist = new ArrayList<>();

	/**
	 * Next page number to request. Every new search, refresh and sort change resets it to 1; it
	 * advances only when a page returns rows.
	 */
	private int pageIndex = 1;
	private GridView histgride;
	private ImageView deletbtn;
	private InfoDao infoDao;
	private Button search_btn;
	private ClearEditText edsearch;
	private Button my_back;
	private RelativeLayout histrylay;
	private LoadDataLayout neterrorview;
	private ComAdapter<CPinfo> goodadapter;
	/**
	 * Active sort tab: 0 and 1 for the first two tabs, 2 for the price tab. getgoodList maps it to
	 * sort_type.
	 */
	private int type = 0;
	private TextView tvtype1;
	private TextView tvtype2;
	private TextView tvtype3;
	private ImageView type3img;
	/**
	 * Sets which price order the next price-tab tap picks: true gives pricenum "1", false gives
	 * "2". Tapping either other tab sets it back to true.
	 */
	private boolean priceflag = true;
	/**
	 * Price order sent while type is 2. changetype sets it before any type-2 fetch, so it is never
	 * null there.
	 */
	private String pricenum;
	private SmartRefreshLayout refreshLayout;
	private LinearLayout type3lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchibiergood_main);
		initBarUtils.setWindowImmersiveState(this);
		infoDao = new InfoDao(this);
		priceflag = true;
		initViews();
		// Runs after initViews because it uses the history views and refreshLayout bound there.
		IshasHistkey();
	}

	/**
	 * Hides the history and shows the result area before the request starts. An empty result sends
	 * 4099 after page 1 and 36865 on page 1, and any exception also sends 36865. Only 36865 makes
	 * the handler show the empty-state text.
	 */
	public void getDateThread() {
		ShowDialog.startProgressDialog(this, "请稍后");
		histgride.setVisibility(View.GONE);
		histrylay.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<CPinfo> list = getgoodList();
					if (list != null && list.size() > 0) {
						handler.obtainMessage(4098, list).sendToTarget();
					} else {
						if (pageIndex != 1)
							handler.sendEmptyMessage(4099);
						else
							handler.sendEmptyMessage(36865);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread. Every message first resets the status view to 11 and closes the
	 * progress dialog. 4099 (0x1003) matches no case, so that is all it does.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			neterrorview.setStatus(11);
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				// 0x1002 is the 4098 sent after rows arrive. On page 1 a new adapter is bound over
				// cuxlist; later pages only notify, after the rows are appended here.
				case 0x1002:
					@SuppressWarnings("unchecked")
					List<CPinfo> rows = (List<CPinfo>) msg.obj;
					if (pageIndex == 1)
						cuxlist.clear();
					cuxlist.addAll(rows);
					if (pageIndex == 1) {
						goodadapter = new ComAdapter<CPinfo>(cuxlist,
								R.layout.ibeiershophome_gooditem) {
							@Override
							public void bindView(ComAdapter.ViewHolder holder, CPinfo obj) {
								holder.setURLImageRad(R.id.goodimg, obj.smallimg);
								holder.setText(R.id.goodname, obj.GoodsName);
								holder.setText(R.id.goodPrice, "￥" + obj.GoodsMPrice);
								holder.setText(R.id.goodsalenum, "人气:" + obj.sale_num);
								// The second price is the price minus the deposit, computed with
								// BigDecimal, so "99.00" and "10.00" give "89.00". It is left
								// unset when deposit_amt is empty.
								if (!Stringutil.isEmptyString(obj.deposit_amt))
									holder.setText(R.id.gooddkprice,
											"￥" + new BigDecimal(obj.GoodsMPrice)
													.subtract(new BigDecimal(obj.deposit_amt)).toString());
							}
						};
						listView.setAdapter(goodadapter);
						goodadapter.notifyDataSetChanged();
					} else
						goodadapter.notifyDataSetChanged();
					// Advances only after rows arrive, so a load-more that found nothing asks for
					// the same page again next time.
					pageIndex++;
					break;
				case 0x9001:
					neterrorview.setStatus(12);
					neterrorview.setEmptyText("没有查询到匹配的信息，请重新检索");
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Builds the query from type, pricenum, the search text and pageIndex, at 10 rows per page.
	 * For type 2, pricenum "1" maps to sort_type 4 and anything else to 3. A returncode other than
	 * "00" yields an empty list. A missing returncode makes getString throw, which getDateThread
	 * treats as no results.
	 */
	public List<CPinfo> getgoodList() throws Exception {
		List<CPinfo> list = new ArrayList<CPinfo>();
		Map<String, String> map = new HashMap<String, String>();
		if (type == 0)
			map.put("sort_type", "1");
		if (type == 1)
			map.put("sort_type", "2");
		if (type == 2) {
			if (pricenum.equals("1"))
				map.put("sort_type", "4");
			else
				map.put("sort_type", "3");
		}
		// Sends the text untrimmed, while the search button saves the trimmed text to history.
		map.put("p_name", edsearch.getText().toString());
		map.put("pageNo", pageIndex + "");
		map.put("pagesize", "10");
		JSONObject objc = HttpUtil.Post("getBFGPlatShopByPNameV2_3.do", map);
		if (objc.getString("returncode").equals("00")) {
			JSONArray array = objc.optJSONArray("resData");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				CPinfo cp = new CPinfo(obj);
				list.add(cp);
			}
		}
		return list;
	}

	private void initViews() {
		tvtype1 = (TextView) findViewById(R.id.tvtype1);
		tvtype1.setOnClickListener(this);
		tvtype2 = (TextView) findViewById(R.id.tvtype2);
		tvtype2.setOnClickListener(this);
		tvtype3 = (TextView) findViewById(R.id.tvtype3);
		type3lay = (LinearLayout) findViewById(R.id.type3lay);
		type3lay.setOnClickListener(this);
		type3img = (ImageView) findViewById(R.id.type3img);
		histrylay = (RelativeLayout) findViewById(R.id.histrylay);
		neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
		edsearch = (ClearEditText) findViewById(R.id.edsearch);
		histgride = (GridView) findViewById(R.id.histgride);
		deletbtn = (ImageView) findViewById(R.id.deletbtn);
		search_btn = (Button) findViewById(R.id.search_btn);
		my_back = (Button) findViewById(R.id.my_back);
		my_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// An empty search box ends the refresh without a request.
				if (Stringutil.isEmptyString(edsearch.getText().toString())) {
					refreshlayout.finishRefresh();
					return;
				}
				if (CommentUtil.isNetworkConnected(SearchIbeierShopGoodActivity.this)) {
					pageIndex = 1;
					getDateThread();
				} else
					neterrorview.setStatus(14);
				// The refresh indicator closes at once; getDateThread shows its own progress
				// dialog while the request runs.
				refreshlayout.finishRefresh();
			}
		});
		// Unlike refresh, load-more neither checks for empty text nor resets pageIndex. It
		// requests the page after the last one that returned rows.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// 加载更多的后續操作
				if (CommentUtil.isNetworkConnected(SearchIbeierShopGoodActivity.this))
					getDateThread();
				else
					neterrorview.setStatus(14);
				refreshlayout.finishLoadMore();
			}
		});
		listView = (MyGridView) findViewById(R.id.goodgridv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the detail screen with the good's GoodsID and p_standard_id as extras.
				CPinfo goodinfo = (CPinfo) parent.getItemAtPosition(position);
				if (goodinfo != null) {
					Intent i = new Intent(SearchIbeierShopGoodActivity.this, IbeierShopGoodDeatilActivity.class);
					i.putExtra("goodid", goodinfo.GoodsID);
					i.putExtra("goodggid",goodinfo.p_standard_id);
					startActivity(i);
				}
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (Stringutil.isEmptyString(edsearch.getText().toString())) {
					Toast.makeText(SearchIbeierShopGoodActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				} else if (!ButtonUtils.isFastDoubleClick(R.id.search_btn)) {
					if (cuxlist != null)
						cuxlist.clear();
					String s = edsearch.getText().toString().trim();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String date = sdf.format(new Date());
					infoDao.savezjgoodword(s, date);
					pageIndex = 1;
					getDateThread();
				}
			}
		});
	}

	/**
	 * Shows stored keywords in a grid when there are any. Tapping one fills the box, moves the
	 * cursor to its end and fetches page 1 without storing the keyword again. The clear button
	 * wipes the stored and shown keywords and hides the grid. With or without history, the result
	 * area stays hidden until a fetch.
	 */
	private void IshasHistkey() {
		ArrayList<String> list = infoDao.searchzjgoodWord();
		if (list != null && list.size() > 0) {
			histgride.setVisibility(View.VISIBLE);
			final ComAdapter adapter = new ComAdapter<String>(list, R.layout.zysearchhistry_item) {
				@Override
				public void bindView(ComAdapter.ViewHolder holder, String obj) {
					holder.setText(R.id.tvhistview, obj);
				}
			};
			histgride.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			histgride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String s = (String) parent.getItemAtPosition(position);
					if (!Stringutil.isEmptyString(s)) {
						edsearch.setText(s);
						Editable etext = edsearch.getText();
						if (etext instanceof Spannable) {
							Selection.setSelection((Spannable) etext, etext.length());
						}
						pageIndex = 1;
						getDateThread();
					}
				}
			});
			deletbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					infoDao.DelezjgoodWord();
					if (adapter != null)
						adapter.clear();
					histgride.setVisibility(View.GONE);
				}
			});
		}
		neterrorview.setStatus(11);
		refreshLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvtype1:
				type = 0;
				changetype();
				break;
			case R.id.tvtype2:
				type = 1;
				changetype();
				break;
			case R.id.type3lay:
				type = 2;
				changetype();
				break;
		}
	}

	/**
	 * Highlights the chosen tab and sets the price icon. Repeated price-tab taps alternate: first
	 * "1" (sort_type 4), then "2" (sort_type 3), then "1" again. Every call fetches page 1, even
	 * when the search box is empty.
	 */
	private void changetype() {
		if (type == 0) {
			tvtype1.setTextColor(getResources().getColor(R.color.textred));
			tvtype2.setTextColor(getResources().getColor(R.color.text_color));
			tvtype3.setTextColor(getResources().getColor(R.color.text_color));
			type3img.setImageResource(R.drawable.hmkjp);
			priceflag = true;
			pricenum = "";
		} else if (type == 1) {
			tvtype1.setTextColor(getResources().getColor(R.color.text_color));
			tvtype2.setTextColor(getResources().getColor(R.color.textred));
			tvtype3.setTextColor(getResources().getColor(R.color.text_color));
			type3img.setImageResource(R.drawable.hmkjp);
			priceflag = true;
			pricenum = "";
		} else if (type == 2) {
			tvtype1.setTextColor(getResources().getColor(R.color.text_color));
			tvtype2.setTextColor(getResources().getColor(R.color.text_color));
			tvtype3.setTextColor(getResources().getColor(R.color.textred));
			if (priceflag) {
				pricenum = "1";
				type3img.setImageResource(R.drawable.hmkjp1);
				priceflag = false;
			} else {
				pricenum = "2";
				type3img.setImageResource(R.drawable.hmkjp2);
				priceflag = true;
			}
		}
		pageIndex = 1;
		getDateThread();
	}
}
