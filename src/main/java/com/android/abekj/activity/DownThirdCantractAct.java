/*
 * Shows an order's contract page and sends a screenshot of it back to the server. onCreate reads
 * the order number and wires the views, then a background thread asks the server for the contract
 * URL. On a "00" return code the main-thread handler loads that URL. When the page reports full
 * progress, it draws the web view into an image in the external cache directory and starts a
 * second thread that uploads that file. The fields contractUrl and file carry data from each step
 * to the next, so each is set before the step that reads it runs.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.hmkj.util.BitmapUtils;
import com.android.hmkj.util.CommentUtil;
import com.android.hmkj.util.HttpUtil;
import com.android.hmkj.util.OkHttpUtils;
import com.android.hmkj.util.ShowDialog;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.X5WebView;
import com.android.ibeierbuy.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class DownThirdCantractAct extends BaseActivity {
    /**
     * Loads the contract page and is also the view that gets captured into the screenshot.
     */
    X5WebView webView;

    private TextView tv_save;
    /**
     * Stays null until the page is captured, so it works both as the run-once flag in
     * onProgressChanged and as the file that UpThirdFile uploads.
     */
    private File file;
    /**
     * Written by getmuinfo on the worker thread before it sends 4097, and read by the handler on
     * the main thread.
     */
    private String contractUrl;

    private String orderno;
    /**
     * Holds the returnmsg text from the contract request.
     */
    private String resultStr;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the activity, the main
     * thread. Every message first closes the progress dialog, and only 4097 does any further work.
     */
    final Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ShowDialog.stopProgressDialog();
            switch (msg.what) {
                case 4097:  //合同地址获取成功，加载后截图
                    webView.loadUrl(contractUrl);
                    // 等待页面加载后再截图上传
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // Runs once, when the page has loaded, however long that takes. The
                            // capture must finish before UpThirdFileThread, because the upload
                            // reads the file field.
                            if (newProgress == 100 && file == null) {
                                // The bitmap takes the web view's size at the moment loading
                                // reaches 100. The path is fixed, so each capture overwrites
                                // third_pic.png in the external cache directory.
                                file = saveBitmapFile(makeView2Bitmap(webView), getExternalCacheDir().getAbsolutePath() + "/third_pic.png");
                                UpThirdFileThread();
                            }
                        }
                    });


                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_third_cantract);
        AppManager.getAppManager().addActivity(this);
        initBarUtils.setSystemBar(this, R.color.white);

        orderno = getIntent().getStringExtra("orderno");
        onResume();
        show();
        // Starts the contract URL request; the page load and the upload both depend on it.
        getadvdata();
    }

    void show() {
        webView = (X5WebView) findViewById(R.id.mywebView);
        View scrollbar = webView.getView();
        // Always allows over-scroll on the inner view that the X5WebView wraps.
        scrollbar.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the same order number on to the success screen.
                Intent showint = new Intent();
                showint.setClass(DownThirdCantractAct.this, DownPaySucessAct.class);
                showint.putExtra("orderno", orderno);
                startActivity(showint);
            }
        });

    }

    /**
     * 生成一个view的bitmap
     */
    public Bitmap makeView2Bitmap(View view) {
        //创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view
                .getHeight(), Bitmap.Config.RGB_565);

        // Drawing the view onto a canvas backed by the bitmap copies what is currently on screen.
        // RGB_565 keeps no alpha and uses 2 bytes per pixel, so a 1080 by 1920 view needs about 4
        // MB. A view with zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(bitmap);
        //利用bitmap生成画布
        view.draw(canvas);
        //把view中的内容绘制在画布上

        return bitmap;
    }

    /**
     * 保存bitmap到本地
     */
    public static File saveBitmapFile(Bitmap bitmap, String path) {
        // Opening a FileOutputStream truncates any existing file, so an old capture is replaced
        // rather than appended to.
        File file = new File(path);//将要保存图片的路径
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // Writes JPEG data at the highest quality setting, 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void getadvdata() {
        // Runs the request off the main thread because it performs network I/O. Any exception
        // posts 36865 to the handler.
        final Thread thread = new Thread(new Runnable() {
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


    /**
     * Sends the order number, the user id held by BaseActivity and a device check value. getString
     * throws if returncode or returnmsg is missing, and the thread wrapper catches that.
     */
    public void getmuinfo() throws Exception {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("Order_no", orderno);
        data.put("customer_id", userid);
        data.put("checkValue", CommentUtil.getUUID(this));
        JSONObject jsonObject = HttpUtil.PostsfgJson("contractSfgInfov3_1.do", data);
        String returnCode = jsonObject.getString("returncode");
        resultStr = jsonObject.getString("returnmsg");

        // Only the code "00" counts as success. optString below gives an empty string if
        // contractUrl is absent.
        if (returnCode.equals("00")) {
            contractUrl = jsonObject.optString("contractUrl");
            myhandler.sendEmptyMessage(4097);
        } else {
            myhandler.sendEmptyMessage(36865);
        }
    }

    /**
     * 上传合同截图
     */
    private void UpThirdFileThread() {
        // Runs the upload on its own thread. It is started from the page-load callback only after
        // file has been written.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UpThirdFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    myhandler.sendEmptyMessage(36865);
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the order number, the user id, the screenshot file and its name, and a check value as
     * one multipart request. file must already be set, or getName throws.
     */
    public void UpThirdFile() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Order_no", orderno);
        params.put("customer_id", userid);
        params.put("certify_img", file);
        params.put("certify_imgFileName", file.getName());
        params.put("checkValue", CommentUtil.getUUID(this));
        // OkHttp calls these callbacks on its own threads, so the failure path reaches the UI
        // through the handler.
        OkHttpUtils.UpLoadSFGFiles(DownThirdCantractAct.this, "addSfgPlatOrderContractImgV3_1.do", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failure: the handler receives 36865 and closes the dialog.
                myhandler.sendEmptyMessage(36865);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse fires for any HTTP reply, whatever its status code, so
                // deleteCacheFile runs whenever the server answers at all.
                BitmapUtils.deleteCacheFile();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so the user leaves only through the save button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
