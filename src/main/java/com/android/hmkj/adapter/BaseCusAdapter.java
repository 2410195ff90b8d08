/*
 * Base for RecyclerView adapters that keep the item list here and leave creating and binding row
 * views to subclasses through onCreateBaseViewHolder and onBindBaseViewHolder. Binding also hooks
 * a click on the whole row, which looks up the item when tapped and passes it, with its position,
 * to the listener.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a list of items with a ready inflater for subclasses; a tap on an item
 * tells the ItemClickListener which item and position it was.
 */
public abstract class BaseCusAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface ItemClickListener<T> {
		void onItemClick(T item, int position);
	}

	protected LayoutInflater layoutInflater;
	private ArrayList<T> list;
	private ItemClickListener<T> itemClickListener;

	public BaseCusAdapter(ArrayList<T> list, Context context) {
		// A null list becomes an empty one, so getItemCount and getItem never see null. A list
		// that is given is kept as the same object, so later changes the caller makes to it are
		// seen here.
		this.list = list == null ? new ArrayList<T>() : list;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/** Shows these items in place of the present ones. */
	public void setItems(ArrayList<T> items) {
		this.list = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public T getItem(int position) {
		return list.get(position);
	}

	public void setItemClickListener(ItemClickListener<T> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateBaseViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		onBindBaseViewHolder(holder, position);
		// The listener is set again on every bind and reads the position when tapped, so a row
		// that moved or was reused reports the item it shows now. The size check drops taps that
		// arrive after setItems shrank the list but before the next layout.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (itemClickListener != null && pos != RecyclerView.NO_POSITION && pos < list.size()) {
					itemClickListener.onItemClick(list.get(pos), pos);
				}
			}
		});
	}

	protected abstract RecyclerView.ViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindBaseViewHolder(RecyclerView.ViewHolder holder, int position);
}
