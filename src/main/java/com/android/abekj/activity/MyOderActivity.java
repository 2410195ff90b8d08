/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more. The user picks an
 * order type with tv5–tv7 and, for the first two types, a status tab with tv1–tv4; a search popup
 * adds a text filter and a time range. Each reload sets pageIndex to 1 and calls getDateThread,
 * which fetches on a worker thread through getOrderList and posts the rows to the handler. The
 * handler appends them to orderList on the main thread and advances pageIndex. ordertype and
 * trade_way pick the endpoint and the send_status parameter, and the row binder reads ordertype to
 * choose the status labels.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.Order;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ScreenUtils;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOderActivity extends BaseActivity implements View.OnClickListener {
	
	private Button merchant_back_btn;
	private ImageView cursor;
	/**
	 * Width in pixels of the cursor bitmap, set by InitImageView and combined with offset in
	 * textchange to get the step per tab.
	 */
	private int bmpW;
	
	private LoadDataLayout neterrorview;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Next page number to request. Reloads reset it to 1, and only the handler advances it, after
	 * a page is accepted, so a load-more after a failed page asks for the same page again.
	 */
	private int pageIndex=1;
	/**
	 * Generation of the current load. getDateThread increments it for each first-page request and
	 * stamps it on the reply, and the handler drops replies carrying another value.
	 */
	private int loadSeq=0;
	
	private TextView oderlay1,oderlay2,oderlay3,oderlay4;
	/**
	 * Rows backing the list adapter; only the handler changes it, on the main thread.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private ComAdapter<Order> adapter; 
	
	private ListView listView;
	private ImageView searchbtn;
	private EditText ed_input;
	private PopupWindow popupWindow;
	private ComAdapter<String> adapter2; 
	
	private LinearLayout tablay;
	private TextView oderlay5,oderlay6,oderlay7;
	/**
	 * Left margin of the cursor inside one tab cell, computed by InitImageView.
	 */
	private int offset = 0;
	/**
	 * Index of the selected status tab, 0 to 3; together with ordertype it picks send_status in
	 * getOrderList and the cursor position in textchange.
	 */
	private int trade_way=0;
	
	/**
	 * Selected order type: 0, 1 or 2, set by tv5, tv6 and tv7.
	 */
	private int ordertype = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the main thread. Every message first sets the load view to status 11.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			neterrorview.setStatus(11);
			switch (msg.what) {
			case 4099:
				// An empty or failed first page of a superseded load is dropped.
				if(msg.arg2 != loadSeq){
					break;
				}
				if(adapter != null){
					adapter.clear();
				}
				neterrorview.setStatus(12);
				break;
			case 4097:	
				// Results of a superseded load, or of a page already loaded, are dropped.
				if(msg.arg2 != loadSeq || msg.arg1 != pageIndex){
					break;
				}
				// On page 1 the old rows are cleared and a new adapter is built and attached.
				// Later pages only notify, which relies on page 1 having built the adapter:
				// pageIndex passes 1 only through this branch.
				if(pageIndex==1){
					orderList.clear();
				}
				orderList.addAll((List<Order>) msg.obj);
				if(pageIndex == 1){
					adapter = new ComAdapter<Order>(orderList, R.layout.myorder_item) {
					           @Override
							public void bindView(ViewHolder holder, Order object) {
									holder.setText(R.id.my_order_merchantname, object.StoreName);
									holder.setText(R.id.order_time, object.add_time);
									// The status label depends on ordertype. Type 0 maps
									// send_status "0" and "2", type 1 maps "0", "1" and "2", and
									// type 2 always shows the finished label. Any other
									// send_status value sets no text in this call.
									if(ordertype==0){
										if(object.send_status.equals("0")){
											holder.setText(R.id.my_order_states, "未出货");
											holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.odererror));
										}else if(object.send_status.equals("2")){
											holder.setText(R.id.my_order_states, "已完成");
											holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.text_color));
										}
									}else  if(ordertype==1){
										if(object.send_status.equals("0")){
											holder.setText(R.id.my_order_states, "待发货");
											holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.odererror));
										}else if(object.send_status.equals("1")){
											holder.setText(R.id.my_order_states, "发货中");
											holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.odersuce));
										}else if(object.send_status.equals("2")){
											holder.setText(R.id.my_order_states, "已完成");
											holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.text_color));
										}
									}else{
										holder.setText(R.id.my_order_states, "已完成");
										holder.setTextColor(R.id.my_order_states, getResources().getColor(R.color.text_color));
									}
									
									// products is parsed as a JSON array and its rows are added to
									// the item. A non-empty array shows the item count with
									// order_real_pay, and an empty one shows order_pay. A parse
									// failure is only logged, and order_money is then not set.
									try {
										JSONArray item =new JSONArray(object.products);
										holder.AddOrderitem(R.id.contentlay,item);
										if(item.length()>0){
											holder.setText(R.id.order_money, "共"+item.length()+"件商品 "+"实付款：￥"+object.order_real_pay);
										}else{
											holder.setText(R.id.order_money, "当面实付款：￥"+object.order_pay);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
														
								}
					};
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					adapter.notifyDataSetChanged();
				}
				// Advancing here, and not when the request starts, is what lets a failed page be
				// retried.
				pageIndex++;
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_main);
		//设置状态栏
		initBarUtils.setWindowImmersiveState(this);
		
		// initViews must run before InitImageView, which uses cursor.
		initViews();
		// Three tab cells match type 0, which shows only tv1–tv3.
		InitImageView(3);
		
		trade_way=0;
		ordertype = 0;
		
		// trade_kind "5" opens MyOrderDetail and any other value opens MyWyOrderDetail; both
		// receive OrderNo under the key "orderno".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long the) {
				Order nextval = (Order) adapterView.getItemAtPosition(position); 
				if(nextval != null){
					if(nextval.trade_kind.equals("5")){
						Intent it = new Intent(MyOderActivity.this, MyOrderDetail.class);
						it.putExtra("orderno", nextval.OrderNo);
						startActivity(it);
					}else{
						Intent it = new Intent(MyOderActivity.this, MyWyOrderDetail.class);
						it.putExtra("orderno", nextval.OrderNo);
						startActivity(it);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs every time the activity becomes visible, for example on return from a detail
		// screen, so the list reloads from page 1 each time.
		if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
			pageIndex=1;
			getDateThread();
		}else{
			neterrorview.setStatus(14);
		}
	}
	
	 /** 初始化动画 */
		private void InitImageView(int num) {
			bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_winter_a).getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			// Example: a 1080 px screen, num 3 and bmpW 120 give (360 - 120) / 2 = 120.
			offset = (screenW / num - bmpW) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			cursor.setImageMatrix(matrix);
		}
	 
		public void getDateThread() {
			// The page and generation are captured on the calling thread so the reply carries what
			// was requested. A first page starts a new generation, and later pages reuse the
			// current one, so a page-2 reply that arrives after a new refresh is dropped.
			final int page = pageIndex;
			final int seq = page == 1 ? ++loadSeq : loadSeq;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs on a worker thread; the loaded rows are handed to the handler,
						// which updates orderList on the main thread.
						List<Order> all = getOrderList();
						if(all!=null&&all.size()>0){
							// arg1 carries the requested page and arg2 the generation, which the
							// handler checks against pageIndex and loadSeq.
							handler.obtainMessage(4097, page, seq, all).sendToTarget();
						}else{
							if(pageIndex!=1){
								handler.sendEmptyMessage(4101);
							}else{
								handler.obtainMessage(4099, page, seq).sendToTarget();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A thrown error, such as a network or JSON failure, is reported like an
						// empty result, with the code chosen by the requested page.
						handler.obtainMessage(page != 1 ? 4101 : 4099, page, seq).sendToTarget();
					}
				}
			}).start();
		}

		/**
		 * Builds the request from ordertype, trade_way, the search text and nyr, then posts it
		 * with a blocking call, so it must run off the main thread. A returncode other than "00"
		 * yields an empty list, which getDateThread treats like no data.
		 */
		public List<Order> getOrderList() throws Exception {
			List<Order> orderlist = new ArrayList<Order>();
			String Url = null;
			Map<String, String> params = new HashMap<String, String>();
			
			// trade_way 0 sends "9" for types 0 and 1. For type 0, tabs 1 and 2 send "0" and "2".
			// For type 1, tabs 1 to 3 send "0", "1" and "2". Type 2 always sends "2".
			if(ordertype==0){
				if(trade_way==0){
					params.put("send_status", "9");
				}else if(trade_way == 1){
					params.put("send_status", "0");
				}else if(trade_way == 2){
					params.put("send_status", "2");
				}
				Url = "showBFGXlsMcOrderAllV2_2.do";
			}else if(ordertype==1){
				if(trade_way==0){
					params.put("send_status", "9");
				}else if(trade_way == 1){
					params.put("send_status", "0");
				}else if(trade_way == 2){
					params.put("send_status", "1");
				}else if(trade_way == 3){
					params.put("send_status", "2");
				}
				Url = "showBFGPlatformMcOrderAllV2_2.do";
			}else if(ordertype==2){
				params.put("send_status", "2");
				Url = "showBFGDefaultMcOrderAllV2_2.do";
			}
			params.put("customer_id", userid);
			params.put("time_type", nyr);
			// ed_input stays null until the search popup has been opened once; after that it
			// points to the field of the latest popup.
			if (ed_input != null) {
				params.put("p_name", ed_input.getText().toString());
			}
			// pageNo is read from the field at call time, with a fixed page size of 10.
			params.put("pageNo", "" + pageIndex);
			params.put("pagesize", "10");
			JSONObject json = HttpUtil.Post(Url, params);
			if (json.getString("returncode").equals("00")) {
				JSONArray resobj = json.optJSONArray("resData");
				// Each element of resData becomes one Order, in server order.
				for (int i = 0; i < resobj.length(); i++) {
					JSONObject item = resobj.optJSONObject(i);
					orderlist.add(new Order(item));
				}
			}
			return orderlist;
		}
		
	private void initViews(){
		cursor = (ImageView) findViewById(R.id.cursor);
		tablay = (LinearLayout) findViewById(R.id.tablay) ;
		oderlay2 = (TextView) findViewById(R.id.tv2);
		oderlay2.setOnClickListener(this);
		
		oderlay1 = (TextView) findViewById(R.id.tv1);
		oderlay1.setOnClickListener(this);

		oderlay3 = (TextView) findViewById(R.id.tv3);
		oderlay3.setOnClickListener(this);

		oderlay4 = (TextView) findViewById(R.id.tv4);
		oderlay4.setOnClickListener(this);
		
		oderlay5 = (TextView) findViewById(R.id.tv5);
		oderlay5.setOnClickListener(this);
		
		oderlay6 = (TextView) findViewById(R.id.tv6);
		oderlay6.setOnClickListener(this);
		
		oderlay7 = (TextView) findViewById(R.id.tv7);
		oderlay7.setOnClickListener(this);
		
		neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
		
		searchbtn = (ImageView) findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onChosenyrPop();
			}
		});
		listView =  (ListView) findViewById(R.id.orderListView2);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		//下拉刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// finishRefresh is called at once, without waiting for the worker thread, so the
				// spinner stops before the data arrives.
				if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
					pageIndex=1;
					getDateThread();
				}else{
					neterrorview.setStatus(14);
				}
				refreshLayout.finishRefresh();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// pageIndex is not reset here, so this requests the page after the last one
				// accepted.
				if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
					getDateThread();
				}else{
					neterrorview.setStatus(14);
				}
				refreshLayout.finishLoadMore();
			}
		});
		
		merchant_back_btn= (Button) findViewById(R.id.merchant_back_btn);
		merchant_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		// tv1–tv4 set the status tab and reload. tv5–tv7 set the order type and go through
		// changetype, which resets the status tab to 0. tv7 skips InitImageView because its tab
		// row is hidden.
		switch (v.getId()) {
		   case R.id.tv1:
		       trade_way = 0;
		       textchange();
			   break;
		  case R.id.tv2:
			   trade_way = 1;
			   textchange();
			   break;
		  case R.id.tv3:
			   trade_way = 2;
			   textchange();
			  break;
		  case R.id.tv4:
				trade_way = 3;
				textchange();
			 break;
		  case R.id.tv5:
			  	ordertype=0;
			  	InitImageView(3);
				changetype();
				
				break;
		  case R.id.tv6:
			  //供货平台
			  	ordertype=1;
			    InitImageView(4);
				changetype();
				break;	
		  case R.id.tv7:
			  	ordertype=2;
			  	changetype();
				break;
		}
	}
	private void textchange(){
		// Width of one tab cell: the margin on both sides plus the bitmap. Example: 120 * 2 + 120
		// = 360, which is 1080 / 3.
		int one = offset * 2 + bmpW;
		if (trade_way == 0) {
			oderlay1.setTextColor(getResources().getColor(R.color.titleback));
			oderlay2.setTextColor(getResources().getColor(R.color.text_color));
			oderlay3.setTextColor(getResources().getColor(R.color.text_color));
			oderlay4.setTextColor(getResources().getColor(R.color.text_color));
		} else if (trade_way == 1) {
			oderlay1.setTextColor(getResources().getColor(R.color.text_color));
			oderlay2.setTextColor(getResources().getColor(R.color.titleback));
			oderlay3.setTextColor(getResources().getColor(R.color.text_color));
			oderlay4.setTextColor(getResources().getColor(R.color.text_color));
		} else if (trade_way == 2) {
			oderlay1.setTextColor(getResources().getColor(R.color.text_color));
			oderlay2.setTextColor(getResources().getColor(R.color.text_color));
			oderlay3.setTextColor(getResources().getColor(R.color.titleback));
			oderlay4.setTextColor(getResources().getColor(R.color.text_color));
		}else if (trade_way == 3) {
			oderlay4.setTextColor(getResources().getColor(R.color.titleback));
			oderlay2.setTextColor(getResources().getColor(R.color.text_color));
			oderlay3.setTextColor(getResources().getColor(R.color.text_color));
			oderlay1.setTextColor(getResources().getColor(R.color.text_color));
		}
		// The start and end x are equal, so the cursor jumps to trade_way * one and fillAfter
		// keeps it there. Example: tab 2 with one = 360 puts it at 720.
		Animation animation = new TranslateAnimation(trade_way * one,
				  trade_way * one, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
		// Every status change reloads from page 1, which also bumps loadSeq and so discards
		// replies of the previous tab.
		if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
			neterrorview.setStatus(10);
			pageIndex=1;
			getDateThread();
		}else{
			neterrorview.setStatus(14);
		}
	}
	/**
	 * Highlights the chosen type button, relabels tv2 and tv3, shows tv4 only for type 1, and
	 * resets trade_way to 0. Types 0 and 1 reload through textchange; type 2 hides the tab row and
	 * reloads here.
	 */
	private void changetype() {
		if (ordertype == 0) {
			oderlay5.setTextColor(getResources().getColor(R.color.white));
			oderlay5.setBackgroundResource(R.drawable.ld_r40);

			oderlay6.setTextColor(getResources().getColor(R.color.text_color));
			oderlay6.setBackgroundResource(R.drawable.wd_gb_r40);

			oderlay7.setTextColor(getResources().getColor(R.color.text_color));
			oderlay7.setBackgroundResource(R.drawable.wd_gb_r40);
			
			oderlay2.setText("未出货");
			oderlay3.setText("已完成");
			oderlay4.setVisibility(View.GONE);
			tablay.setVisibility(View.VISIBLE);
			trade_way=0;
			textchange();
		} else if (ordertype == 1) {
			oderlay6.setTextColor(getResources().getColor(R.color.white));
			oderlay6.setBackgroundResource(R.drawable.ld_r40);

			oderlay5.setTextColor(getResources().getColor(R.color.text_color));
			oderlay5.setBackgroundResource(R.drawable.wd_gb_r40);

			oderlay7.setTextColor(getResources().getColor(R.color.text_color));
			oderlay7.setBackgroundResource(R.drawable.wd_gb_r40);
			
			oderlay2.setText("待发货");
			oderlay3.setText("发货中");
			oderlay4.setVisibility(View.VISIBLE);
			tablay.setVisibility(View.VISIBLE);
			trade_way=0;
			textchange();
		} else if (ordertype == 2) {
			oderlay7.setTextColor(getResources().getColor(R.color.white));
			oderlay7.setBackgroundResource(R.drawable.ld_r40);

			oderlay5.setTextColor(getResources().getColor(R.color.text_color));
			oderlay5.setBackgroundResource(R.drawable.wd_gb_r40);

			oderlay6.setTextColor(getResources().getColor(R.color.text_color));
			oderlay6.setBackgroundResource(R.drawable.wd_gb_r40);
			tablay.setVisibility(View.GONE);
			
			if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
				neterrorview.setStatus(10);
				trade_way=0;
				pageIndex=1;
				getDateThread();
			}else{
				neterrorview.setStatus(14);
			}
		}
	}
	
	/**
	   * 设置添加屏幕的背景透明度
	   * @param bgAlpha
	   */
	  public void backgroundAlpha(float bgAlpha){
	      // Dims the whole window: set to 0.5 while the search popup shows and back to 1 by its
	      // dismiss listener.
	      WindowManager.LayoutParams lp = getWindow().getAttributes();
	      lp.alpha = bgAlpha; 
	      getWindow().setAttributes(lp);
	  }
	
	/**
	 * Index of the chosen time range as a string, sent as time_type. It is reset to "0" each time
	 * the popup opens.
	 */
	private String nyr="0";
	  /*年月周选择*/
	  private void onChosenyrPop() {
			nyr="0";
			// The popup is inflated anew on each open, and ed_input is repointed to the new
			// popup's field, which getOrderList then reads.
			View contentView = LayoutInflater.from(this).inflate(R.layout.search_pop, null);
			ed_input = (EditText) contentView.findViewById(R.id.ed_input);
			((Button)contentView.findViewById(R.id.savebtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(popupWindow!=null&&popupWindow.isShowing()){
						popupWindow.dismiss();
					}
					// Closing through the save button reloads page 1 with the current text and
					// nyr.
					if(CommentUtil.isNetworkConnected(MyOderActivity.this)){
						neterrorview.setStatus(10);
						pageIndex=1;
						getDateThread();
					}else{
						neterrorview.setStatus(14);
					}
				}
			});
			
			final GridView Stringgridv=(GridView) contentView.findViewById(R.id.Stringgridv);
			adapter2 = new ComAdapter<String>(IntiData(), R.layout.choose_item) {
		           @Override
				public void bindView(ViewHolder holder, String object) {
						holder.setText(R.id.tvnum, object.toString());
						// Position 0 is drawn as selected at bind time, which matches nyr being
						// reset to "0".
						if(holder.getItemPosition()==0){
							holder.setImageResource(R.id.tvnum,R.drawable.choose);
							holder.setTextColor(R.id.tvnum, getResources().getColor(R.color.white));
						}else{
							holder.setImageResource(R.id.tvnum,R.drawable.unchoose);
							holder.setTextColor(R.id.tvnum, getResources().getColor(R.color.text_color));
						}
			        }
			};
			Stringgridv.setAdapter(adapter2);
			adapter2.notifyDataSetChanged();
			Stringgridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
						// Restyles each visible grid child, highlighting the clicked one and
						// storing its position; for example, a click on position 2 sets nyr to
						// "2".
						for(int i=0;i<Stringgridv.getChildCount();i++){
						  	TextView v=(TextView)Stringgridv.getChildAt(i);
						  	if(i==position){
						  		v.setBackgroundResource(R.drawable.choose);
						  		v.setTextColor(getResources().getColor(R.color.white));
						  		nyr=""+position;
						  	}else{
						  		v.setBackgroundResource(R.drawable.unchoose);
						  		v.setTextColor(getResources().getColor(R.color.text_color));
						  	}
					  }
				}
			});
			
			// The popup is two thirds of the screen wide and full height, anchored on the right.
			// Being focusable lets the text field take input.
			popupWindow = new PopupWindow(contentView,ScreenUtils.getScreenWidth(MyOderActivity.this)*2/3, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			ColorDrawable dw = new ColorDrawable(0);
			popupWindow.setBackgroundDrawable(dw);
			backgroundAlpha(0.5f);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1.0f);
				}
			});
			popupWindow.showAtLocation(searchbtn, Gravity.RIGHT, 0, 0);
	  }
	  /**
	   * Six time range labels, whose positions 0 to 5 become the values of nyr.
	   */
	  private List<String> IntiData() {
			List<String> list=new ArrayList<String>();
			list.add("所有");
			list.add("1月内");
			list.add("3月内");
			list.add("半年");
			list.add("1年内");
			list.add("1年前");
			return list;
	  }
}
