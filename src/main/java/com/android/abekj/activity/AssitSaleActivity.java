/*
 * Shows a swipeable pager of guide pages with a row of dots marking the current page, plus a
 * button that closes the screen. The pager's pages come from pageViews. The dot array is sized
 * from that list when the screen is created, which gives one dot slot for each page present at
 * that moment.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.ibeierbuy.R;

import java.util.ArrayList;

public class AssitSaleActivity extends BaseActivity{
	
	private Button exsitbtn;
	
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews; // 底部圆点
	private ViewGroup group;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assitsale_main);
		
		exsitbtn = (Button) findViewById(R.id.exsitbtn);
		exsitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pageViews = new ArrayList<View>();
		// 底部圆点图片数组
		imageViews = new ImageView[pageViews.size()];

		// 将线性布局设置为底部小圆点
		group = (ViewGroup) findViewById(R.id.viewGroup);
		// 引导页面用来滑动的viewpager
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Uses each page View itself as its key. instantiateItem adds the view to the pager and
	 * returns it, destroyItem removes it, and isViewFromObject matches the two by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		// 获取界面的数量
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot as chosen and every other dot as not chosen. With three dots
			// and page 1 selected, dot 1 gets chosedian, and dots 0 and 2 get nochosedian.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.chosedian);

				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.nochosedian);
				}
			}
		}
	}
}
