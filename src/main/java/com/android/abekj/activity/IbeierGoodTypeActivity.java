/*
 * Shows the products of one category in a paged grid. The user can re-sort the grid, pull to
 * refresh it and scroll to load more. getStoreGoods runs getGoodslist on a new thread and hands
 * the result to the UI thread as a message to handler, which fills orderList, rebuilds or
 * refreshes the adapter and advances pageIndex. pageIndex, type, pricenum and requestSeq are
 * shared by the click listeners, the worker threads and handler. On resume, a separate membership
 * check may show a blocking dialog for category "66".
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.LoadDataLayout;
import com.android.hmkj.view.LoadDataLayout.OnReloadListener;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IbeierGoodTypeActivity extends BaseActivity implements
		OnReloadListener,OnClickListener {
	private Button backbtn;//返回
	private TextView typename;
	private LoadDataLayout neterrorview;
	private MyGridView goodgrdview;
	/**
	 * Page number sent with the next request; reset to 1 for a fresh list and incremented only
	 * after a page has been added to orderList.
	 */
	private int pageIndex=1;
	private List<CPinfo> orderList = new ArrayList<CPinfo>();
	private ComAdapter<CPinfo> goodAdapter;
	private TextView tvtype1,tvtype2,tvtype3;
	private int type=0;//排序方式：0、1对应sort_type 1、2，2为按价格排序
	private ImageView type3img,typebanner;
	private boolean flag=true;//价格排序方向切换标记，每次点击价格时取反
	private TypeInfo info;
	private LinearLayout type3lay;
	private String typeId;
	/**
	 * Comes from the "key" extra. -1 selects the shop endpoint and the shop detail screen, while
	 * any other value selects the credit-shop endpoint and detail screen.
	 */
	private int index=-1;
	/**
	 * Read only when type is 2: "1" sends sort_type 4 and anything else sends 3.
	 */
	private String pricenum;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Written by getGoodslist on the worker thread before the page message is sent, and read by
	 * handler when page 1 arrives to show or hide the banner.
	 */
	private String is_extend_status;
	private String img_url;
	/**
	 * Holds only the membership-check response read in case 4100; getGoodslist declares its own
	 * local result, so goods responses never overwrite this field.
	 */
	private JSONObject result;
	/**
	 * Incremented by every getStoreGoods call; a page message carries the value of its call, so a
	 * response from an older sort or refresh is ignored.
	 */
	private int requestSeq=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtype_main);
		initBarUtils.setWindowImmersiveState(this);
		initViews();
		flag=true;
		// Without a "typeinfo" extra, typeId stays null and the title is not set.
		info = (TypeInfo) getIntent().getSerializableExtra("typeinfo");
		index=getIntent().getIntExtra("key", -1);
		if (info!=null) {
			typename.setText(info.mc_type_name);
			typeId=info.id;
		}
		
		backbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Offline start posts 4096, which handler turns into status 14.
		if (CommentUtil.isNetworkConnected(getBaseContext())) {
			neterrorview.setStatus(10);
			pageIndex=1;
			getStoreGoods();
		}else {
			handler.sendEmptyMessage(4096);
		}

	}
	
	/**
	 * The dialog is not cancelable, so the user must choose. Cancel closes this screen as well,
	 * while buy opens the package screen and leaves this one underneath.
	 */
	public void ShowAlter() {
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.custmtoast, null);
		TextView title = (TextView) view.findViewById(com.od.R.id.title);
		TextView content = (TextView) view.findViewById(com.od.R.id.content);
		Button trueBtn = (Button) view.findViewById(R.id.yestrue);
		Button cancleBtn = (Button) view.findViewById(R.id.canclebtn);
		title.setText("提示");
		cancleBtn.setText("取消");
		trueBtn.setText("购买");
		content.setText("VIP专享，请购199套餐体验！");
		title.setVisibility(View.VISIBLE);
		cancleBtn.setVisibility(View.VISIBLE);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// Dialog width is 80% of the screen width; for a 1080 px screen that is 864 px.
		params.width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
		dialogWindow.setAttributes(params);
		dialog.show();

		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		trueBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				startActivity(new Intent(IbeierGoodTypeActivity.this,
						BuyxfjActivity.class));
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// islogin and userid come from BaseActivity; -1 is treated as logged out, and a logged-out
		// visit to category "66" gets the dialog without asking the server.
		if (islogin != -1) {
			IsBuy199Thread();
		} else {
			if (typeId.equals("66")){
				ShowAlter();
			}
		}
	}
	
	private void IsBuy199Thread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					IsBuy199();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}
	
	/**
	 * Runs on a worker thread. Stores the response in the result field before posting 4100, so
	 * handler reads the fields of this response; any other return code reports 36865.
	 */
	public void IsBuy199() throws Exception{
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("customer_id", userid);
		result=HttpUtil.Post("getBFGDepositMcProductShowV2_2.do", hashMap);
		if (result.getString("returncode").equals("00")) {
			handler.sendEmptyMessage(4100);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, including 4099 and unknown ones, first sets status 11 before the
			// switch picks a case.
			neterrorview.setStatus(11);
			switch (msg.what) {
			case 4097:
				// Drops pages whose request was superseded; arg1 is the sequence number captured
				// in getStoreGoods.
				if (msg.arg1!=requestSeq) {
					break;
				}
				// Page 1 replaces the list, while later pages append to it.
				if (pageIndex==1) {
					orderList.clear();
				}
				orderList.addAll((List<CPinfo>) msg.obj);
				if (pageIndex==1) {
					// The banner appears only when the status string ends with "1" and img_url is
					// then loaded into it.
					if (!Stringutil.isEmptyString(is_extend_status)&&is_extend_status.endsWith("1")) {
						typebanner.setVisibility(View.VISIBLE);
						SpaceApplication.imageLoader.displayImage(img_url, typebanner, OptionUtil.delftoption(R.drawable.bannzwicon),OptionUtil.animateFirstListener);
					}else {
						typebanner.setVisibility(View.GONE);
					}
					// A new adapter is built for each first page, and later pages only call
					// notifyDataSetChanged on it.
					goodAdapter=new ComAdapter<CPinfo>(orderList, R.layout.ibeiershophome_gooditem) {

						@Override
						public void bindView(ViewHolder mHolder,
								CPinfo t) {
							mHolder.setURLImageRad(R.id.goodimg, t.smallimg);
							mHolder.setText(R.id.goodname, t.GoodsName);
							mHolder.setText(R.id.goodPrice, "¥"+t.GoodsMPrice);
							mHolder.setText(R.id.goodsalenum, "人气:"+t.sale_num);
							if(!Stringutil.isEmptyString(t.deposit_amt)){
								// Shows the price after deposit using BigDecimal, so "99.00" minus
								// "20" gives "79.00" without floating-point rounding; a
								// non-numeric price would throw here on the UI thread.
								mHolder.setText(R.id.gooddkprice, "¥"+(new BigDecimal(t.GoodsMPrice).subtract(new BigDecimal(t.deposit_amt))).toString());
							}
						}
					};
					goodgrdview.setAdapter(goodAdapter);
					goodAdapter.notifyDataSetChanged();
				}else {
					goodAdapter.notifyDataSetChanged();
				}
				// The next load-more request asks for the following page number.
				pageIndex++;
				break;
			case 4096:
				neterrorview.setStatus(14);
				break;
			case 36865:
				neterrorview.setStatus(12);
				break;
			case 4100:
				if (islogin != -1) {
					// The dialog appears only when the server returns a non-empty status other
					// than "1" and the category is "66".
					if (!Stringutil.isEmptyString(result.optString("is_extend_status"))) {
						if (!result.optString("is_extend_status").equals("1")) {
							if (typeId.equals("66")){
								ShowAlter();
							}
						}
					}
				} 
				break;
			default:
				break;
			}
		}

	};
	
	private void initViews() {
		typename = (TextView) findViewById(R.id.typename);
		neterrorview=(LoadDataLayout) findViewById(R.id.neterrorview);
		neterrorview.setOnReloadListener(this);
		backbtn = (Button) findViewById(R.id.search_back_btn);
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goodgrdview=(MyGridView) findViewById(R.id.goodgridv);
		tvtype1=(TextView) findViewById(R.id.tvtype1);
		tvtype1.setOnClickListener(this);
		tvtype2=(TextView) findViewById(R.id.tvtype2);
		tvtype2.setOnClickListener(this);
		tvtype3=(TextView) findViewById(R.id.tvtype3);
		type3lay=(LinearLayout) findViewById(R.id.type3lay);
		type3lay.setOnClickListener(this);
		type3img=(ImageView) findViewById(R.id.type3img);
		typebanner=(ImageView) findViewById(R.id.typebanner);
		ViewGroup.LayoutParams layoutParams = typebanner.getLayoutParams();
		// Fixes the banner at 200 dp tall and full width before any image loads.
		layoutParams.height=ScreenUtils.dip2px(this, 200);
        layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;  
        typebanner.setLayoutParams(layoutParams);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (CommentUtil.isNetworkConnected(getBaseContext())) {
					pageIndex=1;
					getStoreGoods();
				}else {
					neterrorview.setStatus(14);
				}
				// The refresh indicator is closed at once, not when the data arrives.
				refreshlayout.finishRefresh();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if (CommentUtil.isNetworkConnected(getBaseContext())) {
					// pageIndex is not reset here, so this requests the page after the last one
					// shown.
					getStoreGoods();
				}else {
					neterrorview.setStatus(14);
				}
				refreshlayout.finishLoadMore();
			}
		});
		goodgrdview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CPinfo item = (CPinfo) parent.getItemAtPosition(position);
				if (item!=null) {
						Intent intent;
						// The same index rule as in getGoodslist decides which detail screen
						// opens, and it receives the product ID and the spec ID.
						if (index==-1) {
							intent=new Intent(IbeierGoodTypeActivity.this, IbeierShopGoodDeatilActivity.class);
						} else {
							intent=new Intent(IbeierGoodTypeActivity.this, CreditShopDetailActivity.class);
						}
						intent.putExtra("goodid", item.GoodsID);
						intent.putExtra("goodggid", item.p_standard_id);
							startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Runs the fetch on a worker thread and hands the page to the UI thread with message 4097,
	 * which updates orderList. A first page (pageIndex 1) that is empty or fails reports 36865; an
	 * empty later page sends 4099, which the handler does not act on, so pageIndex stays put.
	 */
	private void getStoreGoods() {
		final int seq=++requestSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<CPinfo> goodsList=getGoodslist();
					if (goodsList!=null&&goodsList.size()>0) {
						handler.obtainMessage(4097, seq, 0, goodsList).sendToTarget();
					}else {
						if(pageIndex!=1){
							handler.sendEmptyMessage(4099);
						}else{
							handler.sendEmptyMessage(36865);
						}
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}
	public List<CPinfo> getGoodslist() throws Exception{
		CPinfo item;
		List<CPinfo> list=new ArrayList<CPinfo>();;
		  Map<String, String> hashMap = new HashMap<String, String>();
          // Maps the chosen sort to sort_type: type 0 sends "1", type 1 sends "2", and type 2
          // sends "4" or "3" by pricenum.
          if (type==0) {
        	  hashMap.put("sort_type","1");
		}
          if (type==1) {
        	  hashMap.put("sort_type","2");
		}
          if (type==2) {
        	  if (pricenum.equals("1")) {
            	  hashMap.put("sort_type","4");
    		  }
              else {
            	  hashMap.put("sort_type","3");
    		  }
		}
          hashMap.put("pageNo",pageIndex+"");
          // Pages are fixed at 10 items.
          hashMap.put("pagesize",10+"");
          hashMap.put("p_type_id", typeId);
          JSONObject result =null;
          if (index==-1) {
        	  result=HttpUtil.Post("getBFGPlatShopByTypeShowV2_3.do", hashMap);
  		} else {
  			result=HttpUtil.PostJson("getXYGPlatProducByTypeShowXlsV2_7_1.do", hashMap);
  		}
          // Any returncode other than "00" yields an empty list, which getStoreGoods reports as
          // 36865 on page 1 or as 4099 on later pages.
          if (result.getString("returncode").equals("00")) {
        	  is_extend_status=result.optString("is_extend_status");
        	  img_url=result.optString("img_url");
				JSONArray goodarray = result.optJSONArray("resData");
				for (int i = 0; i < goodarray.length(); i++) {
					JSONObject  obj = goodarray.optJSONObject(i);
					item = new CPinfo(obj);
					list.add(item);
				}
          }
          return list;
	}


	@Override
	public void onReload(View v, int status) {
		neterrorview.setStatus(10);
		// Shows status 10 at once and waits 2 seconds before checking the network and reloading
		// page 1.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CommentUtil.isNetworkConnected(getBaseContext())) {
					pageIndex=1;
					getStoreGoods();
				}else{
					handler.sendEmptyMessage(4096);
				}
			}
		}, 2000);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvtype1:
			type=0;
			changetype();
			break;
		case R.id.tvtype2:
			type=1;
			changetype();
			break;
		case R.id.type3lay:
			type=2;
			changetype();
			break;
		}
	}
	/**
	 * Highlights the chosen sort in red and resets the others, then reloads from page 1.
	 */
	private void changetype(){
		if (type==0) {
			tvtype1.setTextColor(getResources().getColor(R.color.textred));
			tvtype2.setTextColor(getResources().getColor(R.color.text_color));
			tvtype3.setTextColor(getResources().getColor(R.color.text_color));
			type3img.setImageResource(R.drawable.hmkjp);
			// Leaving price sort resets the toggle, so the next price click always starts with
			// pricenum "1".
			flag=true;
			pricenum="";
		}
		else if (type==1) {
			tvtype1.setTextColor(getResources().getColor(R.color.text_color));
			tvtype2.setTextColor(getResources().getColor(R.color.textred));
			tvtype3.setTextColor(getResources().getColor(R.color.text_color));
			type3img.setImageResource(R.drawable.hmkjp);
			flag=true;
			pricenum="";
		}else if (type==2) {
			tvtype1.setTextColor(getResources().getColor(R.color.text_color));
			tvtype2.setTextColor(getResources().getColor(R.color.text_color));
			tvtype3.setTextColor(getResources().getColor(R.color.textred));
			// Repeated price clicks alternate: the first sends pricenum "1" (sort_type 4), the
			// second "2" (sort_type 3), the third "1" again.
			if (flag) {
				pricenum="1";
				type3img.setImageResource(R.drawable.hmkjp1);
				flag=false;
			} else {
				pricenum="2";
				type3img.setImageResource(R.drawable.hmkjp2);
				flag=true;
			}
		}
		pageIndex=1;
		getStoreGoods();
	}
	
}
