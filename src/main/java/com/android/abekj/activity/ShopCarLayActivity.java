/*
 * Shows the user's shopping cart on a pull-to-refresh screen and keeps it in sync with the server.
 * Each cart change (loading, changing a quantity, selecting, deleting, checking out) runs an HTTP
 * post on a new thread. The thread stores the server's returnmsg in a shared field and sends a
 * numbered message to the main-thread handler. The handler then redraws the rows, recomputes the
 * total of checked rows, reloads the cart, or opens the order screen. Row data lives in a list,
 * and each row's checked state lives in a map keyed by the same position. When the cart load
 * fails, a recommended-goods grid is fetched instead, and onResume triggers a reload each time the
 * screen comes back.
 */
package com.android.abekj.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.MyGridView;
import com.android.ibeierbuy.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCarLayActivity extends BaseActivity {

	private ListView prlist;
	/**
	 * Rebuilt by inigoodview on every successful cart load, always over the shared list.
	 */
	private ComAdapter<CPinfo> adapter;
	private TextView tvallmoney;
	/**
	 * Cart rows; index i must match key i in hashMap. It is only replaced on the main thread,
	 * through a runnable posted from the loading thread.
	 */
	private List<CPinfo> list;
	/**
	 * Record count from the latest server response; setPrise shows the empty view when it is zero
	 * or less.
	 */
	private int shopcar_num;

	/**
	 * Decimal string; setPrise resets it to "0.0" and recomputes it from the checked rows,
	 * replacing any server totalAmtSum written here.
	 */
	private String shopcarAmtSum = "0.0";
	/**
	 * Position to checked flag; setPrise reads keys 0 to size-1, so keys must run without gaps
	 * from 0.
	 */
	private HashMap<Integer, Boolean> hashMap;
	private ImageView allchosebtn;
	/**
	 * Whether every row is checked. The all-select click flips it before ShopCarSelctall reads it
	 * to choose the is_select value sent.
	 */
	private boolean isallslect = true;

	/**
	 * Time of the previous back press, used for the two-second double-press exit.
	 */
	private long exitTime = 0;
	private TextView buybtn;
	/**
	 * -1 when the extra is absent; then the back button is hidden and the back key uses the
	 * double-press exit.
	 */
	private int isvbackbtn;

	/**
	 * returnmsg of the latest response, written by worker threads and shown by the handler on
	 * error messages.
	 */
	private String errorlog;

	private ImageButton zybackbtn;

	/**
	 * Set by setPrise when at least one row is checked; gates the buy button.
	 */
	private boolean isbuy;
	private MyGridView tjgoodgridv;
	private ComAdapter<CPinfo> TjAdapter;
	private List<CPinfo> TjGoodlist;
	private ScrollView nodataview;
	private RelativeLayout dataview;
	private SmartRefreshLayout refreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopcarlay_main);
		initBarUtils.setWindowImmersiveState(this);

		// Missing extra yields -1, which is the "no back button" mode.
		isvbackbtn = getIntent().getIntExtra("isvbackbtn", -1);

		isallslect = true;
		// Must run before the visibility branch below, because it assigns zybackbtn.
		IniViews();

		if (isvbackbtn != -1) {
			zybackbtn.setVisibility(View.VISIBLE);
		} else {
			zybackbtn.setVisibility(View.GONE);
		}


	}

	private void IniViews() {

		tjgoodgridv = (MyGridView) findViewById(R.id.tjgoodgridv);
		tjgoodgridv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				// Opens the product detail screen with the product id and its specification id.
				CPinfo goods = (CPinfo) parent.getItemAtPosition(position);
				if (goods != null) {
					Intent infointent = new Intent(ShopCarLayActivity.this, IbeierShopGoodDeatilActivity.class);//商品详情
					infointent.putExtra("goodid", goods.GoodsID);
					infointent.putExtra("goodggid", goods.p_standard_id);
					startActivity(infointent);
				}
			}
		});
		nodataview = (ScrollView) findViewById(R.id.nodataview);
		dataview = (RelativeLayout) findViewById(R.id.dataview);

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// Only pull-down refresh is used; the cart is loaded in one request.
		refreshLayout.setEnableLoadMore(false);
		//刷新监听
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				if (CommentUtil.isNetworkConnected(ShopCarLayActivity.this)) {
					// The response arrives on the handler, which redraws the list.
					ShopCarListThread();
				} else {
					ToastUtil.showToast(ShopCarLayActivity.this, "请检查您的网络！");
				}
				// Called right after starting the thread, so the spinner stops before the request
				// completes.
				refreshlayout.finishRefresh();
			}
		});

		//掉转确认订单页面
		buybtn = (TextView) findViewById(R.id.buybtn);
		tvallmoney = (TextView) findViewById(R.id.tvallmoney);


		zybackbtn = (ImageButton) findViewById(R.id.zybackbtn);
		zybackbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		prlist = (ListView) findViewById(R.id.prlist);

		allchosebtn = (ImageView) findViewById(R.id.allchosebtn);
		allchosebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no rows the tap does nothing, since there is nothing to toggle on the
				// server.
				if (list != null && list.size() > 0) {
					// If all rows are checked, uncheck them all locally; otherwise check them all.
					// Then flip the flag the server call will read.
					if (isallslect) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).is_select = "0";
							hashMap.put(i, false);
						}

						isallslect = false;
					} else {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).is_select = "1";
							hashMap.put(i, true);
						}

						isallslect = true;
					}

					// On success the handler's 36866 case notifies the adapter and recomputes the
					// total.
					ShopCarSelctallThread();

				}


			}
		});


	}

	@Override
	public void onResume() {
		super.onResume();
		// autoRefresh fires the refresh listener, so the cart reloads on every resume.
		refreshLayout.autoRefresh();
	}

	public void inigoodview() {
		// Binds each cart row: check icon, stock hint, plus/minus enablement, text, and the click
		// handlers that start server calls.
		adapter = new ComAdapter<CPinfo>(list, R.layout.shopcar_item) {

			@Override
			public void bindView(ViewHolder holder, final CPinfo goods) {
				goods.setGoodsID(goods.p_id);
				// Rows bind nothing while the map is empty, e.g. between a reload's clear and the
				// posted data swap.
				if (hashMap != null && hashMap.size() > 0) {
					if (hashMap.get(holder.getItemPosition())) {
						holder.setImageResource(R.id.checkbtn, R.drawable.zicarchose);
					} else {
						holder.setImageResource(R.id.checkbtn, R.drawable.zicarchosefalse);
					}
					// p_stock must parse as a number. Example: "8" shows the remaining count, "15"
					// shows the low-stock text, "30" hides the hint.
					if (new BigDecimal(goods.p_stock).intValue() <= 10) {
						holder.setVisibility(R.id.tvgoodkc, View.VISIBLE);
						holder.setText(R.id.tvgoodkc, "仅剩" + goods.p_stock + "件");
						holder.setTextColor(R.id.tvgoodkc, getResources().getColor(R.color.titleback));
					} else if (new BigDecimal(goods.p_stock).intValue() <= 20) {
						holder.setVisibility(R.id.tvgoodkc, View.VISIBLE);
						holder.setText(R.id.tvgoodkc, "库存紧张");
						holder.setTextColor(R.id.tvgoodkc, getResources().getColor(R.color.textred));
					} else {
						holder.setVisibility(R.id.tvgoodkc, View.INVISIBLE);
					}
					// Plus is greyed once the quantity reaches stock, e.g. buy_num 5 with stock 5.
					if (goods.getBuy_num() >= new BigDecimal(goods.p_stock).intValue()) {
						holder.setImageResource(R.id.tvadd, R.drawable.zicarjiagray);
						holder.setEnabled(R.id.tvadd, false);
					} else {
						holder.setImageResource(R.id.tvadd, R.drawable.zicarjia);
						holder.setEnabled(R.id.tvadd, true);
					}
					// Minus is disabled at one unit, so removing the last unit goes through the
					// delete dialog instead.
					if (goods.getBuy_num() <= 1) {
						holder.setImageResource(R.id.tvdel, R.drawable.zicarjgray);
						holder.setEnabled(R.id.tvdel, false);
					} else {
						holder.setImageResource(R.id.tvdel, R.drawable.zicarj);
						holder.setEnabled(R.id.tvdel, true);
					}


					holder.setText(R.id.tvgoodname, goods.GoodsName);

					holder.setText(R.id.tvgoodprice, "￥" + goods.GoodsPrice);
					holder.setText(R.id.tvnum, String.valueOf(goods.buy_num));

					holder.setText(R.id.tv_guigdes, String.valueOf(goods.p_standard));
					holder.setURLCustomImageRad(R.id.goodimg, goods.smallimg);
					if (!Stringutil.isEmptyString(goods.deposit_amt)) {
						// Price after the deposit deduction, e.g. GoodsPrice 99.00 minus
						// deposit_amt 10.00 gives 89.00.
						holder.setText(R.id.tvxfjpay, "抵用后仅付 ￥" + new BigDecimal(goods.GoodsPrice).subtract(new BigDecimal(goods.deposit_amt)).toString());
					}

					holder.setOnClickListener(R.id.tvdelgood, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							ShowDelGoodAlter(goods);
						}
					});
					holder.setOnClickListener(R.id.checkbtn, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Flips both the row flag and the map entry before the server call, so
							// the redraw after success already shows the new state.
							if (goods.is_select.equals("0")) {
								hashMap.put(holder.getItemPosition(), true);
								goods.is_select = "1";
							} else {
								hashMap.put(holder.getItemPosition(), false);
								goods.is_select = "0";
							}
							ShopCarSelctThread(goods);
						}
					});
					holder.setOnClickListener(R.id.tvadd, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Stock 0 only shows a toast. Otherwise the requested count goes into
							// num, and buy_num is updated by ShopCarAdd only after the server
							// accepts it.
							if (new BigDecimal(goods.p_stock).intValue() == 0) {
								ToastUtil.showToast(ShopCarLayActivity.this, "已达到最大数量");
							} else {
								int num = goods.getBuy_num() + 1;
								goods.setNum(num);
								ShopCarAddThread(goods);
							}

						}
					});
					holder.setOnClickListener(R.id.tvdel, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							int num = goods.getBuy_num();
							// Greys minus at once when the new count reaches 1, blocking repeat
							// taps before the server replies.
							if (num > 0) {
								num -= 1;
								goods.setNum(num);
								if (num <= 1) {
									holder.setImageResource(R.id.tvdel, R.drawable.zicarjgray);
									holder.setEnabled(R.id.tvdel, false);
								}
								ShopCarSubThread(goods);
							}

						}
					});
				}
			}
		};
		prlist.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Recomputes the total and the empty/data views for the new rows.
		setPrise();
	}

	/**
	 * Recomputes the cart total from scratch from rows marked true in hashMap. It also updates the
	 * all-select icon, the main screen's badge and the buy button.
	 */
	public void setPrise() {
		shopcarAmtSum = "0.0";
		isbuy = false;
		if (shopcar_num > 0) {
			nodataview.setVisibility(View.GONE);
			dataview.setVisibility(View.VISIBLE);
			int countnum = 0;
			// If every row is checked, the all-select icon is shown on and the flag set true.
			for (int i = 0; i < hashMap.size(); i++) {
				if (hashMap.get(i)) {
					countnum += 1;
				}
			}
			if (countnum == list.size()) {
				isallslect = true;
				allchosebtn.setImageResource(R.drawable.zicarchose);
			} else {
				isallslect = false;
				allchosebtn.setImageResource(R.drawable.zicarchosefalse);
			}

			// Badge on the main screen, reached through a static field.
			MainActivity.tvshopcarnum.setVisibility(View.VISIBLE);
			MainActivity.tvshopcarnum.setText(String.valueOf(shopcar_num));

			if (hashMap != null && hashMap.size() > 0) {
				for (int i = 0; i < hashMap.size(); i++) {
					if (hashMap.get(i)) {
						CPinfo cPinfo = list.get(i);
						// Adds price times quantity per checked row. Example: 12.50×2 and 3×1 give
						// 0.0+25.00 = 25.00, then 28.00.
						shopcarAmtSum = new BigDecimal(shopcarAmtSum).add(new BigDecimal(cPinfo.GoodsPrice).multiply(new BigDecimal(cPinfo.getBuy_num()))).toString();
						isbuy = true;
					}
				}

			}

			if (isbuy) {
				// HTML gives the label and the amount separate colours.
				String allprice = "<font color=\"#4A4A4A\"> 合计: </font>" + "<font color=\"#F20000\"> ￥" + shopcarAmtSum + "</font>";
				tvallmoney.setText(Html.fromHtml(allprice));

				buybtn.setBackgroundResource(R.drawable.jsbtnback);
				buybtn.setEnabled(true);
				// Listener is set again on each recompute; a tap shows the progress dialog, which
				// the handler stops on the reply.
				buybtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ShowDialog.startProgressDialog(ShopCarLayActivity.this, "请稍后");
						ShopCarCheckThread();
					}
				});
			} else {
				// No row checked: show a zero total and disable checkout.
				tvallmoney.setText(Html.fromHtml("<font color=\"#4A4A4A\"> 合计: </font>" + "<font color=\"#F20000\"> ￥0.0</font>"));
				buybtn.setBackgroundResource(R.drawable.jsbtnbackfalse);
				buybtn.setEnabled(false);
			}

		} else {
			// Empty cart: show the empty view and hide the badge.
			nodataview.setVisibility(View.VISIBLE);
			dataview.setVisibility(View.GONE);
			MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);

			buybtn.setBackgroundResource(R.drawable.jsbtnbackfalse);
			buybtn.setEnabled(false);
		}

	}

	/**
	 * 确认订单检测
	 */
	private void ShopCarCheckThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarCheck();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	/**
	 * 跳转确认订单页面
	 *
	 * @throws Exception
	 */
	public void ShopCarCheck() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// getString throws if a key is missing; the thread wrapper turns that into the error
		// message 36865.
		params.put("customer_id", userid);
		JSONObject response = HttpUtil.Post("showBFGPlatMcCustomerBuyCartInfoByCheckV2_3.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		// "00" opens the order screen through 36867; any other code shows returnmsg.
		if (returncode.equals("00")) {
			handler.sendEmptyMessage(36867);

		} else {
			handler.sendEmptyMessage(36865);
		}
	}


	/**
	 * 获取购物车列表
	 */
	private void ShopCarListThread() {

		// Clears the map and list on the main thread before fetching, and notifies the adapter so
		// the list view stops showing rows that are gone.
		if (hashMap == null) {
			hashMap = new HashMap<Integer, Boolean>();
		} else {
			hashMap.clear();
		}


		if (list == null) {
			list = new ArrayList<CPinfo>();
		} else {
			list.clear();
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarList();
				} catch (Exception e) {
					handler.sendEmptyMessage(4101);
				}
			}
		}).start();
	}

	public void ShopCarList() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		JSONObject response = HttpUtil.Post("showBFGPlatMcCustomerBuyCartInfoV2_2.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			// Response counts are stored before the rows are swapped in; setPrise later reads
			// shopcar_num.
			shopcar_num = response.optInt("totalRecords", 0);
			shopcarAmtSum = response.optString("totalAmtSum");
			JSONArray array = response.optJSONArray("resData");
			final List<CPinfo> newList = new ArrayList<CPinfo>();
			final HashMap<Integer, Boolean> newMap = new HashMap<Integer, Boolean>();
			// Builds a fresh list and map off the main thread; the shared ones are not touched
			// here.
			if (array != null && array.length() > 0) {
				int checknum = 0;

				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					CPinfo info = new CPinfo(jsonObject);
					if (info.is_select.equals("1")) {
						newMap.put(i, true);
						checknum += 1;
					} else {
						newMap.put(i, false);
					}
					newList.add(info);
					// Compares checked rows so far with rows so far, so the last row decides the
					// icon. Each row posts its own icon update.
					if (checknum == newList.size()) {
						isallslect = false;

						handler.post(new Runnable() {
							@Override
							public void run() {
								allchosebtn.setImageResource(R.drawable.zicarchose);
							}
						});
					} else {
						isallslect = true;

						handler.post(new Runnable() {
							@Override
							public void run() {
								allchosebtn.setImageResource(R.drawable.zicarchosefalse);
							}
						});
					}
				}

			}

			// Posted before message 4096 on the same queue, so the data swap runs before
			// inigoodview binds rows.
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.clear();
					list.addAll(newList);
					hashMap.clear();
					hashMap.putAll(newMap);
				}
			});
			handler.sendEmptyMessage(4096);
		} else {
			// Failure shows the empty view and loads recommendations (4101). A "00" reply with
			// zero rows still goes through 4096, where setPrise shows the empty view.
			handler.sendEmptyMessage(4101);
		}
	}

	/**
	 * 增加购物车数量
	 */
	private void ShopCarAddThread(final CPinfo pinfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarAdd(pinfo);
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	public void ShopCarAdd(CPinfo pinfo) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		params.put("p_id", pinfo.GoodsID);
		params.put("p_standard_id", pinfo.p_standard_id);
		// Sends the requested count from num; the confirmed count is updated only on success.
		params.put("buy_num", "" + pinfo.getNum());
		JSONObject response = HttpUtil.Post("manageBfgPlatMcCustomerBuyCartInfoV2_2.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			shopcar_num = response.optInt("totalRecords", 0);
			shopcarAmtSum = response.optString("totalAmtSum");
			// Commits the requested count as the confirmed count, then the handler redraws.
			pinfo.setBuy_num(pinfo.getNum());
			handler.sendEmptyMessage(36866);
		} else {
			handler.sendEmptyMessage(36865);
		}


	}


	/**
	 * 减少购物车数量
	 */
	private void ShopCarSubThread(final CPinfo pinfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarSub(pinfo);
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	public void ShopCarSub(CPinfo pinfo) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		params.put("p_id", pinfo.GoodsID);
		params.put("p_standard_id", pinfo.p_standard_id);
		params.put("buy_num", "" + pinfo.getNum());
		// The same flow serves decrements and deletion; deletion sends a count of 0.
		JSONObject response = HttpUtil.Post("manageBfgPlatMcCustomerBuyCartInfoByDownV2_3.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			shopcar_num = response.optInt("totalRecords", 0);
			shopcarAmtSum = response.optString("totalAmtSum");
			String shopCartNum = response.optString("shop_cart_num");
			// A returned cart count, when present, replaces the row's p_stock.
			if (!Stringutil.isEmptyString(shopCartNum)) {
				pinfo.p_stock = shopCartNum;
			}
			pinfo.setBuy_num(pinfo.getNum());
			// A count of zero means the row is gone, so 36868 reloads the whole cart to keep list
			// positions and map keys aligned.
			if (pinfo.getBuy_num() <= 0) {
				handler.sendEmptyMessage(36868);
			} else {
				handler.sendEmptyMessage(36866);
			}
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	/**
	 * 购物车选择
	 */
	private void ShopCarSelctThread(final CPinfo cPinfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarSelct(cPinfo);
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	public void ShopCarSelct(CPinfo pinfo) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		params.put("p_id", pinfo.GoodsID);
		// Sends the product id and the already flipped is_select; the redraw comes from 36866 on
		// success.
		params.put("is_select", pinfo.is_select);
		JSONObject response = HttpUtil.Post("checkBfgPlatMcCustomerBuyCartInfoV2_3.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			handler.sendEmptyMessage(36866);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	/**
	 * 购物车全选
	 */
	private void ShopCarSelctallThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ShopCarSelctall();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	public void ShopCarSelctall() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customer_id", userid);
		// isallslect has already been flipped by the click handler, so it holds the target state.
		if (isallslect) {
			params.put("is_select", "1");
		} else {
			params.put("is_select", "0");
		}
		JSONObject response = HttpUtil.Post("checkBfgPlatMcCustomerBuyCartByAllPidV2_3.do", params);
		String returncode = response.getString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			handler.sendEmptyMessage(36866);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	public void ShowDelGoodAlter(final CPinfo pinfo) {
		// Confirmation dialog; it is not cancelable, so only its two buttons close it.
		final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
		View outerView = LayoutInflater.from(this).inflate(R.layout.custmtoast, null);

		TextView title = (TextView) outerView.findViewById(com.od.R.id.title);
		TextView content = (TextView) outerView.findViewById(com.od.R.id.content);
		Button qrover = (Button) outerView.findViewById(R.id.yestrue);
		Button qutover = (Button) outerView.findViewById(R.id.canclebtn);
		title.setVisibility(View.GONE);


		qutover.setText("取消");
		qrover.setText("删除");
		content.setText("从购物车里删除该商品？");

		qutover.setVisibility(View.VISIBLE);
		dialog.setContentView(outerView);
		dialog.setCancelable(false);
		dialog.show();
		qutover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		qrover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Deletion is a decrement to 0, which ends in a full cart reload.
				pinfo.setNum(0);
				dialog.dismiss();
				ShopCarSubThread(pinfo);
			}
		});
	}


	public void getTjThread() {
		// The progress dialog is stopped by the handler, which stops it first for any message.
		ShowDialog.startProgressDialog(this, "请稍后");
		if (TjGoodlist == null) {
			TjGoodlist = new ArrayList<CPinfo>();
		} else {
			// Cleared list and notified adapter let the grid drop old items before the new ones
			// arrive.
			TjGoodlist.clear();
		}
		if (TjAdapter != null) {
			TjAdapter.notifyDataSetChanged();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					gettjgoodList();
				} catch (Exception e) {
					handler.sendEmptyMessage(36865);
				}
			}
		}).start();
	}


	public void gettjgoodList() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// Posts with no parameters; returncode is read with optString, so a missing code takes the
		// error branch.
		JSONObject response = HttpUtil.Post("recommendProductList.do", params);
		String returncode = response.optString("returncode");
		errorlog = response.getString("returnmsg");
		if (returncode.equals("00")) {
			JSONArray array = response.optJSONArray("resData");
			CLog.e("resData", String.valueOf(array));
			final List<CPinfo> newList = new ArrayList<CPinfo>();
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jsonObject = array.optJSONObject(i);
					CPinfo info = new CPinfo(jsonObject);
					newList.add(info);
				}
			}
			// Items are added on the main thread before message 4102 builds the grid adapter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					TjGoodlist.addAll(newList);
				}
			});
			handler.sendEmptyMessage(4102);
		} else {
			handler.sendEmptyMessage(36865);
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before every case, so any reply closes a pending progress dialog.
			ShowDialog.stopProgressDialog();
			switch (msg.what) {
				case 36865:
					// Falls back to a generic text when the server message is empty.
					ToastUtil.showToast(ShopCarLayActivity.this, Stringutil.isEmptyString(errorlog) ? "抱歉，数据出错啦,请重新操作" : errorlog);
					break;


				case 4101:
					// Failed cart load: hide the badge, show the empty view and fill it with
					// recommendations.
					MainActivity.tvshopcarnum.setVisibility(View.INVISIBLE);
					nodataview.setVisibility(View.VISIBLE);
					dataview.setVisibility(View.GONE);
					getTjThread();
					break;

				case 4096:
					inigoodview();
					break;

				case 36866:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					setPrise();
					break;

				case 36867:
					Intent intent = new Intent(ShopCarLayActivity.this, ShopIbeierCarActivity.class);//调转下单页面
					startActivity(intent);
					break;

				case 36868:
					// Reloads the cart after a row reaches zero, if the network is available.
					if (CommentUtil.isNetworkConnected(ShopCarLayActivity.this)) {
						ShopCarListThread();
					} else {
						ToastUtil.showToast(ShopCarLayActivity.this, "请检查您的网络！");
					}
					break;

				case 4102:

					// Recommended items show GoodsMPrice, and the deposit-deducted price when
					// deposit_amt is present.
					TjAdapter = new ComAdapter<CPinfo>(TjGoodlist, R.layout.ibeiershophome_gooditem) {

						@Override
						public void bindView(ViewHolder holder, CPinfo goods) {
							holder.setURLImageRad(R.id.goodimg, goods.smallimg);
							holder.setText(R.id.goodname, goods.GoodsName);
							holder.setText(R.id.goodPrice, "￥" + goods.GoodsMPrice);
							holder.setText(R.id.goodsalenum, "人气:" + goods.sale_num);
							if (!Stringutil.isEmptyString(goods.deposit_amt)) {
								holder.setText(R.id.gooddkprice, "￥" + new BigDecimal(goods.GoodsMPrice).subtract(new BigDecimal(goods.deposit_amt)).toString());
							}
						}
					};
					tjgoodgridv.setAdapter(TjAdapter);
					TjAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Double-press exit applies only when the screen was opened without the back-button extra.
		if (isvbackbtn == -1 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at t shows the toast; a second press before t+2000 ms exits,
			// and a later one shows the toast again.
			if ((System.currentTimeMillis() - exitTime) >= 2000) {
				Toast.makeText(ShopCarLayActivity.this, "再按一次退出" + getResources().getString(com.qq.e.R.string.app_name), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				EDcrulocad.clear().commit();
				finish();
			}
			// The key is consumed, so the default back handling does not also close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
