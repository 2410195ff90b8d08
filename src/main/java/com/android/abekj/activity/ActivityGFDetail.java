/*
 * Shows one shop's catalogue as a category list beside a sectioned product list, keeps a cart
 * summary bar in step with the server, and offers favouriting and sharing to QQ and WeChat. Each
 * server call runs on a plain worker thread through HttpUtil.Post and stores its results in
 * fields. It then either posts a numbered message to the handler or calls setPrise, which moves
 * its own view work onto the UI thread. onResume starts the catalogue load; on success the handler
 * fills the shop header and calls initData, which builds both adapters and links category clicks
 * and list scrolling through the shared flagArray. Cart edits from the product adapter or the cart
 * popup update productCategorizes locally and are then pushed to the server, whose returned totals
 * drive the bar.
 */
package com.android.abekj.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.hmkj.Listener.ShopToDetailListener;
import com.android.hmkj.Listener.onCallBackListener;
import com.android.hmkj.adapter.ShopAdapter;
import com.android.hmkj.adapter.SlidAdapter;
import com.android.hmkj.adapter.TestSectionedAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.Mcinfo;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ThreadManager;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.WxUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CircleImageView;
import com.android.hmkj.view.PinnedHeaderListView;
import com.android.ibeierbuy.R;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as onCallBackListener on the product adapter and as ShopToDetailListener on the
 * cart-popup adapter; userid, mc_id, userphone and editor are not declared here, so they come from
 * the superclass.
 */
