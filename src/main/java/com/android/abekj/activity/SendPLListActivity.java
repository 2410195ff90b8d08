/*
 * Loads the products of one order from the server, builds an editable review card for each, and
 * submits one multipart review per product. onCreate reads the order number and starts
 * getStoreGoods on a worker thread. getGoodslist posts result codes to handler, which inflates the
 * cards on the main thread and fills plInfos with one PlInfo per card; listeners keep each
 * PlInfo's note, three star scores and image list up to date. Adding an image runs onItemClick →
 * showWindow → permissionSuccess → onActivityResult, and the fields plInfo and file carry the
 * target card and the camera file between those calls. SendplThread posts every PlInfo and counts
 * responses down in num, so only the last response decides the outcome.
 */
package com.android.abekj.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.Listener.OnDelatListener;
import com.android.hmkj.adapter.ImagePickerAdapter;
import com.android.hmkj.entity.CPinfo;
import com.android.hmkj.entity.ImageItem;
import com.android.hmkj.entity.PlInfo;
import com.android.hmkj.util.BitmapUtils;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.ImagePicker;
import com.android.hmkj.util.OkHttpUtils;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.CustomImageView;
import com.android.hmkj.view.StarBarView;
import com.android.ibeierbuy.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the adapter click and delete callbacks, so every card's ImagePickerAdapter reports
 * back here and the PlInfo passed in tells which card is affected.
 */
