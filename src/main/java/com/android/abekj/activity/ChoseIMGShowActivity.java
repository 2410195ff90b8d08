/*
 * Shows a local picture given by the "imgurl" extra with pinch zoom, and returns it to the caller
 * on save. The path is wrapped in a one-item ImageItem list, which save puts in the result under
 * "mImageUrl" with RESULT_OK. Back or a tap on the photo closes without a result. The image is
 * loaded through SpaceApplication.imageLoader as a file URI, with the progress bar shown while
 * loading and the zoom helper refreshed when the bitmap arrives.
 */
package com.android.abekj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.hmkj.entity.ImageItem;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

//选择图片后回显
public class ChoseIMGShowActivity extends Activity {

    private ImageView mImageView;

    private PhotoViewAttacher mAttacher;

    private String mImageUrl;
    private ImageButton backbtn;
    private TextView savebtn;
    private ProgressBar progressBar;
    /**
     * Holds one entry, the displayed path, built in onCreate and sent back on save.
     */
    private ArrayList<ImageItem> imageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choseimgshow_main);
        initBarUtils.setWindowImmersiveState(this);
        mImageUrl = getIntent().getStringExtra("imgurl");
        // A new instance has no list yet, so the first branch creates it. The else branch empties
        // an existing list before the single path is added.
        if (imageItems == null)
            imageItems = new ArrayList<ImageItem>();
        else
            imageItems.clear();
        ImageItem ii = new ImageItem();
        ii.path = mImageUrl;
        imageItems.add(ii);
        mImageView = (ImageView) findViewById(com.od.R.id.image);
        // The attacher adds zoom and pan to the view. A tap on the photo closes the screen like
        // the back button.
        mAttacher = new PhotoViewAttacher(mImageView);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        savebtn = (TextView) findViewById(R.id.savebtn);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                // The caller receives the one-item list under "mImageUrl", not the bare path
                // string.
                it.putExtra("mImageUrl", imageItems);
                setResult(RESULT_OK, it);
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(com.kc.openset.R.id.loading);
        SpaceApplication.imageLoader.displayImage("file:///" + mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Each listed failure type gets its own message. Any other type leaves message
                // null.
                switch (failReason.getType()) {
                    case IO_ERROR:// 图片无法下载
                        message = "图片无法下载";
                        break;
                    case DECODING_ERROR:// 图片无法显示
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:// 网络有问题，无法下载
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:// 图片太大无法显示
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:// 未知的错误
                        message = "未知的错误";
                        break;
                    default:
                        break;
                }
                ToastUtil.showToast(ChoseIMGShowActivity.this, message);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Called after the bitmap is set so the attacher recomputes its scale for the new
                // image size.
                mAttacher.update();
            }
        });
    }
}
