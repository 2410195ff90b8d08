/*
 * Shows one of several states over a screen's content: loading, no network, location failure,
 * empty with a retry button, or no data without one. It hides itself on success. Each state method
 * makes the view visible and sets the visibility of all five children, so the states can follow
 * one another in any order. A refresh click returns the view to loading and then calls the
 * OnReloadListener so the owner can fetch again.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kc.openset.R;

/**
 * 网路错误和加载中的界面自定义组件
 */
public class NetErrorView extends LinearLayout implements View.OnClickListener {

    /**
     * Notified after each refresh click; while this is null, a click only switches the view back
     * to loading.
     */
    private OnReloadListener onReloadListener;

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        this.onReloadListener = onReloadListener;
    }

    public interface OnReloadListener {
        void onReload();
    }

    private TextView loadingTextView;
    private ImageView NotNetView;
    private ImageView nodataimg;
    private ImageView loadingimg;
    private Button reflesh;
    private View view;

    public NetErrorView(Context context) {
        super(context);
        initView(context);
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        view = LayoutInflater.from(context).inflate(
                com.android.ibeierbuy.R.layout.neterrorview, this);
        loadingimg = view.findViewById(R.id.loading);
        // The loading image's background must be an AnimationDrawable or this cast throws; the
        // animation is started once here, and the state methods only show or hide the image.
        AnimationDrawable ad = (AnimationDrawable) loadingimg.getBackground();
        ad.start();
        loadingTextView = (TextView) view.findViewById(com.android.ibeierbuy.R.id.loadingTextView);
        NotNetView = (ImageView) view.findViewById(com.android.ibeierbuy.R.id.NotNetView);
        reflesh = (Button) view.findViewById(com.android.ibeierbuy.R.id.reflesh);
        nodataimg = (ImageView) view.findViewById(com.android.ibeierbuy.R.id.nodata);
        // The refresh button is the only view given this listener, so onClick always means a
        // retry.
        this.reflesh.setOnClickListener(this);
        reLoad();
    }

    public void noNetView() {
        this.setVisibility(View.VISIBLE);
        if (loadingimg != null) {
            loadingimg.clearAnimation();
        }
        loadingimg.setVisibility(View.GONE);
        nodataimg.setVisibility(View.GONE);
        NotNetView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText("您的网络不给力，请稍后重试");
        reflesh.setVisibility(View.VISIBLE);
    }

    // 定位失败
    public void nolocadView() {
        // Same visibilities as noNetView; only the message differs.
        this.setVisibility(View.VISIBLE);
        if (loadingimg != null) {
            loadingimg.clearAnimation();
        }
        loadingimg.setVisibility(View.GONE);
        nodataimg.setVisibility(View.GONE);
        NotNetView.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText("定位失败，请重新定位");
        reflesh.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the container; the children keep their visibilities until the next state method
     * resets them.
     */
    public void loadSuccess() {
        this.setVisibility(View.GONE);
    }

    /**
     * This is the only state that shows the loading image, and it does not call clearAnimation.
     */
    public void reLoad() {
        this.setVisibility(View.VISIBLE);
        loadingimg.setVisibility(View.VISIBLE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText("努力加载中...");
        reflesh.setVisibility(View.GONE);
        nodataimg.setVisibility(View.GONE);
        NotNetView.setVisibility(View.GONE);
    }

    /**
     * Empty state with a retry button; NodataView below sets the same message and images but hides
     * the button.
     */
    public void emptyView() {
        this.setVisibility(View.VISIBLE);
        if (loadingimg != null) {
            loadingimg.clearAnimation();
        }
        loadingimg.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText("抱歉，暂时还没有数据");
        NotNetView.setVisibility(View.GONE);
        reflesh.setVisibility(View.VISIBLE);
        nodataimg.setVisibility(View.VISIBLE);
    }

    public void NodataView() {
        this.setVisibility(View.VISIBLE);
        if (loadingimg != null) {
            loadingimg.clearAnimation();
        }
        loadingimg.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.VISIBLE);
        loadingTextView.setText("抱歉，暂时还没有数据");
        NotNetView.setVisibility(View.GONE);
        reflesh.setVisibility(View.GONE);
        nodataimg.setVisibility(View.VISIBLE);
    }



    /**
     * Loading is set before the callback, so a listener that at once calls loadSuccess or
     * noNetView is not overwritten.
     */
    @Override
    public void onClick(View v) {
        reLoad();
        if (onReloadListener != null) {
            onReloadListener.onReload();
        }
    }

    /**
     * Drops every reference; any state method or setNoDataText called afterwards throws
     * NullPointerException.
     */
    public void destory() {
        this.loadingimg = null;
        this.loadingTextView = null;
        this.loadingTextView = null;
        this.NotNetView = null;
        this.reflesh = null;
        this.nodataimg = null;
        this.view = null;
        this.onReloadListener = null;
    }

    //设置没有数据文字
    public void setNoDataText(final String text){
        // Every state method rewrites this text, so call this after emptyView or NodataView to
        // replace their message.
        loadingTextView.setText(text);
    }
}
