/*
 * Every row uses the same layout, so there is only one view type. ViewHolder.get builds each
 * holder, and convert fills it with the item at its position.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter over a list of items, each inflated from one layout into the app's
 * ViewHolder; subclasses fill an item in convert. The caller's list is read directly, so changes
 * to it show after notifyDataSetChanged.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

	private Context mContext;
	private int mLayoutId;
	private List<T> mDatas;

	public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
		this.mContext = context;
		this.mLayoutId = layoutId;
		this.mDatas = datas;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return ViewHolder.get(mContext, parent, mLayoutId);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so onBindViewHolder, which reads mDatas directly, is never
		// called on it.
		return mDatas == null ? 0 : mDatas.size();
	}

	public abstract void convert(ViewHolder holder, T t, int position);
}