public class SendPLListActivity extends BaseActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener, OnDelatListener {
    /**
     * Position value that onItemClick treats as the add tile; any other position only reaches
     * CloseJp.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    private ImagePickerAdapter adapter;
    private LinearLayout contentlay;
    private TextView sendplbtn;
    private Button backbtn;
    /**
     * Last returnmsg from the server, written on worker threads and read by handler for its
     * toasts.
     */
    private String errorlog;
    private String orderno;
    /**
     * Submit responses still expected: set to plInfos.size() before any upload starts, then
     * decremented under the activity lock.
     */
    int num;
    /**
     * resData from the last successful load, read by handler case 1 on the main thread.
     */
    JSONArray array;
    private ArrayList<PlInfo> plInfos;
    /**
     * Card whose image tile was last clicked; picker and camera results are added to its list.
     */
    private PlInfo plInfo;
    private PopupWindow window;
    private static final int FLAG_CHOOSE_IMG = 5;
    /**
     * Camera output file created in permissionSuccess case 1 and read back in onActivityResult.
     */
    File file;
    //    设置最大的文件处理量
    private int maxImgCount = 5;
    /**
     * Created on the main thread, so worker threads only post result codes here and all view work
     * happens on the UI thread; every message first stops the progress dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowDialog.stopProgressDialog();
            CPinfo info = null;
            View infoview;
            switch (msg.what) {
                case 1://成功
                    // Old cards are removed so a reload does not duplicate them; plInfos was
                    // cleared in getStoreGoods to stay in step.
                    contentlay.removeAllViews();
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.optJSONObject(i);
                            info = new CPinfo(jsonObject);
                            // A new PlInfo per product, captured by this card's listeners; the
                            // default note is stored so an untouched card still sends a note.
                            final PlInfo plInfo = new PlInfo();
                            plInfo.setGoodid(info.p_id);
                            infoview = LayoutInflater.from(SendPLListActivity.this).inflate(R.layout.goodpllay, null);
                            CustomImageView goodimg = (CustomImageView) infoview.findViewById(R.id.good_img);
                            SpaceApplication.imageLoader.displayImage(info.bigimg, goodimg, OptionUtil.delftoption(R.drawable.goodzwicon));
                            TextView tvgoodname = (TextView) infoview.findViewById(R.id.tvgoodname);
                            tvgoodname.setText(info.GoodsName);
                            EditText plcontent = (EditText) infoview.findViewById(R.id.plcontent);
                            plInfo.setPlnote("用户太懒没有填写任何评价");
                            plcontent.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // The whole text is stored on each change, so clearing the box
                                    // sends an empty string rather than the default.
                                    plInfo.setPlnote(s.toString());
                                }
                            });
                            plcontent.setGravity(Gravity.TOP);
                            plcontent.setSingleLine(false);
                            plcontent.setHorizontallyScrolling(false);
                            //图片选择器
                            RecyclerView recyclerView = (RecyclerView) infoview.findViewById(R.id.recyclerView);
                            // A fresh image list is set before the adapter is built from plInfo;
                            // the shared adapter field is overwritten by each card, so the
                            // per-card adapter is kept in plInfo.adapter for later refreshes.
                            plInfo.setImageItems(new ArrayList<ImageItem>());
                            adapter = new ImagePickerAdapter(SendPLListActivity.this, plInfo, maxImgCount);
                            adapter.setCallBackListener(SendPLListActivity.this);
                            adapter.setOnItemClickListener(SendPLListActivity.this);
                            // Images are shown in a four-column grid.
                            recyclerView.setLayoutManager(new GridLayoutManager(SendPLListActivity.this, 4));
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setAdapter(adapter);
                            plInfo.setAdapter(adapter);
                            StarBarView goodstarBar = (StarBarView) infoview.findViewById(R.id.goodstarBar);
                            goodstarBar.setIntegerMark(true);
                            goodstarBar.setStarMark(5.0f); // 设置默认x个星
                            // The stored score is read back from the bar so it matches what is
                            // shown, e.g. 5.0f is stored as "5.0".
                            plInfo.setGoodstar(String.valueOf(goodstarBar.getStarMark()));
                            goodstarBar.setOnStarChangeListener(new StarBarView.OnStarChangeListener() {
                                @Override
                                public void onStarChange(float mark) {
                                    plInfo.setGoodstar(String.valueOf(mark));
                                }
                            });
                            StarBarView wlstartar = (StarBarView) infoview.findViewById(R.id.wlstarBar);
                            wlstartar.setIntegerMark(true);
                            wlstartar.setStarMark(5.0f); // 设置默认x个星
                            plInfo.setWulstar(String.valueOf(wlstartar.getStarMark()));
                            wlstartar.setOnStarChangeListener(new StarBarView.OnStarChangeListener() {
                                @Override
                                public void onStarChange(float mark) {
                                    plInfo.setWulstar(String.valueOf(mark));
                                }
                            });
                            StarBarView fwstartar = (StarBarView) infoview.findViewById(R.id.fwstarBar);
                            fwstartar.setIntegerMark(true);
                            fwstartar.setStarMark(5.0f); // 设置默认x个星
                            plInfo.setFwstar(String.valueOf(fwstartar.getStarMark()));
                            fwstartar.setOnStarChangeListener(new StarBarView.OnStarChangeListener() {
                                @Override
                                public void onStarChange(float mark) {
                                    plInfo.setFwstar(String.valueOf(mark));
                                }
                            });
                            // plInfos keeps the same order as the cards in contentlay.
                            plInfos.add(plInfo);
                            contentlay.addView(infoview);
                        }
                    }
                    break;
                // Posted after the last submit response returns "00": shows the server message (or
                // the fallback) and closes the screen.
                case 2:
                    String con = "请求异常！请重试";
                    ToastUtil.showToast(SendPLListActivity.this, !Stringutil.isEmptyString(errorlog) ? errorlog : con);
                    finish();
                    break;
                // Used for any load or submit failure; only shows a message and leaves the screen
                // open for another try.
                case 36865:
                    String eero = "请求异常！请重试";
                    ToastUtil.showToast(SendPLListActivity.this, !Stringutil.isEmptyString(errorlog) ? errorlog : eero);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sendpllist_main);
        //APP颜色
        initBarUtils.setWindowImmersiveState(SendPLListActivity.this);
        initViews();
        // Read before getStoreGoods, which sends it as order_no.
        orderno = getIntent().getStringExtra("orderno");
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When offline, 4096 is posted; it matches no case, so the handler only stops the dialog
        // and no request is made.
        if (!CommentUtil.isNetworkConnected(getBaseContext())) {
            handler.sendEmptyMessage(4096);
        } else {
            ShowDialog.startProgressDialog(this, "请稍后");
            getStoreGoods();
        }

    }

    private void initViews() {
        contentlay = (LinearLayout) findViewById(R.id.contentlay);
        sendplbtn = (TextView) findViewById(R.id.sendplbtn);
        sendplbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendplThread();
            }
        });
        backbtn = (Button) findViewById(R.id.search_back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    private void getStoreGoods() {
        // The list is reset before the request so handler case 1 appends cards to an empty list.
        if (plInfos == null) {
            plInfos = new ArrayList<PlInfo>();
        } else {
            plInfos.clear();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    getGoodslist();
                } catch (Exception e) {
                    // Network or JSON errors thrown by getGoodslist become code 36865.
                    handler.sendEmptyMessage(36865);
                }
            }
        }).start();
    }

    public void getGoodslist() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("customer_id", userid);
        map.put("order_no", orderno);
        String userurl = "getProductCommentByOrderNo.do";
        // Blocking call on the worker thread; returncode "00" means success, and getString throws
        // if a key is missing, which the caller turns into 36865.
        JSONObject object = HttpUtil.Post(userurl, map);
        String returncode = object.getString("returncode");
        errorlog = object.getString("returnmsg");
        if (returncode.equals("00")) {
            // optJSONArray gives null when resData is absent or not an array; case 1 then only
            // clears the layout.
            array = object.optJSONArray("resData");
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(36865);
        }
    }


    public void SendplThread() {
        ShowDialog.startProgressDialog(SendPLListActivity.this, "请稍后");
        if (plInfos != null && plInfos.size() > 0) {
            // num is set before the first upload so no callback can see a stale count.
            num = plInfos.size();
            for (final PlInfo pl : plInfos) {
                HashMap map = new HashMap<>();
                map.put("customer_id", userid);
                map.put("order_no", orderno);
                map.put("product_id", pl.goodid);
                map.put("goods_desc_num", pl.getGoodstar());
                map.put("logistics_speed_num", pl.getWulstar());
                map.put("service_num", pl.getFwstar());
                map.put("note", pl.getPlnote());
                // Image keys follow list positions, so if item 1 has an empty path the request
                // carries image0 and image2 with no image1.
                if (pl.imageItems != null && pl.imageItems.size() > 0) {
                    for (int i = 0; i < pl.imageItems.size(); i++) {
                        ImageItem imageItem = pl.imageItems.get(i);
                        if (!Stringutil.isEmptyString(imageItem.path)) {
                            // The compressed copy is what gets uploaded, under its own file name;
                            // the cache is cleared after the final response.
                            File file = BitmapUtils.compressImageUpload(imageItem.path);
                            map.put("image" + i, file);
                            map.put("imageFileName" + i, file.getName());
                        }
                    }
                }
                String Url = "productComment.do";
                // One request per product; the callbacks come on OkHttp threads, so results go
                // through handler.
                OkHttpUtils.UpLoadMultiFiles(SendPLListActivity.this, Url, map, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(36865);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // onResponse runs on an OkHttp worker thread, and num is changed there
                        // under the activity lock.
                        final boolean last;
                        synchronized (SendPLListActivity.this) {
                            // With three products num goes 3 → 2 → 1 → 0, so only the third
                            // response sees last as true and only its body is parsed.
                            last = --num <= 0;
                        }
                        if (last) {
                            try {
                                // The compressed-image cache is cleared once, after the final
                                // response.
                                BitmapUtils.deleteCacheFile();
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                CLog.e("result", jsonObject.toString());
                                String returncode = jsonObject.getString("returncode");
                                errorlog = jsonObject.getString("returnmsg");
                                if (returncode.equals("00")) {
                                    handler.sendEmptyMessage(2);
                                } else {
                                    handler.sendEmptyMessage(36865);
                                }
                            } catch (Exception e) {
                                handler.sendEmptyMessage(36865);
                            }

                        }
                    }
                });
            }
        }
    }


    @Override
    public void onItemClick(View view, PlInfo plInfo, int position) {
        // Remembered so results coming back from the camera or gallery are added to this card.
        this.plInfo = plInfo;
        CloseJp(view);
        if (position == IMAGE_ITEM_ADD) {
            showWindow();
        }
    }

    /**
     * Shows a bottom popup with camera, gallery and cancel; camera and gallery both go through
     * requestPermission and continue in permissionSuccess with codes 1 and 2. The window field
     * lets permissionSuccess and cancel dismiss it.
     */
    public void showWindow() {
        //获取自定义布局文件的视图
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        //自定义布局，显示内容为我们设计的内容
        View parent = layoutInflater.inflate(R.layout.imagechoose, null);
        TextView btn_photo = (TextView) parent.findViewById(R.id.capture);
        TextView btn_pic = (TextView) parent.findViewById(R.id.pick);
        TextView btn_cancel = (TextView) parent.findViewById(R.id.cancel);
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] per = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermission(per, 1);
            }
        });
        btn_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] per = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermission(per, 2);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                window = null;
            }
        });
        window = new PopupWindow(parent, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAnimationStyle(R.style.AnimBottom);
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // A background is set together with outside-touchable so tapping outside closes the popup;
        // onDismiss then undoes the dimming.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw);
        // Dims the activity to half opacity while the popup is open; onDismiss sets it back to 1.
        backgroundAlpha(0.5f);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, not to the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        // Request codes match those passed from showWindow: 1 for the camera, 2 for the gallery.
        switch (requestCode) {
            case 1:
                //系统相机传递大图
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //创建一个文件，用于存储摄像头返回的图片
                    file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bfg/plimg" + System.currentTimeMillis() + ".png");
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    //7.0以上启动系统相机的代码
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri = FileProvider.getUriForFile(SendPLListActivity.this,
                                "com.android.ibeierbuy.fileProvider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);//将拍取的照片保存到指定URI
                    startActivityForResult(intent, FLAG_TACK_IMG);
                    window.dismiss();
                }
                break;
            case 2:
                // Limits the gallery to the remaining slots, e.g. a cap of 5 with 2 images already
                // added allows 3 more.
                ImagePicker.getInstance().setSelectLimit(maxImgCount - plInfo.imageItems.size());
                Intent intent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(intent, FLAG_CHOOSE_IMG);
                window.dismiss();
                break;
        }
    }

    private static final int FLAG_TACK_IMG = 6;
    /**
     * The list from the most recent gallery result.
     */
    ArrayList<ImageItem> images = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the PlInfo saved in onItemClick; if the activity is recreated in the
        // meantime, plInfo and file are null here and the result is dropped.
        if (plInfo == null) {
            return;
        }
        // Gallery results are appended to the remembered card's list and that card's adapter is
        // refreshed.
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) { //添加图片返回
            if (data != null) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("mImageUrl");
                if (images != null) {
                    plInfo.imageItems.addAll(images);
                    plInfo.adapter.setImages(plInfo.imageItems);
                }
            }
        } else if (requestCode == FLAG_TACK_IMG && resultCode == RESULT_OK) { //相机拍照返回
            // The camera wrote the full image to the EXTRA_OUTPUT file, so its path is used and
            // the returned data is not read.
            ImageItem imageItem = new ImageItem();
            imageItem.path = file.getAbsolutePath();
            plInfo.imageItems.add(imageItem);
            plInfo.adapter.setImages(plInfo.imageItems);
        }
    }

    @Override
    public void DeletimgItem(PlInfo plInfo, int position) {
        // Finds the PlInfo with the same goodid, removes the item at position and stores the list
        // back; the adapter is refreshed whether or not a match is found.
        for (PlInfo pl : plInfos) {
            if (pl.goodid.equals(plInfo.getGoodid())) {
                plInfo.imageItems.remove(plInfo.imageItems.get(position));
                pl.setImageItems(plInfo.imageItems);
                break;
            }
        }
        plInfo.adapter.setImages(plInfo.imageItems);
    }
}
