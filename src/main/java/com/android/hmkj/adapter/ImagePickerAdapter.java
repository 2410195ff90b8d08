/*
 * Shows a grid of picked images with an optional trailing "add" tile, and asks for confirmation
 * before reporting a delete. setImages copies the given list and appends an empty ImageItem as the
 * add tile while the count is below maxImgCount; isAdded records whether that tile is present.
 * Each view holder reads Mdata and isAdded when bound. Item taps go to
 * OnRecyclerViewItemClickListener with the position, or -1 for the add tile. Cancel taps open
 * ShowAlter, and the adapter only reports a confirmed delete to delatListener; it does not remove
 * the item itself.
 */
package com.android.hmkj.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.Listener.OnDelatListener;
import com.android.hmkj.entity.ImageItem;
import com.android.hmkj.entity.PlInfo;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.util.ScreenUtils;
import com.android.ibeierbuy.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {
    private LayoutInflater mInflater;
    /**
     * Copy of the images, plus a trailing placeholder entry when isAdded is true.
     */
    private ArrayList<ImageItem> Mdata;
    private int maxImgCount;//允许选择图片最大数
    private Context mContext;
    private boolean isAdded;
    private OnDelatListener delatListener;
    private PlInfo plInfo;

    /**
     * 删除图片的监听
     * @param delatListener 确认删除后回调的监听
     */
    public void setCallBackListener(OnDelatListener delatListener)
    {
        this.delatListener=delatListener;
    }

    /**
     * item的点击监听
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, PlInfo plInfo, int position);
    }

    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * getItemCount reads the copied list before the placeholder is added. For example, with a
     * maximum of 9, three images become four rows, the last being the add tile. Nine images get no
     * add tile, and an empty list gives only the add tile.
     */
    public void setImages(List<ImageItem> data) {
        this.Mdata = new ArrayList<>(data);
        if (getItemCount() < maxImgCount) {
            Mdata.add(new ImageItem());
            isAdded = true;
        } else {
            isAdded = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取当前的图片列表
     */
    public List<ImageItem> getImages() {
        // With the add tile present, this copies the first size-1 entries of plInfo.imageItems.
        // Otherwise it returns the Mdata list itself rather than a copy.
        return isAdded ? new ArrayList<>(plInfo.imageItems.subList(0, Mdata.size() - 1))
                : Mdata;
    }

    public ImagePickerAdapter(Context mContext, PlInfo plInfo, int maxImageNum) {
        this.plInfo=plInfo;
        this.mContext = mContext;
        // Must be assigned before setImages runs, because setImages compares the count against it.
        maxImgCount = maxImageNum;
        mInflater = LayoutInflater.from(mContext);
        setImages(plInfo.imageItems);
    }

    @Override
    public SelectedPicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectedPicViewHolder(mInflater.inflate(R.layout.list_item_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SelectedPicViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return Mdata.size();
    }



    public class SelectedPicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_img;
        private ImageView cancelimg;
        private LinearLayout addlay;
        /**
         * Set on each bind: -1 for the add tile, otherwise the row's position. It is passed to the
         * item listener and to ShowAlter.
         */
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            cancelimg=(ImageView)itemView.findViewById(R.id.cancelimg);
            addlay=(LinearLayout)itemView.findViewById(R.id.addlay);
        }

        public void bind(int position) {
            // Listeners are set again on every bind because holders are reused for different rows.
            itemView.setOnClickListener(this);
            ImageItem imageItem = Mdata.get(position);
            //设置Item的具体数据
            if (isAdded && position == getItemCount() - 1) {
                addlay.setVisibility(View.VISIBLE);
                cancelimg.setVisibility(View.GONE);
                iv_img.setVisibility(View.GONE);
                clickPosition =-1;
            } else {
                addlay.setVisibility(View.GONE);
                cancelimg.setVisibility(View.VISIBLE);
                iv_img.setVisibility(View.VISIBLE);
                // The stored path is loaded as a file URI through the app-wide image loader, with
                // a fallback drawable.
                SpaceApplication.imageLoader.displayImage("file:///"+imageItem.path,iv_img, OptionUtil.delftoption(R.drawable.goodzwicon));
                clickPosition =position;
                cancelimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the clickPosition field when tapped, so it uses the position from
                        // the latest bind.
                        ShowAlter(plInfo,clickPosition);
                    }
                });
            }

        }

        @Override
        public void onClick(View v) {
            // The item listener is optional; without it, taps do nothing.
            if (listener != null) {
                listener.onItemClick(v,plInfo,clickPosition);
            }
        }
    }
 /**
  * Builds a confirmation dialog on each call. Deleting happens only through delatListener, which
  * gets the given PlInfo and position.
  */
 public void ShowAlter(final PlInfo info,final int  delpostion)
 {
     final Dialog dialog=new Dialog(mContext, R.style.FullHeightDialog);
     View view=LayoutInflater.from(mContext).inflate(R.layout.custmtoast,null);
     TextView title=(TextView)view.findViewById(R.id.title);
     TextView content=(TextView)view.findViewById(R.id.content);
     Button yesbtn=(Button)view.findViewById(R.id.yestrue);
     Button nobtn=(Button)view.findViewById(R.id.canclebtn);
     nobtn.setTextColor(mContext.getResources().getColor(R.color.grgray));
     nobtn.setText("取消");
     yesbtn.setText("删除");
     content.setText("确认删除图片?");
     title.setVisibility(View.GONE);
     nobtn.setVisibility(View.VISIBLE);
     dialog.setContentView(view);
     // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
     dialog.setCancelable(false);
     Window dialogWindow = dialog.getWindow();
     WindowManager.LayoutParams lp = dialogWindow.getAttributes();
     int width= ScreenUtils.getScreenWidth(mContext);
     // Uses 80% of the screen width; for example, 1080 px gives 864 px.
     lp.width=(int)(width*0.8); //宽度
     dialogWindow.setAttributes(lp);
     dialog.show();
     nobtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             dialog.dismiss();
         }
     });
     yesbtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // The dialog closes before the callback runs, and it still closes even when no
             // listener is set.
             dialog.dismiss();
             if(delatListener!=null)
             {
                 delatListener.DeletimgItem(info,delpostion);
             }

         }
     });
 }
}
