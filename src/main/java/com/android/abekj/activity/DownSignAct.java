/*
 * Collects a handwritten signature for an order and uploads it. show places a drawing view in the
 * frame, and save writes it as a JPEG file to external storage. getadvdata then runs getmuinfo on
 * a worker thread, which uploads the file with the order number and user id through OkHttpUtils.
 * The callback posts 4097 or 36865 to myhandler. On success it opens the contract screen for the
 * order, or closes all tracked activities when there is no order number; otherwise it shows the
 * server message or a default error toast. Back key presses are swallowed, so the top-left back
 * icon is the way out.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hmkj.util.BitmapUtils;
import com.android.hmkj.util.CLog;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.OkHttpUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.GestureSignatureView;
import com.android.ibeierbuy.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DownSignAct extends BaseActivity {
    /**
     * The signature is always saved to and uploaded from this fixed path at the external storage
     * root, so each save overwrites the previous file.
     */
    String sign_dir = Environment.getExternalStorageDirectory() + File.separator;
    String _path = sign_dir + "sign.jpg";
    GestureSignatureView linePathView;
    ImageView iv_back;
    /**
     * Set from returnmsg on a parsed response and shown in the error toast. A network failure
     * leaves the earlier value, or null, which shows the default text.
     */
    private String resultStr;
    private String orderno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_sign);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this,R.color.white);
        orderno= getIntent().getStringExtra("orderno");
        onResume();
        show();
    }

    void show() {
        iv_back = (ImageView) findViewById(com.iBookStar.R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes every activity registered with AppManager, not just this one.
                AppManager.getAppManager().finishAllActivity();
            }
        });
        linePathView = new GestureSignatureView(this);
        FrameLayout framelayout = (FrameLayout) findViewById(R.id.frg_view);
        framelayout.addView(linePathView);
        TextView tv_reset = (TextView) findViewById(R.id.tv_reset);
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linePathView.clear();
            }
        });
        TextView tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a touched canvas that has a bitmap; otherwise a toast asks for a
                // signature and nothing is uploaded.
                if (linePathView.getTouched() && linePathView.getPaintBitmap() != null) {
                    try {
                        linePathView.save(_path);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showToast(DownSignAct.this, "操作失败！请刷新");
                        return;
                    }
                    // The upload runs only after the signature file has been saved.
                    getadvdata();
                } else {
                    ToastUtil.showToast(DownSignAct.this, "请签名");
                }
            }
        });

    }
    private void getadvdata() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getmuinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        });
        thread.start();
    }
    public void getmuinfo() throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Order_no", orderno);
        map.put("customer_id", userid);
        File file = new File(_path);
        map.put("certify_img",file);
        // The file name is sent as its own field alongside the File under certify_img.
        map.put("certify_imgFileName", file.getName());
        map.put("checkValue", CommentUtil.getUUID(DownSignAct.this));
        OkHttpUtils.UpLoadSFGFiles(DownSignAct.this, "uppSfgPlatOrderSignV3_1.do", map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myhandler.sendEmptyMessage(36865);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cache files are deleted as soon as any response arrives, before its body is
                // parsed.
                BitmapUtils.deleteCacheFile();
                try {
                    JSONObject result = new JSONObject(response.body().string());
                    CLog.e("result", result.toString());
                    String returncode = result.getString("returncode");
                    // returnmsg is read before the code is checked. A response without it throws
                    // JSONException and takes the error path even when returncode is "00".
                    resultStr = result.getString("returnmsg");
                    if (returncode.equals("00")) {
                        myhandler.sendEmptyMessage(4097);
                    } else {
                        myhandler.sendEmptyMessage(36865);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        });


    }
    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stops the progress dialog on every message before handling the result.
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:
                    if (Stringutil.isEmptyString(orderno)){
                        AppManager.getAppManager().finishAllActivity();
                    }else {
                            Intent intent = new Intent(DownSignAct.this, DownThirdCantractAct.class);
                            intent.putExtra("orderno", orderno);
                            startActivity(intent);
                    }

                    break;
                case 36865:
                    Toast.makeText(DownSignAct.this, Stringutil.isEmptyString(resultStr) ? "操作失败！请刷新" : resultStr, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            // The back key is consumed, so it neither finishes the activity nor reaches the
            // superclass.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
