/*
 * Loads the goods collected under userid from the server into a list, opens a goods detail screen
 * when a row is tapped, and in edit mode lets rows be ticked and removed after a confirm dialog.
 * Network calls run on plain worker threads, and their results come back through handler. Its
 * message codes drive the screen: 0x1001 shows the rows in the current edit state, 0x9002 shows
 * the empty view, 0x9001 shows a toast and 0x2001 reloads after a removal. orderList, the per-row
 * ticks in hashMap and the adapter are shared between these steps, and hashMap's keys are row
 * indexes kept in step with orderList. onResume leaves edit mode and reloads each time the screen
 * is shown.
 */
package com.android.abekj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.SmartImageView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopFavActivity extends BaseActivity  {

	private Button backbtn;
	private String errorlog;
	private ListView listView;
	private List<CPinfo> orderList=new ArrayList<CPinfo>();
	private SmartRefreshLayout refreshLayout;
	private FavAdapter adapter;
	private Button ycbtn;
	private Button edit_btn;
	/**
	 * Tick state per row, keyed by row index from 0 to orderList.size()-1; showGoods refills it
	 * with false for every row, and GetNum and the remove button read it.
	 */
	private HashMap<Integer, Boolean> hashMap;
	private LoadDataLayout neterrorview;
	/**
	 * Boxed edit-mode flag. onResume sets it before any load starts, and the 0x1001 case unboxes
	 * it, so it must be set before that message is handled.
	 */
	private Boolean isedit;
	/**
	 * Runs on the main thread; every message first calls setStatus(11) on neterrorview before its
	 * case is handled.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			neterrorview.setStatus(11);
			switch (msg.what) {
			// Shows the rows. A new adapter is built so the checkbox column follows isedit, and it
			// wraps the same orderList.
			case 0x1001:
				edit_btn.setVisibility(View.VISIBLE);
				if(isedit){
					ycbtn.setVisibility(View.VISIBLE);
					edit_btn.setText("完成");
					adapter=new FavAdapter(ShopFavActivity .this, orderList,true);
				}else{
					ycbtn.setVisibility(View.GONE);
					edit_btn.setText("编辑");
					adapter=new FavAdapter(ShopFavActivity .this, orderList,false);
				}
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			// Sent after a removal succeeded: leaves edit mode and greys out the remove button
			// until a row is ticked again, then reloads.
			case 0x2001:
				isedit=false;
				ycbtn.setBackgroundResource(R.drawable.btn_false_norads);
				ycbtn.setEnabled(false);
				if(CommentUtil.isNetworkConnected(ShopFavActivity.this)){
					getStoreGoods();
				}else{
					neterrorview.setStatus(14);
				}
				
				break;
			// Empty list: both buttons are hidden, since there is nothing to edit or remove.
			case 0x9002:
				edit_btn.setVisibility(View.GONE);
				ycbtn.setVisibility(View.GONE);
				neterrorview.setStatus(12);
				neterrorview.setEmptyText("您还没有收藏哦");
				
				break;
			case 0x9001:
				// errorlog holds the last returnmsg; when it is empty the fixed failure text is
				// shown instead.
				ToastUtil.showToast(ShopFavActivity.this,Stringutil.isEmptyString(errorlog)?"获取数据失败":errorlog);
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen starts outside edit mode with the remove button off; without a
		// connection only the no-network status is set.
		isedit=false;
		ycbtn.setBackgroundResource(R.drawable.btn_false_norads);
		ycbtn.setEnabled(false);
		if(CommentUtil.isNetworkConnected(ShopFavActivity.this)){
			getStoreGoods();
		}else{
			neterrorview.setStatus(14);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_main);
		initBarUtils.setWindowImmersiveState(this);
		// Created before any data arrives so the adapter exists when showGoods calls
		// notifyDataSetChanged; it is bound to listView only when 0x1001 is handled.
		adapter=new FavAdapter(ShopFavActivity.this, orderList,false);
		initViews();
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		neterrorview=(LoadDataLayout) findViewById(R.id.neterrorview);
		ycbtn=(Button) findViewById(R.id.ycbtn);
		ycbtn.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// Opens the confirm dialog; the removal itself starts from Ontrueclik.
				ShowAlter("提示", "确认从收藏中移除", "取消", "确定", true, 0);
				
			}
		});
		edit_btn=(Button) findViewById(R.id.edit_btn);
		edit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips edit mode. With no rows nothing is redrawn, so the flag changes but the
				// buttons stay as they are.
				if(isedit){
					isedit=false;
					if (orderList!=null&&orderList.size()>0) {
						handler.sendEmptyMessage(0x1001);
					}
				}else{
					isedit=true;
					if (orderList!=null&&orderList.size()>0) {
						handler.sendEmptyMessage(0x1001);
					}
				}
			}
		});
		backbtn=(Button) findViewById(R.id.search_back_btn);
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.orderListView2);
		refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// Only pull-down refresh is used, because the whole list comes in one request.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				isedit=false;
				if(CommentUtil.isNetworkConnected(ShopFavActivity.this)){
					getStoreGoods();
				}else{
					neterrorview.setStatus(14);
				}
				// finishRefresh is called right away, while the load may still be running on its
				// thread.
				refreshLayout.finishRefresh();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the CPinfo from the adapter's list; its GoodsID and
				// p_standard_id are passed to the detail screen.
				CPinfo mCPinfo =(CPinfo) parent.getItemAtPosition(position);
				if(mCPinfo!=null){
					Intent mintent=new Intent(ShopFavActivity.this,IbeierShopGoodDeatilActivity.class);
					mintent.putExtra("goodid", mCPinfo.GoodsID);
					mintent.putExtra("goodggid", mCPinfo.p_standard_id);
					startActivity(mintent);
				}
			}
		});
		
		
	}
	private void getStoreGoods() {
		// Cleared on the calling thread before the load; it is refilled on the main thread when the
		// result arrives, so no checked state from an earlier load is kept.
		if(hashMap==null){
			hashMap=new HashMap<Integer, Boolean>();
		}else{
			hashMap.clear();
		}
		// The request runs off the main thread, and its results reach the screen only through
		// showGoods.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					List<CPinfo> searchgoods = getGoodslist();
					if(searchgoods!=null&&searchgoods.size()>0){
						// The list is replaced on the main thread; an empty answer empties it and a
						// failed request leaves the old rows in place.
						showGoods(searchgoods, 0x1001);
					}else{
						//显示数据为空的view
						showGoods(new ArrayList<CPinfo>(), 0x9002);
					}
				} catch (Exception e) {
					// Any exception, including getString finding no returncode or returnmsg, ends
					// here as the 0x9001 toast.
					showGoods(null, 0x9001);
				}
				
			}
		}).start();
		
		
	}

	private void showGoods(final List<CPinfo> goods, final int what) {
		// Posted to the main thread so orderList and hashMap change there, where the adapter reads
		// them. Every row gets an unticked entry, so three rows give keys 0, 1 and 2 all false,
		// which the index loops in GetNum and the checkbox listener rely on.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (goods != null) {
					orderList.clear();
					orderList.addAll(goods);
				}
				hashMap.clear();
				for (int i = 0; i < orderList.size(); i++) {
					hashMap.put(i, false);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The message is sent only after the data is in place, so its case sees the new
				// list.
				handler.sendEmptyMessage(what);
			}
		});
	}
	
	/**
	 * Runs on a worker thread; returncode "00" means success, and any other code gives an empty
	 * list. The unchecked entries in hashMap are filled on the main thread when the result is shown.
	 */
	public List<CPinfo> getGoodslist() throws Exception {
		List<CPinfo> orders = new ArrayList<CPinfo>();
		Map<String, String> params = new HashMap<String, String>();
		// 封装参数
		params.put("customer_id", userid);
		// The reply must contain returncode and returnmsg, because getString throws when either is
		// missing.
		JSONObject json = HttpUtil.Post("searchBFMyCollectionProductAll.do",
				params);
		String code = json.getString("returncode");
		errorlog = json.getString("returnmsg");
		if (code.equals("00")) {
			// Each element becomes a CPinfo tagged with userid, kept in the server's order.
			JSONArray array = json.optJSONArray("resData");
			for (int i = 0; i < array.length(); i++) {
				JSONObject firm = array.optJSONObject(i);
				CPinfo mCPinfo=new CPinfo(firm);
				mCPinfo.setUserid(userid);
				orders.add(mCPinfo);
			}
		}
		return orders;
	}
	/**
	 * Joins the GoodsID of every ticked row with commas, reading keys 0 up to hashMap.size()-1.
	 * With rows 0 and 2 ticked and IDs 11 and 13 the buffer is "11,13," and the trailing comma is
	 * cut to give "11,13"; with nothing ticked it returns an empty string.
	 */
	private String GetNum(){
		StringBuffer mbstr=new StringBuffer();
		if(hashMap!=null&&hashMap.size()>0){
			for(int i=0;i<hashMap.size();i++){
				if(hashMap.get(i)){
					mbstr.append(orderList.get(i).GoodsID);
					mbstr.append(",");
				}
			}
		}
		if(mbstr.length()>0){
			return mbstr.substring(0, mbstr.length()-1);
		}else{
			return "";
		}
		
	}

	/**
	 * Row adapter that keeps a reference to the list it is given, so refilling orderList and
	 * calling notifyDataSetChanged updates it; isv decides whether the row checkboxes are shown.
	 */
	class FavAdapter extends BaseAdapter{
		private List<CPinfo> mcinfos=new ArrayList<CPinfo>();
		private Context context;
		private boolean isv;
		public FavAdapter(Context context,List<CPinfo> cinfos,boolean b) {
			isv=b;
			mcinfos=cinfos;
			this.context=context;
		}

		@Override
		public int getCount() {
			return mcinfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mcinfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder=null;
			// Inflated rows keep their ViewHolder in the tag and are reused as the list scrolls.
			if(convertView==null){
				mViewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.shopfav_item, null);
				mViewHolder.goodname=(TextView) convertView.findViewById(R.id.goodname);
				mViewHolder.goodsalenum=(TextView) convertView.findViewById(R.id.goodsalenum);
				mViewHolder.goodPrice=(TextView) convertView.findViewById(R.id.goodPrice);
				mViewHolder.gooddkprice=(TextView) convertView.findViewById(R.id.gooddkprice);
				mViewHolder.goodimg=(SmartImageView) convertView.findViewById(R.id.goodimg);
				mViewHolder.checkbtn=(CheckBox) convertView.findViewById(R.id.checkbtn);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder=(ViewHolder) convertView.getTag();
			}
			CPinfo mCPinfo=mcinfos.get(position);
			
			if(isv){
				mViewHolder.checkbtn.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.checkbtn.setVisibility(View.GONE);
			}
			// The old listener is removed before setChecked, otherwise a reused row would write
			// the tick into hashMap for the position it showed before.
			mViewHolder.checkbtn.setOnCheckedChangeListener(null);
			// Before the first load finishes hashMap is empty, and the checkbox keeps whatever
			// state it had.
			if(hashMap!=null&&hashMap.size()>0){
				boolean b = hashMap.get(position);
				if(b){
					mViewHolder.checkbtn.setChecked(true);
				}else{
					mViewHolder.checkbtn.setChecked(false);
				}
			}
			mViewHolder.checkbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Stores this row's tick, then scans rows in order: the first ticked one
					// enables the remove button and stops the loop, and if none is ticked the last
					// pass leaves it disabled.
					if(isChecked){
						hashMap.put(position, true);
					}else{
						hashMap.put(position, false);
					}
					
					for(int i=0;i<hashMap.size();i++){
						if(hashMap.get(i)){
							ycbtn.setBackgroundResource(R.drawable.btn_true_norads);
							ycbtn.setEnabled(true);
							break;
						}else{
							ycbtn.setBackgroundResource(R.drawable.btn_false_norads);
							ycbtn.setEnabled(false);
						}
					}
	
					GetNum();
				}
			});
			
			mViewHolder.goodname.setText(mCPinfo.GoodsName);
			// Loads the small image into the row, with goodzwicon as the default drawable given to
			// OptionUtil.delftoption.
			SpaceApplication.imageLoader.displayImage(mCPinfo.smallimg,
					mViewHolder.goodimg, OptionUtil.delftoption(R.drawable.goodzwicon),
					OptionUtil. animateFirstListener);
			mViewHolder.goodPrice.setText("￥"+mCPinfo.GoodsMPrice);
			mViewHolder.goodsalenum.setText("人气:"+mCPinfo.sale_num);
			// The second price is GoodsMPrice minus deposit_amt in BigDecimal, so "99.00" and
			// "10.00" give "89.00" without binary rounding; both strings must be decimal numbers
			// or the constructor throws NumberFormatException.
			if(!Stringutil.isEmptyString(mCPinfo.deposit_amt)){
				mViewHolder.gooddkprice.setText("￥"+new BigDecimal(mCPinfo.GoodsMPrice).subtract(new BigDecimal(mCPinfo.deposit_amt)).toString());
			}else{
				mViewHolder.gooddkprice.setText("");
			}
				
			return convertView;
		}
		
	
		/**
		 * Holds a row's child views so findViewById runs only when the row is inflated.
		 */
		class ViewHolder{
			TextView goodname;
			TextView goodsalenum;
			TextView gooddkprice;
			TextView goodPrice;
			CheckBox checkbtn;
			SmartImageView goodimg;
		}
	}
	/**
	 * Runs the removal off the main thread; any exception, including a failed request, is reported
	 * as the 0x9001 toast.
	 */
	private void DelFavShopThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DelFavShop();
				} catch (Exception e) {
					handler.sendEmptyMessage(0x9001);
				}
				
			}
		}).start();
		
	}
	public void DelFavShop() throws Exception {
		Map<String, String> params=new HashMap<String, String>();
		params.put("customer_id", userid);
		// mc_id_infos is the comma-joined GoodsID list from GetNum, read from the ticks at the
		// moment this runs.
		params.put("mc_id_infos", GetNum());
		JSONObject json = HttpUtil.Post("delBFMyCollectionProduct.do", params);
		String code=json.getString("returncode");
		errorlog=json.getString("returnmsg");
		// On success 0x2001 reloads the list; otherwise the server's returnmsg, now in errorlog,
		// is shown.
		if(code.equals("00")){
			handler.sendEmptyMessage(0x2001);
		}else{
			handler.sendEmptyMessage(0x9001);
		}
		
	}
	/**
	 * 确定回调
	 */
	@Override
	public void Ontrueclik(int where) {
		// Called for the dialog's confirm button; after the base handling, the removal of the
		// ticked rows starts.
		super.Ontrueclik(where);
		DelFavShopThread();
		
	}
}
