/*
 * Builds a horizontal tab strip tied to a ViewPager: a one-row grid of category names inside a
 * horizontal scroll view, with a cursor image underneath. setTestList lays out one 84dp column per
 * TypeInfo and works out the cursor position. A tab click turns the pager to that page and calls
 * buttonSelected, which recolors the old and new tabs, scrolls to center the chosen one and moves
 * the cursor. setViewPager must be called before any tab is clicked.
 */
package com.android.hmkj.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.hmkj.adapter.ComAdapter;
import com.android.hmkj.entity.TypeInfo;
import com.android.ibeierbuy.R;

import java.util.List;

/**
 * Tab条
 *
 */
public class PluginScrollView extends RelativeLayout {
	private Context context;
	private MyHorizontalScrollView scrollview;
	private List<TypeInfo> testList;
	/**
	 * Index of the highlighted tab, or -1 when none is highlighted.
	 */
	private int currentSelectedButton = -1;
	private ImageView image;
	private DisplayMetrics dm;
	private MyGridView myGridView;
	private ViewPager viewpager;
	/**
	 * bmpW is the cursor bitmap width, and offset is the gap that centers the cursor inside a tab
	 * slot.
	 */
	private int bmpW, offset = 0;


	
	public PluginScrollView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public PluginScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PluginScrollView(Context context, ViewPager viewpager) {
		this(context, viewpager,null);
	}
	

	/**
	 * Storing the list does not build tabs, since init leaves that to setTestList.
	 */
	public PluginScrollView(Context context, ViewPager viewpager, List<TypeInfo> testList) {
		super(context);
		this.context = context;
		this.viewpager = viewpager;
		this.testList = testList;
		init();
	}
	 
	
	private void init() {
		View view = View.inflate(context, R.layout.activity_tab_scrollview_plugin, this);
		scrollview = (MyHorizontalScrollView) view.findViewById(R.id.my_horizontal_scrollview);
		scrollview.setHorizontalScrollBarEnabled(false);
		image = (ImageView) view.findViewById(R.id.cursor);
		myGridView = (MyGridView) view.findViewById(R.id.typegridv);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(myGridView != null)
		myGridView.getChildAt(0);

	}
	
	public void setViewPager(ViewPager viewpager){
		this.viewpager = viewpager;
	}
	
	public void setTestList(List<TypeInfo> testList){
		this.testList = testList;
		initButtons();
	}
	
	public List<TypeInfo> getTestList(){
		return testList;
	}
	
	private void initButtons() {
		if(testList == null)return;
		// The grid is rebuilt below, so the old highlight no longer applies.
		currentSelectedButton = -1;
		//note the length
		bmpW = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_tab_winter_a).getWidth();
		//note the length
		int size = testList.size();
		dm = context.getResources().getDisplayMetrics();
		float coef = dm.density;
		int buttonWidth = 84;
		// Example: 5 tabs at density 2 give 5*84*2 = 840 px; with a 100 px cursor, the offset
		// below is (840/5 - 100)/2 = 34. The list needs at least one entry, because its size is a
		// divisor there.
		int length = (int) (size * buttonWidth * coef);
		//note the length for each scroll
		offset = (int) (( length / size - bmpW) / (float) 2);
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		image.setImageMatrix(matrix);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				length, LayoutParams.MATCH_PARENT);
		myGridView.setLayoutParams(params);
		myGridView.setColumnWidth((int) (buttonWidth*coef));
		myGridView.setStretchMode(myGridView.NO_STRETCH);
		myGridView.setNumColumns(size);
		ComAdapter<TypeInfo> adapter = new ComAdapter<TypeInfo>(testList, R.layout.neartype_item) {
			@Override
			public void bindView(ComAdapter.ViewHolder holder, TypeInfo info) {
				holder.setText(R.id.typename, info.mc_type_name);
			}
		};
		myGridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
									long id) {
				// A slot is offset*2 + bmpW, so 34*2 + 100 = 168 px, one tab's width; tab 2 puts
				// the cursor at 336.
				int one = offset * 2 + bmpW;
				// Start and end x are equal, so the cursor jumps rather than slides, and fillAfter
				// keeps it there.
				Animation animation = new TranslateAnimation(one * position, one* position, 0, 0);
				animation.setFillAfter(true);
				animation.setDuration(200);
				image.startAnimation(animation);
				viewpager.setCurrentItem(position, true);
				buttonSelected(position);
			}
		});
		// Posting waits until the grid has created its children, which buttonSelected reads
		// through getChildAt.
		myGridView.post(new Runnable() {
			
			@Override
			public void run() {
				if(testList.size() > 0 && myGridView.getChildCount() > 0)
				buttonSelected(0);
				
			}
		});
		
	}
	
	public int size() {
		if(testList == null)return 0;
		return testList.size();
	}
	
	
	/**
	 * 选中指定下标的按钮，滚动到该按钮并移动游标
	 * @param index 按钮下标
	 */
	public void buttonSelected(int index) {
		// Selecting the tab that is already highlighted returns at once, without recoloring,
		// scrolling or moving the cursor.
		if (index == currentSelectedButton)
			return;
		if (currentSelectedButton != -1) {
			// Tab views must be TextViews, because getButtonInLayout returns null otherwise.
			getButtonInLayout(currentSelectedButton).setSelected(false);
			getButtonInLayout(currentSelectedButton).setTextColor(this.context.getResources().getColor(R.color.text_color));
		}
		getButtonInLayout(index).setSelected(true);
		getButtonInLayout(index).setTextColor(this.context.getResources().getColor(R.color.titleback));
		currentSelectedButton = index;
		
		autoScrollView(currentSelectedButton);
		
		//Move the cursor image
		int one = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(one * currentSelectedButton,
				one * currentSelectedButton, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		image.startAnimation(animation);
	}
	/**
	 * Fix the button and make it at the screen center
	 */
	private void autoScrollView(int index) {
		View view = myGridView.getChildAt(index);
		int halfWidth = view.getMeasuredWidth() / 2;
		// Example: a tab at left 336 with half-width 84 on a 720 px screen gives 336 + 84 - 360 =
		// 60, which puts the tab's center at the screen's center.
		int end = view.getLeft() + halfWidth - dm.widthPixels / 2;
		//note the right one
		scrollview.smoothScrollTo(end, 0);
	}
	
	private TextView getButtonInLayout(int index) {
		View view = myGridView.getChildAt(index);
		if (view instanceof  TextView) {
			return (TextView) view;
		}
		return null;
	}
}
