/*
 * Shows the user's notices in three tabs (account, order and platform), chosen by trade_way, as a
 * paged list fetched from the server ten rows at a time. Every load goes through getStoreGoods,
 * which runs getSharelist on a worker thread and posts the result back to the main-thread handler;
 * InitPage then binds ShareList and advances pageIndex. Tab clicks, resume, pull-to-refresh and
 * the reload button restart at page 1, while load-more keeps the current pageIndex. Each response
 * also carries three per-tab counts, which the handler compares with counts saved in preferences
 * to pick the unread or read icon for each tab.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.NoticeMinfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.LoadDataLayout.OnReloadListener;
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
import org.json.JSONObject;

public class NoticeMangeActivity extends BaseActivity implements OnClickListener{
	private SmartRefreshLayout refreshLayout;
	private ListView shareListView;
	/**
	 * Next page to request; set back to 1 for a fresh load and advanced only by InitPage after a
	 * non-empty page has been bound.
	 */
	private int pageIndex = 1;
	/**
	 * Incremented for each request; a result is applied only if its sequence number still equals
	 * this, so a tab switch mid-load discards the older tab's rows.
	 */
	private int loadSeq = 0;
	/**
	 * Backing list shared with the adapter; it is changed only inside runnables posted to the
	 * main-thread handler, and cleared when a page 1 result arrives.
	 */
	private List<NoticeMinfo>ShareList = new ArrayList<NoticeMinfo>();
	private ComAdapter<NoticeMinfo> adapter;
	
	private ImageView imgn1,imgn2,imgn3;
	private int bmpW;// 横线图片宽度
	private LinearLayout lay2,lay3,lay4;
	private ImageView near_cursor;
	private Button merchant_back_btn;//返回按钮
	private LoadDataLayout neterrorview;
	private TextView tvtop1,tvtop2,tvtop3,tvtop4;
    /**
     * Left margin that centres the cursor bitmap within the first third of the screen; computed
     * once in initViews and reused by textchange.
     */
    private int offset = 0;
    private int trade_way = 0;//0账户通知 1 订单通知 2平台通知
    /**
     * Per-tab counts from the latest response; compared with the values saved under the same
     * preference keys to decide which tab icons show as unread.
     */
    private int plat_account_num,plat_order_num,plat_notice_num;
    private Handler handler = new Handler() {
				@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including 0x1003 which has no case below, first sets the status view
			// to 11 and schedules the icon refresh 200 ms later.
			neterrorview.setStatus(11);
			handler.postDelayed(new Runnable() {
			@Override
				public void run() {
				// A count above the saved one selects the unread icon; the saved values are
				// written in bindView as rows of that tab are drawn.
				if(plat_account_num>Pref_Utils.getInt(NoticeMangeActivity.this,"plat_account_num",0)) {
					imgn1.setImageResource(R.drawable.nacountfalse);
				}else {
					imgn1.setImageResource(R.drawable.nacount);
				}
				if(plat_order_num>Pref_Utils.getInt(NoticeMangeActivity.this,"plat_order_num",0)) {
					imgn2.setImageResource(R.drawable.norderfalse);
				}else {
					imgn2.setImageResource(R.drawable.norder);
				}
				if(plat_notice_num>Pref_Utils.getInt(NoticeMangeActivity.this,"plat_notice_num",0)) {
					imgn3.setImageResource(R.drawable.nmessgfalse);
				}else {
					imgn3.setImageResource(R.drawable.nmessg);
				}

			}
			}, 200);

			switch (msg.what) {					
				// Rows were added to ShareList; bind them and advance the page.
				case 0x1001:
				InitPage();
				break;
				case 0x9001:
				neterrorview.setStatus(12);
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noticemange_main);
		initBarUtils.setWindowImmersiveState(this);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 of the current tab each time the activity comes to the foreground, which
		// also refreshes the three tab counts.
		if(CommentUtil.isNetworkConnected(this)) {
			neterrorview.setStatus(10);
			pageIndex = 1;
			getStoreGoods();
		}else {
			neterrorview.setStatus(14);//网络未连接
		}
	}
	private void initViews() {
		lay2 = (LinearLayout) findViewById(R.id.lay2);
		lay3 = (LinearLayout) findViewById(R.id.lay3);
		lay4 = (LinearLayout) findViewById(R.id.lay4);
		lay2.setOnClickListener(this);
		lay3.setOnClickListener(this);
		lay4.setOnClickListener(this);
		imgn1 = (ImageView) findViewById(R.id.imgn1);
		imgn2 = (ImageView) findViewById(R.id.imgn2);
		imgn3 = (ImageView) findViewById(R.id.imgn3);
		near_cursor = (ImageView) findViewById(R.id.near_cursor);
		// Width of the cursor bitmap, used with the screen width to place and move the tab cursor.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.icon_tab_winter_a).getWidth();// 获取图片宽度  
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int screenW = dm.widthPixels;// 获取分辨率宽度  
        // Centres the bitmap in one third of the screen: with a 1080 px screen and a 120 px
        // bitmap, (360 - 120) / 2 = 120.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();  
        matrix.postTranslate(offset, 0);  
        near_cursor.setImageMatrix(matrix);// 设置动画初始位置
		neterrorview = (LoadDataLayout) findViewById(R.id.neterrorview);
		neterrorview.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload(View v,int what) {
				neterrorview.setStatus(10);
				// Reload waits 2 seconds before checking the network and restarting at page 1.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(CommentUtil.isNetworkConnected(NoticeMangeActivity.this)) {
							pageIndex = 1;
							getStoreGoods();
						}else {
							neterrorview.setStatus(14);
						}
					}
				},2000);
			}
		});
		shareListView = (ListView)findViewById(R.id.shareListView);
		// Header row whose column titles textchange rewrites per tab; it is added before any
		// adapter is set.
		View mainTitleView = LayoutInflater.from(this).inflate(R.layout.ntopview, null);
		tvtop1 = (TextView) mainTitleView.findViewById(R.id.tvtop1);
		tvtop2 = (TextView) mainTitleView.findViewById(R.id.tvtop2);
		tvtop3 = (TextView) mainTitleView.findViewById(R.id.tvtop3);
		tvtop4 = (TextView) mainTitleView.findViewById(R.id.tvtop4);
		shareListView.addHeaderView(mainTitleView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if(CommentUtil.isNetworkConnected(NoticeMangeActivity.this)) {
					pageIndex = 1;
					getStoreGoods();
				}else {
					neterrorview.setStatus(14);
				}
				// The refresh indicator closes right away; the fetch itself goes on in its worker
				// thread.
				refreshlayout.finishRefresh();
			}			
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if(CommentUtil.isNetworkConnected(NoticeMangeActivity.this)) {
					// Keeps pageIndex, which InitPage already moved past the last bound page, so
					// this asks for the next page.
					getStoreGoods();
				}else {
					neterrorview.setStatus(14);
				}
				refreshlayout.finishLoadMore();
						
			}
		});
		shareListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Tapping the header returns null, which has no item to open.
				NoticeMinfo cb = (NoticeMinfo) parent.getItemAtPosition(position);
				if (cb == null) {
					return;
				}
				// Only order and platform notices open a detail screen; account notices do
				// nothing.
				StartData(cb);
			}
			
		});		
		merchant_back_btn = (Button) findViewById(R.id.merchant_back_btn);
		merchant_back_btn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();//返回
			}
		});
		
	}

	/**
	 * Fetches the page for the current pageIndex on a background thread and hands the result to
	 * the main thread, which writes it into ShareList; a result from an older request is dropped.
	 * Only the handler touches the adapter. pageIndex moves forward only in
	 * InitPage, so a failed or empty load keeps the same page for the next try.
	 */
	private void getStoreGoods() {
		// Captures this request's sequence number before the thread starts, for the staleness
		// check on the main thread.
		final int seq = ++loadSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NoticeMinfo> list = null;
				try {
					list = getSharelist();
					final List<NoticeMinfo> result = list;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A newer request started after this one; drop this result.
							if (seq != loadSeq) {
								return;
							}
							if (result != null && result.size() > 0) {
								// A first page replaces the list; later pages are appended.
								if(pageIndex==1) {
									ShareList.clear();
								}
								ShareList.addAll(result);
								// dispatchMessage calls handleMessage synchronously rather than
								// queuing, so the list change and InitPage happen in the same
								// main-thread step.
								handler.dispatchMessage(handler.obtainMessage(0x1001));
							}else {
								//暂无数据
								if(pageIndex!=1) {
									handler.sendEmptyMessage(0x1003);
								}else {
									handler.sendEmptyMessage(0x9001);
								}
							}
						}
					});
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Any exception, including a missing returncode, is reported as 0x9001
							// unless a newer request has replaced this one.
							if (seq == loadSeq) {
								handler.sendEmptyMessage(0x9001);
							}
						}
					});
				}
				
			}
		}).start();
	}
	public List<NoticeMinfo> getSharelist() throws Exception {
		List<NoticeMinfo> listData=new ArrayList<NoticeMinfo>();		
		Map<String,String> params = new HashMap<String,String>();
		String url = null;
		// Each tab uses its own endpoint; the same customer and paging parameters go to all three.
		if(trade_way==0) {
			url = "showBFCustomerAccountNotice_xls_V1_0.do";
		}else if(trade_way==1) {
			url = "showBFCustomerOrderNotice_xls_V1.do";
		}else if(trade_way==2) {
			url = "showBFPlatformNoticeAll_xls_V1.do";
		}
		params.put("customer_id", userid);
		params.put("pageNo", ""+pageIndex);
		params.put("pagesize", "10");
		JSONObject jsonObject = HttpUtil.Post(url, params);
		String returncode = jsonObject.getString("returncode");
		// optInt gives 0 for a missing count; these fields are read later by the handler on the
		// main thread.
		plat_account_num = jsonObject.optInt("plat_account_num");
		plat_order_num = jsonObject.optInt("plat_order_num");
		plat_notice_num = jsonObject.optInt("plat_notice_num");
		// Any other return code yields an empty list, which getStoreGoods treats as no data.
		if(returncode.equals("00")) {
			JSONArray jsonArray = jsonObject.optJSONArray("resData");
				for (int i = 0; i < jsonArray.length(); i++) {
					// jsonObject is reused for each array element; the response object is not
					// needed after the counts are read.
					jsonObject = jsonArray.optJSONObject(i);
					NoticeMinfo cb = new NoticeMinfo(jsonObject);
					listData.add(cb);
				}

		}
		return listData;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay2:
			trade_way = 0;
			textchange();
			break;
		case R.id.lay3:
			trade_way = 1;
			textchange();
			break;
		case R.id.lay4:
			trade_way = 2;
			textchange();
			break;
		}		
	}

	/*顶部筛选点击事件*/
	private void textchange() {
		// Distance between tab positions: offset * 2 + bmpW equals screenW / 3 up to integer
		// rounding, e.g. 120 * 2 + 120 = 360 on a 1080 px screen.
		int sowerlet = offset * 2 + bmpW;
		if(trade_way==0) {
			// Opening a tab shows its read icon at once; the handler can switch it back to unread
			// after the next load.
			imgn1.setImageResource(R.drawable.nacount);
			tvtop1.setText("类型");
			tvtop1.setGravity(Gravity.CENTER);
			tvtop2.setVisibility(View.VISIBLE);
			tvtop3.setVisibility(View.VISIBLE);
			tvtop4.setVisibility(View.VISIBLE);
			shareListView.setDividerHeight(0);
		}else if(trade_way==1) {
			imgn2.setImageResource(R.drawable.norder);
			tvtop1.setGravity(Gravity.CENTER_VERTICAL);
			tvtop1.setText("订单通知");
			tvtop2.setVisibility(View.GONE);
			tvtop3.setVisibility(View.GONE);
			tvtop4.setVisibility(View.GONE);
			shareListView.setDividerHeight(1);
		}else if(trade_way==2) {
			imgn3.setImageResource(R.drawable.nmessg);
			tvtop1.setGravity(Gravity.CENTER_VERTICAL);
			tvtop1.setText("平台通知");
			tvtop2.setVisibility(View.GONE);
			tvtop3.setVisibility(View.GONE);
			tvtop4.setVisibility(View.GONE);
			shareListView.setDividerHeight(6);
		}
		// Start and end x are equal, so the cursor jumps to trade_way * sowerlet (0, 360 or 720 in
		// the example) and fillAfter keeps it there.
		Animation animation = new TranslateAnimation(trade_way*sowerlet, trade_way*sowerlet, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        near_cursor.startAnimation(animation);
        if(CommentUtil.isNetworkConnected(this)) {
			neterrorview.setStatus(10);
			// A tab switch restarts at page 1; the new sequence number makes any pending result
			// for the old tab be ignored.
			pageIndex = 1;
			getStoreGoods();
		}else {
			neterrorview.setStatus(14);//网络未连接
		}
	}
	private void InitPage() {
		if(pageIndex==1) {
			// A fresh adapter is built for each first page and set on the list; later pages only
			// notify the existing one.
			adapter=new ComAdapter<NoticeMinfo>(ShareList, R.layout.com_item) {
				@Override
				public void bindView(ViewHolder holder, NoticeMinfo obj) {
					if(trade_way==0) {
						// Saving the current count as a row binds marks this tab read for the
						// handler's icon check.
						Pref_Utils.putInt(NoticeMangeActivity.this, "plat_account_num", plat_account_num);
						holder.setVisibility(R.id.acountlay, View.VISIBLE);
						holder.setVisibility(R.id.orderlay, View.GONE);
						holder.setVisibility(R.id.nmsglay, View.GONE);
						holder.setText(R.id.tvtype, obj.msgtitle);
						holder.setText(R.id.tvmoney, obj.msg);
						holder.setText(R.id.tvleftmoney, obj.balance);
						holder.setText(R.id.tvdata, CommentUtil.getYmd(obj.addTime));
					}else if(trade_way==1) {
						Pref_Utils.putInt(NoticeMangeActivity.this, "plat_order_num", plat_order_num);
						holder.setVisibility(R.id.acountlay, View.GONE);
						holder.setVisibility(R.id.orderlay, View.VISIBLE);
						holder.setVisibility(R.id.nmsglay, View.GONE);
						holder.AddShopitem(R.id.goodlistlay, obj.products);
						holder.setText(R.id.tvorderno, "订单编号:"+obj.OrderNo);
						holder.setText(R.id.tvorderst, "已发货");
					}else if(trade_way==2) {
						Pref_Utils.putInt(NoticeMangeActivity.this, "plat_notice_num", plat_notice_num);
						holder.setVisibility(R.id.acountlay, View.GONE);
						holder.setVisibility(R.id.orderlay, View.GONE);
						holder.setVisibility(R.id.nmsglay, View.VISIBLE);
						holder.setText(R.id.tvmsgtitle, obj.msgtitle);
						holder.setText(R.id.tvmsgtime, obj.addTime);
					}
				}
			};
			shareListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}else {
			adapter.notifyDataSetChanged();
		}
		// Advanced only after rows were bound, so the next load-more requests the following page.
		pageIndex += 1;
	}
	
	private void StartData(NoticeMinfo cb) {
		if (trade_way==1) {
			Intent intent = new Intent(this, MyOrderDetail.class);
			intent.putExtra("orderno", cb.OrderNo);
			startActivity(intent);
		}
		if(trade_way==2) {
			Intent intentsinfo = new Intent(this, ShopMesgDetailActivity.class);
			Bundle bundlesinfo = new Bundle();
			// The whole notice object is passed, so NoticeMinfo must be Serializable; order
			// notices pass only OrderNo instead.
			bundlesinfo.putSerializable("messinfo", cb);
			intentsinfo.putExtras(bundlesinfo);
			startActivity(intentsinfo);
		}
	}
}
