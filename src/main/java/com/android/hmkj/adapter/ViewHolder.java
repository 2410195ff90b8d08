/*
 * Generic RecyclerView holder that wraps one inflated item view and finds its children by id on
 * demand, caching each lookup in a SparseArray keyed by view id. All the setters go through
 * getView, so each child is searched with findViewById only the first time it is used, and each
 * setter returns this so calls can be chained.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> mViews;//存放View的容器，使用SparseArray更加节省空间
    private View mConvertView;//视图对象
    private Context mContext;

    public ViewHolder(Context context, View itemView, ViewGroup parent) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<>();

    }

    /**
     * 创建item对象
     */
    public static ViewHolder get(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself;
        // passing parent still lets the layout root's XML layout parameters be applied.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView, parent);
    }

    /**
     * 通过viewId获取控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A null result from findViewById is stored too, but since get then returns null again,
        // the search is repeated on every later call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked here; if the caller assigns the view to the wrong type, a
        // ClassCastException is thrown at the caller's assignment.
        return (T) view;
    }

    /**
     * 设置文本内容
     */
    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 设置是否隐藏显示
     */
    public ViewHolder setVisibility(int viewId, int visbilty) {
        getView(viewId).setVisibility(visbilty);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        // color is a colour resource id resolved through the context, not an ARGB value.
        tv.setTextColor(mContext.getResources().getColor(color));
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        // The view is cast to TextView, so viewId must name a TextView or a subclass of it.
        TextView tv = getView(viewId);
        tv.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enable) {
        TextView tv = getView(viewId);
        tv.setEnabled(enable);
        return this;
    }

    /**
     * The view must be an ImageView.
     */
    public ViewHolder setImageResource(int viewId, int resId) {

        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public ViewHolder setTextbackResource(int viewId, int imageid) {
        TextView tv = getView(viewId);
        tv.setBackgroundResource(imageid);
        return this;
    }

    /**
     * 设置点击事件
     */
    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * Returns the item view given at construction, which is also the view the cached children are
     * searched in.
     */
    public View getRootView() {
        return mConvertView;
    }

    /**
     * 给item设置点击事件
     */
    public ViewHolder setOnRootClickListener(View.OnClickListener listener) {
        getRootView().setOnClickListener(listener);
        return this;
    }

}
