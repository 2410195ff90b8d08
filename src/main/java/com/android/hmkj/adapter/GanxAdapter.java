/*
 * Binds a list of TypeInfo entries to RecyclerView rows inflated from type_item, each showing an
 * image and a name. BaseCusAdapter supplies the list access through getItem and the inflater.
 * Images load through the app-wide image loader with a placeholder while loading.
 */
package com.android.hmkj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.entity.TypeInfo;
import com.android.hmkj.util.OptionUtil;
import com.android.ibeierbuy.R;

import java.util.ArrayList;

public class GanxAdapter extends BaseCusAdapter<TypeInfo> {

		public GanxAdapter(ArrayList<TypeInfo> list, Context context) {
			super(list, context);
		}

		@Override
		protected RecyclerView.ViewHolder onCreateBaseViewHolder(
				ViewGroup parent, int type) {
			// Inflating against the parent without attaching keeps the item layout's own layout
			// parameters.
			return new LwViewHolder(layoutInflater.inflate(
					R.layout.type_item, parent, false));
		}

		@Override
		protected void onBindBaseViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			final TypeInfo info = getItem(position);
			LwViewHolder viewHolder = (LwViewHolder) holder;
			// The shared loader is handed the URL, the target view, the display options with
			// goodzwicon as placeholder, and the shared first-display listener.
			SpaceApplication.imageLoader.displayImage(
					info.img_url, viewHolder.gximg,
					OptionUtil
							.delftoption(R.drawable.goodzwicon),
					OptionUtil.animateFirstListener);
			viewHolder.gx_name.setText(info.mc_type_name);
		}

		class LwViewHolder extends RecyclerView.ViewHolder {
			public ImageView gximg;
			public TextView gx_name;


			/**
			 * Looks the views up once per holder, so binding only sets content.
			 */
			LwViewHolder(View itemView) {
				super(itemView);
				gximg = (ImageView) itemView
						.findViewById(R.id.typeimg);
				gx_name = (TextView) itemView
						.findViewById(R.id.typename);
			}
		}

}