public class ActivityGFDetail extends BaseActivity implements onCallBackListener, ShopToDetailListener {
    private ListView classlist;
    SlidAdapter adapter;
    private LinearLayout conlay;
    private List<String> typelist;
    /**
     * Public and static, so the category list outlives this instance and is reachable from other
     * classes; getDateThread swaps in a new empty list before each load and initData fills it.
     */
    public static List<TypeInfo> productCategorizes;
    private TestSectionedAdapter sectionedAdapter;
    ShopAdapter shopAdapter;
    private ListView popShopCartListView;
    private PinnedHeaderListView goodlist;
    private Button shopCart, shop_car_num_bg, shop_car_pay, pop_car_num_bg, pop_pay, backbtn;
    private TextView shop_car_price, pop_price, shoname, shondes;
    private CircleImageView shopimg;
    private ImageView favbtn, sharebtn;
    /**
     * Static as well, so it is shared by every instance; the code sets it to null after each
     * dismissal it performs itself.
     */
    public static PopupWindow popupWindow;
    private PopupWindow SharepopupWindow;
    /**
     * Full-window transparent layer on the decor view where the flying add-to-cart icons are
     * drawn.
     */
    private FrameLayout animation_viewGroup; //动画容器
    /**
     * Cleared by a category click so the scroll that its setSelection triggers does not re-sync
     * the highlight; the next onScroll sets it back to true.
     */
    private boolean isScroll = true;
    /**
     * Number of add-to-cart animations currently running; when it drops back to 0 the layer is
     * emptied.
     */
    private int number = 0;
    /**
     * Set while the animation layer holds finished icons waiting to be removed; message 36868
     * clears the layer and resets it.
     */
    private boolean isClean = false;
    /**
     * Last returnmsg from a cart request, shown by message 36865 in place of the generic error
     * toast whenever it is not empty.
     */
    private String errorlog;
    /**
     * One flag per category, true for the highlighted one; the array is handed to SlidAdapter, and
     * the code flips entries in place and then calls notifyDataSetChanged.
     */
    private boolean[] flagArray;
    /**
     * Cart item count from the server; above 0 the cart bar is enabled, at 0 it shows the empty
     * state.
     */
    private int shopcar_num;
    /**
     * Raw category array from the catalogue response, turned into TypeInfo entries by initData.
     */
    private JSONArray goodarray;
    /**
     * Product passed in the intent under the key "mcinfo"; when present, initData scrolls to it
     * and marks it selected.
     */
    private CPinfo tjcpinfo;
    /**
     * Cart lines for the popup, replaced with a fresh list before each cart fetch.
     */
    private List<CPinfo> cPinfos;
    /**
     * Cart total as the server formats it, shown after a currency sign.
     */
    private String shopcarAmtSum;
    /**
     * Set by setPrise when any cart line asks for more than its stock, which disables the popup's
     * pay button.
     */
    private boolean isbuy;
    public Mcinfo mcinfo;
    /**
     * isfav is "1" when the shop is a favourite and "0" otherwise; store_status is the server's
     * flag, where "0" maps to favourited.
     */
    private String isfav = "0", store_status;
    private Tencent mTencent;
    public IWXAPI msgApi;
    /**
     * Reloads the catalogue each time the screen comes back to the foreground, behind a progress
     * dialog that the handler closes on any message; without a connection it only shows a toast
     * and the old content stays.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isConnet = CommentUtil.isNetworkConnected(getBaseContext());
        if (isConnet) {
            ShowDialog.startProgressDialog(ActivityGFDetail.this, "努力加载中...");
            getDateThread();
        } else {
            ToastUtil.showToast(this, "您的网络不给力,请检查网络");
        }

    }

    /**
     * Registers the WeChat and QQ clients before the layout is set, then reads the product to jump
     * to and wires the views; no data is loaded here, only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        setContentView(R.layout.gfdetail_main);
        initBarUtils.setWindowImmersiveState(this);
        tjcpinfo = (CPinfo) getIntent().getSerializableExtra("mcinfo");
        initViews();

    }

    /**
     * Finds the header, cart bar and list views and attaches click handlers; the pay button's
     * handler is attached later by setPrise, once totals are known.
     */
    private void initViews() {
        conlay = (LinearLayout) findViewById(R.id.conlay);
        // The layer has to exist before any icon animation, because setAnim adds its icons to it.
        animation_viewGroup = createAnimLayout();
        favbtn = (ImageView) findViewById(R.id.favbtn);
        favbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped before the request so SendFav picks the add or delete call
                // from the new value, and the success message shows the matching icon.
                if (isfav.equals("0")) {
                    isfav = "1";
                } else if (isfav.equals("1")) {
                    isfav = "0";
                }
                SendFavThread();

            }
        });
        sharebtn = (ImageView) findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                oncreatSharePop();


            }
        });
        classlist = (ListView) findViewById(R.id.classlist);

        goodlist = (PinnedHeaderListView) findViewById(R.id.goodlist);
        shopCart = (Button) findViewById(R.id.shop_car);
        shop_car_num_bg = (Button) findViewById(R.id.shop_car_num_bg);
        shop_car_price = (TextView) findViewById(R.id.shop_price);
        shoname = (TextView) findViewById(R.id.shoname);
        shondes = (TextView) findViewById(R.id.shondes);
        shopimg = (CircleImageView) findViewById(R.id.shopimg);
        shopimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityGFDetail.this, MyGFCenter.class));
            }
        });
        shop_car_pay = (Button) findViewById(R.id.shop_pay);
        shopCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Fetches the cart lines first; the popup opens only after they arrive.
                ShopCarListThread();
            }
        });
        backbtn = (Button) findViewById(R.id.my_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void getDateThread() {
        // Reset on the UI thread before the worker starts, so the list built by initData holds
        // only this load's categories.
        productCategorizes = new ArrayList<TypeInfo>();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    GetShopGood();
                } catch (Exception e) {
                    // Any exception, a network failure included, ends as the load-failure message.
                    handler.sendEmptyMessage(36866);
                }
            }
        }).start();
    }

    /**
     * Posts the customer and shop ids. Shop info and store_status are read whatever returncode
     * says, so the failure path can still fill the header; only returncode "00" stores the cart
     * totals and categories and sends 61441.
     */
    private void GetShopGood() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("mc_id", mc_id);
        JSONObject jsonObject = HttpUtil.Post("getBFGMcProductByTypeXlsV2.do", params);
        String returncode = jsonObject.optString("returncode");
        JSONObject jobj = jsonObject.optJSONObject("resData1");
        // A missing or empty resData1 leaves any earlier mcinfo in place.
        if (jobj != null && jobj.length() > 0) {
            mcinfo = new Mcinfo(jobj);
        }
        store_status = jsonObject.optString("store_status");
        if (returncode.equals("00")) {
            shopcar_num = jsonObject.optInt("p_num");
            shopcarAmtSum = jsonObject.optString("totalAmtSum");
            goodarray = jsonObject.optJSONArray("resData");
            handler.sendEmptyMessage(61441);
        } else {
            handler.sendEmptyMessage(36866);
        }
    }

    /**
     * Runs on the UI thread from message 61441. Builds one TypeInfo per category entry with the
     * first one highlighted, then builds the sectioned product list and the category list over the
     * same order. Finally it links the two lists in both directions and jumps to the product
     * passed in, if any.
     */
    public void initData() {
        if (goodarray != null) {
            if (goodarray.length() > 0) {
                flagArray = new boolean[goodarray.length()];
                for (int i = 0; i < goodarray.length(); i++) {
                    if (i == 0) {
                        flagArray[i] = true;
                    } else {
                        flagArray[i] = false;
                    }

                    JSONObject person = goodarray.optJSONObject(i);
                    TypeInfo tf = new TypeInfo(person);
                    productCategorizes.add(tf);
                }
            }
        }

        // Category names in the same order as productCategorizes, so row i of the category list is
        // section i of the product list.
        typelist = new ArrayList<String>();
        sectionedAdapter = new TestSectionedAdapter(this, productCategorizes);

        // The product adapter reports the tapped icon and its location; doAnim flies a copy of it
        // toward the pay button.
        sectionedAdapter.SetOnSetHolderClickListener(new TestSectionedAdapter.HolderClickListener() {
            @Override
            public void onHolderClick(Drawable icon, int[] loction) {
                doAnim(icon, loction);
            }
        });
        for (TypeInfo tif : productCategorizes) {
            typelist.add(tif.mc_type_name);
        }
        goodlist.setAdapter(sectionedAdapter);
        sectionedAdapter.notifyDataSetChanged();
        sectionedAdapter.setCallBackListener(this);
        adapter = new SlidAdapter(this, typelist, flagArray);
        classlist.setAdapter(adapter);
        // Refreshes the cart bar with the totals from this load.
        setPrise();
        classlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the onScroll that the setSelection below triggers from overriding the
                // highlight just chosen.
                isScroll = false;

                for (int i = 0; i < typelist.size(); i++) {
                    if (i == position) {
                        flagArray[i] = true;
                    } else {
                        flagArray[i] = false;
                    }

                }
                adapter.notifyDataSetChanged();

                // The section's first row is found by counting each earlier section's items plus
                // one header row. Example: with sections of 3 and 5 items, clicking category 2
                // gives (3+1)+(5+1) = 10.
                int Count = 0;
                for (int i = 0; i < position; i++) {
                    Count += sectionedAdapter.getCountForSection(i) + 1;
                }

                goodlist.setSelection(Count);


            }
        });
        goodlist.setOnScrollListener(new AbsListView.OnScrollListener() {
            // y is the section highlighted last and x the one found in this pass; z is never
            // changed, so setSelection(z) scrolls the category list to its top.
            int y = 0;
            int x = 0;
            int z = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // When scrolling stops with the product list at its very top, the category list
                // returns to its first row; at the very bottom it is moved to a fixed position.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

                    if (goodlist.getLastVisiblePosition() == goodlist.getCount() - 1) {
                        classlist.setSelection(130);
                    }
                    if (goodlist.getFirstVisiblePosition() == 0) {
                        classlist.setSelection(0);
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (isScroll) {
                    for (int i = 0; i < typelist.size(); i++) {
                        // getSectionForPosition maps the first visible row to its category index,
                        // which becomes the only true flag.
                        if (i == sectionedAdapter.getSectionForPosition(firstVisibleItem)) {
                            flagArray[i] = true;
                            x = i;
                        } else {
                            flagArray[i] = false;
                        }

                    }
                    // The category adapter is refreshed only when the section changes, not on
                    // every scroll frame.
                    if (x != y) {
                        adapter.notifyDataSetChanged();
                        y = x;
                        if (y == classlist.getLastVisiblePosition()) {
                            classlist.setSelection(z);
                        }
                        if (x == classlist.getFirstVisiblePosition()) {
                            classlist.setSelection(z);
                        }

                        if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                            classlist.setSelection(130);
                        }
                    }
                } else {
                    isScroll = true;
                }
            }
        });
        // Finds the category whose id matches the passed product's p_type_id, then the product by
        // GoodsID; the outer break stops at the first matching category even when the product is
        // not found in it.
        if (tjcpinfo != null) {
            for (int i = 0; i < productCategorizes.size(); i++) {
                if (productCategorizes.get(i).id.equals(tjcpinfo.p_type_id)) {
                    for (int j = 0; j < productCategorizes.get(i).product.size(); j++) {
                        if (productCategorizes.get(i).product.get(j).GoodsID.equals(tjcpinfo.GoodsID)) {
                            int Count = 0;
                            for (int s = 0; s < i; s++) {
                                Count += sectionedAdapter.getCountForSection(s) + 1;
                            }
                            // Uses the same header-counting offset as a category click and lands
                            // on the section's header row; setSelcet then marks product j of
                            // section i.
                            goodlist.setSelection(Count);
                            sectionedAdapter.setSelcet(i, j);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Sends the favourite change off the UI thread; an exception only produces the generic error
     * toast via 36865.
     */
    public void SendFavThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    SendFav();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * When isfav is "1" it calls the add endpoint with the shop name, which needs mcinfo to be
     * loaded; otherwise it calls the delete endpoint. getString throws when returncode is missing,
     * and the caller turns that into 36865.
     */
    public void SendFav() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        String pathstr = "";
        if (isfav.equals("1")) {
            params.put("mc_name", mcinfo.mc_name);
            pathstr = "addBFMyStoreMc.do";
        } else {
            pathstr = "delBFMyStoreMc.do";
        }
        params.put("mc_id", mc_id);
        params.put("customer_id", userid);
        JSONObject jsonObject = HttpUtil.Post(pathstr, params);
        String returncode = jsonObject.getString("returncode");
        if (returncode.equals("00")) {
            handler.sendEmptyMessage(4103);
        } else {
            handler.sendEmptyMessage(4104);
        }
    }

    /**
     * Built on the main thread together with the other field initializers, so each message is
     * handled there. Every message first stops the progress dialog, including messages not sent
     * during a load.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                // 商品数据加载成功
                case 61441:
                    // Hides the layout that is shown when loading fails.
                    conlay.setVisibility(View.GONE);
                    if (shopcar_num > 0) {
                        shop_car_num_bg.setVisibility(View.VISIBLE);
                        shop_car_num_bg.setText(String.valueOf(shopcar_num));
                        shop_car_price.setText("￥" + shopcarAmtSum);
                        shop_car_price.setEnabled(true);
                        shopCart.setEnabled(true);
                        shop_car_pay.setEnabled(true);
                        shop_car_pay.setBackgroundResource(R.drawable.buyback);
                    } else {
                        shop_car_num_bg.setVisibility(View.GONE);
                        shop_car_price.setText("购物清单为空");
                        shop_car_price.setEnabled(false);
                        shopCart.setEnabled(false);
                        shop_car_pay.setEnabled(false);
                        shop_car_pay.setBackgroundResource(R.drawable.buybackfalse);
                    }
                    // store_status "0" sets isfav to "1" with the filled icon; any other non-empty
                    // value means not favourited; an empty value keeps the current state.
                    if (!Stringutil.isEmptyString(store_status)) {
                        if (store_status.equals("0")) {
                            isfav = "1";
                            favbtn.setImageResource(R.drawable.fav_icon);
                        } else {
                            isfav = "0";
                            favbtn.setImageResource(R.drawable.fav_iconfalse);
                        }
                    }
                    if (mcinfo != null) {
                        shoname.setText(mcinfo.mc_name);
                        shondes.setText(mcinfo.label);
                        SpaceApplication.imageLoader.displayImage(mcinfo.license, shopimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);

                    }
                    // Runs after the header is filled, so the adapters are built over the
                    // productCategorizes from this load.
                    initData();
                    break;
                // 商品数据加载失败
                case 36866:

                    // On load failure the fallback layout shows, the header is still filled if
                    // shop info came back, and setPrise redraws the bar from whatever totals the
                    // fields still hold.
                    conlay.setVisibility(View.VISIBLE);
                    if (!Stringutil.isEmptyString(store_status)) {
                        if (store_status.equals("0")) {
                            isfav = "1";
                            favbtn.setImageResource(R.drawable.fav_icon);
                        } else {
                            isfav = "0";
                            favbtn.setImageResource(R.drawable.fav_iconfalse);
                        }
                    }
                    if (mcinfo != null) {
                        shoname.setText(mcinfo.mc_name);
                        shondes.setText(mcinfo.label);
                        SpaceApplication.imageLoader.displayImage(mcinfo.license, shopimg, OptionUtil.delftoption(R.drawable.goodzwicon), OptionUtil.animateFirstListener);

                    }
                    setPrise();

                    break;
                // 请求出错
                case 36865:

                    ToastUtil.showToast(ActivityGFDetail.this, Stringutil.isEmptyString(errorlog) ? "抱歉，数据出错啦,请重新操作" : errorlog);


                    break;

                // 收藏操作成功
                case 4103:
                    // The server accepted the change; the icon follows the isfav value the click
                    // already set.
                    if (isfav.equals("1")) {
                        favbtn.setImageResource(R.drawable.fav_icon);
                        ToastUtil.showToast(ActivityGFDetail.this, "收藏成功");

                    } else {
                        favbtn.setImageResource(R.drawable.fav_iconfalse);
                        ToastUtil.showToast(ActivityGFDetail.this, "取消收藏");
                    }

                    break;
                // 收藏操作失败
                case 4104:
                    ToastUtil.showToast(ActivityGFDetail.this, "收藏操作失败");
                    break;
                // 关闭分享弹窗
                case 4105:
                    // Posted by the share options so the sheet closes on the UI thread, even when
                    // the click started a worker thread.
                    if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
                        SharepopupWindow.dismiss();
                        SharepopupWindow = null;
                    }
                    break;
                // 清空动画层
                case 36868:
                    // Removes every flown icon in one pass once the last animation has ended.
                    try {

                        animation_viewGroup.removeAllViews();
                    } catch (Exception e) {
                    }

                    isClean = false;
                    break;
            }
        }

        ;
    };

    /**
     * Dims the whole window while a popup is open; both popups restore 1f in their dismiss
     * listeners.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds a new share sheet each time it is opened and anchors it to the bottom of the window;
     * each option closes it through message 4105 before sharing.
     */
    private void oncreatSharePop() {
        View view = LayoutInflater.from(this).inflate(R.layout.share_diligo, null);
        Button cancle = (Button) view.findViewById(R.id.cancle);
        LinearLayout qqpy = (LinearLayout) view.findViewById(R.id.qqpy);
        LinearLayout wxpyq = (LinearLayout) view.findViewById(R.id.wxpyq);
        LinearLayout wxpy = (LinearLayout) view.findViewById(R.id.wxpy);
        qqpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sharetoqq is reached on this worker thread, so it posts the SDK call back to the
                // main thread itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(4105);
                        sharetoqq();
                    }
                }).start();
            }
        });
        wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4105);
                // WeChat sharing is skipped with a toast when the client is not installed; type 1
                // goes to the timeline, type 2 to a chat.
                if (msgApi.isWXAppInstalled()) {

                    Wxshare(1);

                } else {
                    ToastUtil.showToast(ActivityGFDetail.this, "您还未安装微信客户端！");
                }
            }
        });
        wxpy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4105);
                if (msgApi.isWXAppInstalled()) {
                    Wxshare(2);

                } else {
                    ToastUtil.showToast(ActivityGFDetail.this, "您还未安装微信客户端！");
                }
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
                    SharepopupWindow.dismiss();
                    SharepopupWindow = null;
                }
            }
        });

        SharepopupWindow = new PopupWindow(view, RadioGroup.LayoutParams.FILL_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT);
        SharepopupWindow.setAnimationStyle(R.style.AnimBottom);
        SharepopupWindow.setFocusable(true);
        SharepopupWindow.setTouchable(true);
        SharepopupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        SharepopupWindow.setBackgroundDrawable(dw);
        // Dims the window before the sheet shows; the dismiss listener undoes this however the
        // sheet closes.
        backgroundAlpha(0.5f);
        SharepopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        SharepopupWindow.showAtLocation(sharebtn, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds a default link share whose target carries the user id. The bundle is filled on the
     * calling thread, and only the shareToQQ call is posted to the main thread because the SDK
     * opens UI.
     */
    public void sharetoqq() {
        Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name));
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "购物省钱，分享赚钱。乐淘城，只为更好生活");
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://shop.example/share.html?p_uid=" + userid);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));

        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(ActivityGFDetail.this, bundle, qqShareListener);
                }
            }
        });
    }

    /**
     * The same link share, but with the user's phone in the summary and SHARE_TO_QQ_EXT_INT set to
     * 1; it calls the SDK directly on the calling thread.
     */
    public void sharetoqzone() {
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, getResources().getString(R.string.app_name));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "来自" + userphone + "的分享");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "https://shop.example/share.html?p_uid=" + userid);
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 1);
        mTencent.shareToQQ(ActivityGFDetail.this, params, qqShareListener);
    }

    /**
     * Sends a webpage message with a 60x60 thumbnail; scene 1 is the timeline, 2 is a single chat,
     * and any other value leaves the request's default scene.
     */
    private void Wxshare(int type) {

        // Also closes the sheet directly, in case message 4105 has not been handled yet.
        if (SharepopupWindow != null && SharepopupWindow.isShowing()) {
            SharepopupWindow.dismiss();
            SharepopupWindow = null;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://shop.example/share.html?p_uid=" + userid;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getResources().getString(R.string.app_name);
        msg.description = "购物省钱，分享赚钱。乐淘城，只为更好生活";
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.table);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 60, 60, true);

        msg.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);
        // The scaled bitmap is recycled once its bytes are taken, so it must not be used after
        // this.
        thumbBmp.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A fresh transaction id for each send: "webpage" followed by the current time in
        // milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        switch (type) {
            case 1:

                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
        }
        msgApi.sendReq(req);
    }

    private String buildTransaction(String type) {
        // With a null type the id is just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only QQ share results to the SDK so that qqShareListener receives the outcome.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * Shows a toast for each QQ share outcome; used by the direct share and by onActivityResult.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtil.showToast(ActivityGFDetail.this,
                    "取消QQ分享");
        }

        @Override
        public void onComplete(Object response) {
            ToastUtil.showToast(ActivityGFDetail.this,
                    "QQ分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showToast(ActivityGFDetail.this,
                    "QQ分享失败");
        }
    };

    /**
     * @return 创建动画层
     */
    private FrameLayout createAnimLayout() {
        // Adds a full-window transparent FrameLayout on the decor view so flying icons draw above
        // both lists and are not clipped by them; initViews creates it once.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 运输商品抛物线
     */
    private void doAnim(Drawable headicon, int[] start_location) {
        // When the layer still holds finished icons, they are removed before animating. On that
        // path the finally block leaves isClean true, so the next call clears the layer again
        // first.
        if (!isClean) {
            setAnim(headicon, start_location);
        } else {
            try {

                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(headicon, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }
        }
    }

    /**
     * 设置加入购物车的动画
     */
    private void setAnim(Drawable headicon, int[] start_location) {


        // Scales from 1.2 to 0.6 around the centre while rotating 180 degrees. The horizontal move
        // is linear and the vertical move accelerates, so together they trace a falling curve.
        // AnimationSet(false) keeps each child's own interpolator, and setDuration(500) on the set
        // applies to all of them.
        Animation mScaleAnimation;
        mScaleAnimation = new ScaleAnimation(1.2f, 0.6f, 1.2f, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setFillAfter(true);
        ImageView buy_img = new ImageView(this);// 动画的图片
        buy_img.setImageDrawable(headicon);// 设置buyImg的图片
        // The copy is placed at start_location through margins on the animation layer, while the
        // end point comes from getLocationInWindow, so start_location is taken to be in the same
        // window coordinates.
        View view = addViewToAnimLayout(animation_viewGroup, buy_img, start_location);
        view.setAlpha(0.6f);
        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
        shop_car_pay.getLocationInWindow(end_location);// 结算按钮的位置
        // 计算位移
        int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,
                endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        Animation mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0.3f);
        mRotateAnimation.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(mRotateAnimation);
        set.addAnimation(mScaleAnimation);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                // Counted so that overlapping animations share one cleanup, which runs after the
                // last one ends.
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                number--;
                if (number == 0) {
                    isClean = true;
                    handler.sendEmptyMessage(36868);
                }
                // Each finished icon bounces the cart button and its badge 4 px down, then 2 px
                // up, over 400 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(shopCart, "translationY", new float[]{0, 4, -2, 0}).setDuration(400);
                animator.start();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(shop_car_num_bg, "translationY", new float[]{0, 4, -2, 0}).setDuration(400);
                animator1.start();

            }
        });

    }

    /**
     * @param vg       动画运行的层 这里是frameLayout
     * @param view     要运行动画的View
     * @param location 动画的开始位置
     * @return 加入动画层的View
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        // The view is added first and then given margins equal to the location, so its box starts
        // at that point; the 5 px padding insets the image inside the box.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);

        return view;
    }

    @Override
    public void onLowMemory() {
        // Drops any flown icons to free memory; isClean ends false whether or not the removal
        // succeeded.
        isClean = true;
        try {

            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }

    @Override
    public void onSelcetPriduct(final CPinfo cPinfo) {
    }

    @Override
    public void Ontrueclik(int number) {
        super.Ontrueclik(number);
        if (number == 0) {
            for (int i = 0; i < productCategorizes.size(); i++) {
                for (CPinfo cp : productCategorizes.get(i).product) {
                    cp.setBuy_num(0);
                }
            }
            sectionedAdapter.notifyDataSetChanged();
            ShopCarClearThread();
        }
    }

    /**
     * Builds the cart popup on the UI thread after ShopCarList has filled cPinfos; the adapter is
     * attached only when there are lines, but the popup opens either way.
     */
    private void oncreatPop(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_show_item2, null);
        Button delet_carlist = (Button) view.findViewById(R.id.delet_carlist);
        popShopCartListView = (ListView) view.findViewById(R.id.listView3);
        pop_car_num_bg = (Button) view.findViewById(R.id.pop_car_num_bg);
        pop_price = (TextView) view.findViewById(R.id.pop_price);
        pop_pay = (Button) view.findViewById(R.id.pop_pay);
        pop_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // Needs mcinfo; stores the shop name through the inherited editor and commits
                // before opening the cart screen.
                editor.putString("mc_name", mcinfo.mc_name);
                editor.commit();
                Intent intent = new Intent(ActivityGFDetail.this, ShopCarActivity.class);
                startActivity(intent);
            }
        });
        delet_carlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    // Passes 0 as the last argument, the value Ontrueclik acts on.
                    ShowAlter("提示", "确定清空购物清单吗？", "取消", "确定", true, 0);
                }
            }
        });

        if (cPinfos != null && cPinfos.size() > 0) {
            shopAdapter = new ShopAdapter(this, cPinfos);
            popShopCartListView.setAdapter(shopAdapter);
            shopAdapter.notifyDataSetChanged();
            shopAdapter.setShopToDetailListener(ActivityGFDetail.this);
        }


        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        popupWindow.setBackgroundDrawable(dw);
        backgroundAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        popupWindow.showAtLocation(shopCart, Gravity.BOTTOM, 0, 0);

        // Called after showAtLocation because setPrise fills the popup's badge and price only
        // while the popup is showing.
        setPrise();
    }

    /**
     * The popup adapter has already changed the line; this only syncs it to the server.
     */
    @Override
    public void updateProduct(final CPinfo cPinfo, String position) {


        ShopCarContrThread(cPinfo);
    }

    @Override
    public void onUpdateDetailList(final CPinfo cPinfo, String position) {

        // Copies the new count onto every product with the same GoodsID in every category,
        // refreshes the list, then sends the change to the server.
        for (int i = 0; i < productCategorizes.size(); i++) {
            for (CPinfo cp : productCategorizes.get(i).product) {
                if (cPinfo.GoodsID.equals(cp.GoodsID)) {
                    cp.setBuy_num(cPinfo.buy_num);
                }
            }
        }
        sectionedAdapter.notifyDataSetChanged();
        ShopCarContrThread(cPinfo);
    }

    @Override
    public void onRemovePriduct(final CPinfo cPinfo) {

        // Handled like an update: the given line's count is copied to each matching product and
        // then synced.
        for (int i = 0; i < productCategorizes.size(); i++) {
            for (CPinfo cp : productCategorizes.get(i).product) {
                if (cPinfo.GoodsID.equals(cp.GoodsID)) {
                    cp.setBuy_num(cPinfo.buy_num);
                }
            }
        }
        sectionedAdapter.notifyDataSetChanged();
        ShopCarContrThread(cPinfo);
    }

    /**
     * Callable from any thread: it clears isbuy on the calling thread and does all view work on
     * the UI thread. With items it enables the bar, and pay opens the cart screen. With none it
     * shows the empty label, keeps pay enabled but pointing to CFacePayActivity, and closes the
     * cart popup.
     */
    public void setPrise() {
        isbuy = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shopcar_num > 0) {
                    if (cPinfos != null && cPinfos.size() > 0 && pop_pay!=null) {
                        for (CPinfo cp : cPinfos) {
                                // Stock is parsed through BigDecimal and truncated; for example,
                                // stock "2.5" becomes 2, so a line with 3 in the cart sets isbuy.
                                // This check runs only once the popup exists and pop_pay is not
                                // null.
                                if (!Stringutil.isEmptyString(cp.p_stock)
                                        &&cp.getBuy_num() > (new BigDecimal(cp.p_stock).intValue())) {
                                    isbuy = true;
                                    break;
                                }

                        }
                        if (isbuy) {
                            pop_pay.setBackgroundResource(R.drawable.buybackfalse);
                            pop_pay.setEnabled(false);
                        } else {
                            pop_pay.setBackgroundResource(R.drawable.buyback);
                            pop_pay.setEnabled(true);
                        }
                    }


                    shop_car_num_bg.setVisibility(View.VISIBLE);
                    shop_car_num_bg.setText(String.valueOf(shopcar_num));
                    shop_car_price.setText("￥" + shopcarAmtSum);
                    // The popup labels are updated only while the popup is showing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        pop_car_num_bg.setText(String.valueOf(shopcar_num));
                        pop_price.setText("￥" + shopcarAmtSum);
                    }
                    shop_car_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putString("mc_name", mcinfo.mc_name);
                            editor.commit();
                            Intent intent = new Intent(ActivityGFDetail.this, ShopCarActivity.class);
                            startActivity(intent);
                        }

                    });
                    shop_car_price.setEnabled(true);
                    shopCart.setEnabled(true);
                    shop_car_pay.setEnabled(true);
                    shop_car_pay.setBackgroundResource(R.drawable.buyback);

                } else {
                    shop_car_num_bg.setVisibility(View.GONE);
                    shop_car_price.setText("购物清单为空");
                    shop_car_pay.setEnabled(true);
                    shop_car_pay.setBackgroundResource(R.drawable.buyback);
                    shop_car_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guard because shop info may not have loaded yet.
                            if (mcinfo == null) {
                                return;
                            }
                            editor.putString("mc_name", mcinfo.mc_name);
                            editor.commit();
                            Intent intent = new Intent(ActivityGFDetail.this, CFacePayActivity.class);
                            startActivity(intent);
                        }

                    });
                    shop_car_price.setEnabled(false);
                    shopCart.setEnabled(false);
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            }
        });


    }

    /**
     * Each change starts its own thread, so requests from rapid taps can run at the same time and
     * finish in any order.
     */
    private void ShopCarContrThread(final CPinfo cPinfo) {


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ShopCarContr(cPinfo);
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Sends the product, spec and new count. errorlog is set from returnmsg before the code is
     * checked, so a failure toast can show the server's text. On "00", totalRecords and
     * totalAmtSum replace the bar totals and setPrise redraws; a missing returncode or returnmsg
     * throws and ends as 36865.
     */
    public void ShopCarContr(CPinfo ctp) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("mc_id", mc_id);
        params.put("p_id", ctp.GoodsID);
        params.put("p_standard_id", ctp.p_standard_id);
        params.put("buy_num", ctp.getBuy_num() + "");

        JSONObject jsonObject = HttpUtil.Post("manageCustomerBuyCartInfoV6.do", params);
        String returncode = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");
        if (returncode.equals("00")) {
            shopcar_num = jsonObject.optInt("totalRecords");
            shopcarAmtSum = jsonObject.optString("totalAmtSum");
            setPrise();

        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    // 清空
    private void ShopCarClearThread() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ShopCarClear();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * Asks the server to empty this shop's cart, then handles the response exactly as ShopCarContr
     * does.
     */
    public void ShopCarClear() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("mc_id", mc_id);
        JSONObject jsonObject = HttpUtil.Post("clearedCustomerBuyCartInfoV6.do", params);
        String returncode = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");

        if (returncode.equals("00")) {
            shopcar_num = jsonObject.optInt("totalRecords");
            shopcarAmtSum = jsonObject.optString("totalAmtSum");
            setPrise();
        } else {
            handler.sendEmptyMessage(36865);
        }
    }

    private void ShopCarListThread() {
        // A fresh list is made on the UI thread before the worker starts; ShopCarList appends to
        // it on that thread.
        cPinfos = new ArrayList<CPinfo>();
        cPinfos.clear();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ShopCarList();
                } catch (Exception e) {
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    /**
     * On "00" parses each cart line into cPinfos and then opens the popup; any other code shows
     * the error toast and opens no popup.
     */
    public void ShopCarList() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("customer_id", userid);
        params.put("mc_id", mc_id);
        JSONObject jsonObject = HttpUtil.Post("showBFGCustomerBuyCartInfoXlsV2.do", params);
        String returncode = jsonObject.getString("returncode");
        errorlog = jsonObject.getString("returnmsg");

        if (returncode.equals("00")) {
            shopcar_num = jsonObject.optInt("totalRecords");
            shopcarAmtSum = jsonObject.optString("totalAmtSum");
            JSONArray jsonArray = jsonObject.optJSONArray("resData");

            if (jsonArray != null) {
                if (jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject person = jsonArray.optJSONObject(i);
                        CPinfo tf = new CPinfo(person);
                        cPinfos.add(tf);
                    }
                }
            }

            // oncreatPop creates views and shows a window, so it has to run on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    oncreatPop(ActivityGFDetail.this);
                }
            });

        } else {
            handler.sendEmptyMessage(36865);
        }
    }


}
