/*
 * Shows the device's pictures in a three-column grid and hands the picked images back to the
 * caller as a result. onCreate registers the activity with the shared ImagePicker instance, loads
 * the picture list into ImageRecyclerAdapter and wires up the grid. Selection changes arrive
 * through onImageSelected, which updates the done button and redraws the changed cell. Tapping a
 * cell opens ChoseIMGShowActivity, and any list that screen returns under "mImageUrl" is forwarded
 * unchanged. Pressing the done button instead returns the picker's current selection under the
 * same key, so the caller reads both paths the same way.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hmkj.adapter.ImageRecyclerAdapter;
import com.android.hmkj.entity.ImageItem;
import com.android.hmkj.util.ImageDataSourceUtils;
import com.android.hmkj.util.ImagePicker;
import com.android.hmkj.util.ScreenUtils;
import com.android.hmkj.util.Stringutil;
import com.android.hmkj.util.ToastUtil;
import com.android.hmkj.util.initBarUtils;
import com.android.hmkj.view.GridSpacingItemDecoration;
import com.android.ibeierbuy.R;

import java.util.ArrayList;

public class ImageGridActivity extends BaseActivity implements ImageRecyclerAdapter.OnImageItemClickListener, ImagePicker.OnImageSelectedListener, View.OnClickListener {

    private ImagePicker imagePicker;
    private ImageRecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private TextView btn_preview;

    private ImageButton backbtn;

    /**
     * Last list received from the preview screen, kept only so it can be put into this activity's
     * own result.
     */
    ArrayList<ImageItem> imageItems;
    /**
     * Pictures read by ImageDataSourceUtils.GetAllPic; this is the list the adapter shows.
     */
    private ArrayList<ImageItem> scallimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        initBarUtils.setWindowImmersiveState(this); // 设置沉浸式

        imagePicker = ImagePicker.getInstance();
        imagePicker.clear();
        // Registration is paired with removeOnImageSelectedListener in onDestroy, since the picker
        // instance is shared beyond this screen.
        imagePicker.addOnImageSelectedListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        backbtn = (ImageButton) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);

        btn_preview = (TextView) findViewById(com.kc.openset.R.id.btn_preview);
        btn_preview.setOnClickListener(this);

        mRecyclerAdapter = new ImageRecyclerAdapter(this, null);
        // Called once with no item to put the done button into the state that matches the current
        // selection count, before any picture data is loaded.
        onImageSelected(0, null, false);

        scallimage = ImageDataSourceUtils.GetAllPic(this); // 获取图片列表

        if(scallimage.size() == 0){
            // An empty result is handed to the adapter as null rather than as the empty list.
            mRecyclerAdapter.refreshData(null);
        }else{
            mRecyclerAdapter.refreshData(scallimage);
        }

        mRecyclerAdapter.setOnImageItemClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The span count 3 must match the GridLayoutManager's column count so the spacing lines up
        // with the columns.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(this, 2), false));
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    @Override protected void onDestroy() {
        imagePicker.removeOnImageSelectedListener(this);
        super.onDestroy();
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backbtn) {
            finish();
        } else if (id == com.kc.openset.R.id.btn_preview) {
            Intent intent = new Intent();
            // Same "mImageUrl" key as in onActivityResult, so the caller gets the selection the
            // same way whichever path finished the screen.
            intent.putExtra("mImageUrl", imagePicker.getSelectedImages());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onImageItemClick(View view, ImageItem imageItem, int position) {
        // Only items with a non-empty path and a size above zero are opened; an item with size 0
        // shows the toast instead.
        if(!Stringutil.isEmptyString(imageItem.path) && imageItem.size > 0) {
            Intent ship_showintent = new Intent(ImageGridActivity.this, ChoseIMGShowActivity.class);
            ship_showintent.putExtra("imgurl", imageItem.path);
            // The result of this request is handled in onActivityResult, which does not check the
            // request code.
            startActivityForResult(ship_showintent, 0x3000);
        } else {
            ToastUtil.showToast(ImageGridActivity.this, "请选择有效图片");
        }
    }

    @Override
    public void onImageSelected(int position, ImageItem item, boolean isSelected) {
        if (imagePicker.getSelectImageCount() > 0) {
            // The string resource is filled with the selected count and the limit, for example 2
            // and 9 when two are picked under a limit of 9.
            btn_preview.setText(getString(R.string.ip_select_complete, imagePicker.getSelectImageCount(), imagePicker.getSelectLimit()));
            btn_preview.setEnabled(true);
            btn_preview.setEnabled(true);
            btn_preview.setBackgroundResource(R.drawable.roundbutton);
        } else {
            btn_preview.setText("完成");
            btn_preview.setEnabled(false);
            btn_preview.setEnabled(false);
            btn_preview.setBackgroundResource(R.drawable.roundbuttonno);
        }
//        从adapter中获取当前的位置，适配在列表中改变的位置数据
        for(int index = 0 ; index < mRecyclerAdapter.getItemCount() ; index ++){
            if(mRecyclerAdapter.getItem(index).path != null){
                if(mRecyclerAdapter.getItem(index).path.equals(item.path)){
                    mRecyclerAdapter.notifyItemChanged(index);
                    break;
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK with data is forwarded whatever the request code, and the list is passed
        // on as received.
        if(resultCode == RESULT_OK && data != null){
//            返回已经选择图片列表
            imageItems = (ArrayList<ImageItem>) data.getSerializableExtra("mImageUrl");

            Intent intent = new Intent();
            intent.putExtra("mImageUrl", imageItems);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
