/*
 * Shows a paged list of the current user's deposit-money transactions, fetched from the server ten
 * rows at a time. onCreate wires the help, back, pull-to-refresh and load-more controls and starts
 * the first fetch. getjfen runs getJifenList on a worker thread and posts the result to handler,
 * which runs on the main thread, adds the rows to Addinfos and advances currentPageIndex.
 * currentPageIndex and mFlag are shared by the listeners, the worker thread and the handler, so
 * getJifenList requests whatever page is current when the thread runs. Myadapter renders each row
 * through a ViewHolder.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.Addinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**   
 * 流水列表
 */

public class AcountListActivity extends BaseActivity {

	private ImageButton jfen_back;
	private ListView listView;
	private TextView helpbtn;
	private LoadDataLayout neterrorview;
	private SmartRefreshLayout refreshLayout;
	private Myadapter myadapter;
	/**
	 * True from the moment a fetch starts until handler receives any message; onLoadMore checks it
	 * to ignore load-more requests while a fetch is in flight.
	 */
	boolean mFlag=false;
	/**
	 * One-based page number sent as pageNo. It only advances after a non-empty page arrives, so a
	 * failed or empty fetch asks for the same page next time.
	 */
	private int currentPageIndex = 1;

	/**
	 * Backing list shared by reference with every Myadapter created here; handler changes it on
	 * the main thread and the adapter reads it directly.
	 */
	private List<Addinfo> Addinfos = new ArrayList<Addinfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acount_main);
		initBarUtils.setWindowImmersiveState(this);
        onResume();
        // This adapter is not attached to listView; the first successful page replaces it with a
        // new one that is.
        myadapter=new Myadapter(Addinfos);
        helpbtn=(TextView) findViewById(R.id.helpbtn);
        helpbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AcountListActivity.this,X5WebAct.class);
				intent.putExtra("titlename","帮助");
				intent.putExtra("linkurl", "https://api.shop.example/hmgf/deposit_help.html");
				startActivity(intent);
			}
		});
		neterrorview=(LoadDataLayout) findViewById(R.id.neterrorview);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (CommentUtil.isNetworkConnected(AcountListActivity.this)) {
					// Resetting to page 1 makes handler clear the old rows before adding the fresh
					// ones. The refresh indicator is closed right away, not when the data arrives.
					currentPageIndex=1;
					getjfen();
				}else {
					neterrorview.setStatus(14);
				}
				refreshlayout.finishRefresh();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Skips the request while an earlier fetch is still pending, so two threads never
				// ask for the same page at once.
				if (mFlag) {
					refreshlayout.finishLoadMore();
					return;
				}
				if (CommentUtil.isNetworkConnected(AcountListActivity.this)) {
					getjfen();
				}else {
					neterrorview.setStatus(14);
				}
				refreshlayout.finishLoadMore();
			}
		});
		listView=(ListView) findViewById(R.id.acountlist);
		jfen_back=(ImageButton) findViewById(R.id.backbtn);
		jfen_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AcountListActivity.this.finish();
			}
		});

		if (CommentUtil.isNetworkConnected(this)) {
			currentPageIndex=1;
			getjfen();
		}else {
			neterrorview.setStatus(14);
		}

	}

	private void getjfen(){
		// Set before the thread starts, so a load-more gesture made in the meantime is ignored.
		mFlag=true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Addinfo> listaddinfo=getJifenList();
					// Example: page 1 with no rows sends 0x1003, which handler shows as status 12;
					// page 3 with no rows sends 0x1005, which has no case in handler, so it only
					// clears mFlag and sets status 11.
					if (listaddinfo!=null&&listaddinfo.size()>0) {
						handler.obtainMessage(0x1000, listaddinfo).sendToTarget();
					}else {
						if (currentPageIndex!=1) {
							handler.sendEmptyMessage(0x1005);
						}else {
							handler.sendEmptyMessage(0x1003);
						}

					}
				} catch (Exception e) {
					// Any exception from the request or the JSON parsing ends in the same message
					// as an empty first page.
					handler.sendEmptyMessage(0x1003);
				}
			}
		}).start();
	}

	@SuppressWarnings("rawtypes")
	public List<Addinfo> getJifenList() throws Exception {

		HashMap params = new HashMap();
		List<Addinfo> addrlist = new ArrayList<Addinfo>();
		params.put("customer_id",userid);
		params.put("pageNo",currentPageIndex+"");
		params.put("pagesize","10");
		JSONObject jsonobj=HttpUtil.Post("showBFGPlatformCustomerDepositMoneyXlsV2.do", params);
		// getString throws if returncode is missing, which getjfen turns into 0x1003. A code other
		// than "00" returns an empty list rather than throwing.
		String re = jsonobj.getString("returncode");
		if (re.equals("00")) {
			JSONArray dataArray = jsonobj.optJSONArray("resData");
			// Each element of resData becomes one Addinfo through its JSONObject constructor, kept
			// in server order.
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject json = dataArray.optJSONObject(i);
				Addinfo oiladdress = new Addinfo(json);
				addrlist.add(oiladdress);
			}
		}
		return addrlist;
	}

	/**
	 * Created on the main thread while the activity is built, so handleMessage runs there and can
	 * touch views and Addinfos without locking.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, success or failure, releases the load-more guard and sets the status
			// view to 11 before the specific case runs.
			mFlag=false;
			neterrorview.setStatus(11);
			switch (msg.what) {
				case 0x1000:
					List<Addinfo> listaddinfo = (List<Addinfo>) msg.obj;
					// On page 1 the old rows are dropped, so a refresh replaces the list instead
					// of appending to it.
					if (currentPageIndex==1) {
						Addinfos.clear();
					}
					Addinfos.addAll(listaddinfo);
					// Page 1 builds and attaches a fresh adapter; later pages only notify the
					// existing one, which already holds Addinfos.
					if (currentPageIndex==1){
						myadapter=new Myadapter(Addinfos);
						listView.setAdapter(myadapter);
						myadapter.notifyDataSetChanged();
					}else {
						myadapter.notifyDataSetChanged();
					}
					// Example: once page 1 loads, currentPageIndex becomes 2, so the next
					// load-more sends pageNo=2.
					currentPageIndex++;

					break;
				case 0x1003:
					neterrorview.setStatus(12);
					break;
			}

		}
	};

	class Myadapter extends BaseAdapter {

		private List<Addinfo> infoList = new ArrayList<Addinfo>();

		public Myadapter(List<Addinfo> infoList) {
			// The constructor discards the initial empty list and keeps the caller's list by
			// reference.
			this.infoList = infoList;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// When the ListView recycles a row, convertView and its tagged ViewHolder are reused;
			// acount_item is inflated only for new rows.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AcountListActivity.this).inflate(R.layout.acount_item,
						null);
				holder.acountdes = (TextView) convertView.findViewById(R.id.acountdes);
				holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
				holder.acountbanl = (TextView) convertView.findViewById(R.id.acountbanl);
				holder.tvchange = (TextView) convertView.findViewById(R.id.tvchange);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Addinfo addinfo = infoList.get(position);
			// trade_way "3" and "7" show settle_money with a minus sign; "1", "2", "4", "5" and
			// "6" show clear_money with a plus sign. Example: trade_way "3" with settle_money "20"
			// shows "-20".
			if (addinfo.trade_way.equals("1")){
				holder.tvchange.setText("+"+addinfo.clear_money);

			}else if (addinfo.trade_way.equals("2")){
				holder.tvchange.setText("+"+addinfo.clear_money);

			}else if (addinfo.trade_way.equals("3")){
				holder.tvchange.setText("-"+addinfo.settle_money);

			}else if (addinfo.trade_way.equals("4")){
				holder.tvchange.setText("+"+addinfo.clear_money);

			}else if (addinfo.trade_way.equals("5")){
				holder.tvchange.setText("+"+addinfo.clear_money);

			}else if (addinfo.trade_way.equals("6")){
				holder.tvchange.setText("+"+addinfo.clear_money);

			}else if (addinfo.trade_way.equals("7")){
				holder.tvchange.setText("-"+addinfo.settle_money);
			}
			holder.acountdes.setText(addinfo.retention);
			holder.tvtime.setText(addinfo.operate_time);
			holder.acountbanl.setText("消费抵用金余额:"+addinfo.tvbalance);
			return convertView;
		}
	}

	/**
	 * Holds the four TextViews of one row, so getView looks them up only once per inflated view.
	 */
	class ViewHolder {
		TextView acountdes;
		TextView acountbanl;
		TextView tvchange;
		TextView tvtime;

	}
}
