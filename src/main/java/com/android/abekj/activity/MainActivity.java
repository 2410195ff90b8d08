/*
 * Hosts the main screen as a tab container of five child activities, driven by a row of radio
 * buttons rather than tab indicators. onCreate builds the tabs, then binds the buttons. Each newly
 * checked button goes through onCheckedChanged to switchState, which records the state, unchecks
 * every button, re-checks the target and shows the tab whose tag matches. The cart tab opens only
 * when a stored login flag is set. Several views and the scroll toggle index are public static
 * fields, assigned in intViews.
 */
package com.android.abekj.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.hmkj.util.Pref_Utils;
import com.android.hmkj.util.initBarUtils;
import com.android.ibeierbuy.R;

@SuppressWarnings("deprecation")
@SuppressLint("ResourceAsColor") public class MainActivity extends TabActivity implements
		OnCheckedChangeListener {

	private TabHost tabhost;
	/**
	 * Static and public, so other classes can reach them; they point at this activity's views once
	 * intViews has run.
	 */
	public static RadioButton shop_new, shop_center,  shop_home;
	private RadioButton shopCar;
	private RadioButton shopMeb;

	/**
	 * Starts at STATE_HOME, matching the first tab added, so checking the home button before any
	 * other switch hits switchState's early return.
	 */
	private int mState = STATE_HOME;

	public static TextView tvshopcarnum;
	public static ImageView homeimg;
	public static LinearLayout homeimglay;
	/**
	 * Toggle for the home image: at 0 the next tap scrolls to the item and sets 1; at 1 each tap
	 * scrolls back to the top.
	 */
	public static int index = 0;

	/**
	 * Used only as switch keys between onCheckedChanged and switchState; their values do not
	 * follow the order the tabs are added.
	 */
	private static final int STATE_NEW = 1;
	private static final int STATE_HOME = 0;
	private static final int STATE_SHOPCAR = 2;
	private static final int STATE_CREDITSHOP = 4;
	private static final int STATE_ME = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		initBarUtils.setWindowImmersiveState(this);
		// Tabs are built before the buttons get listeners, so tabhost is set by the time
		// switchState can run.
		intTab();
		intViews();
	}

	private void intTab() {
		tabhost = getTabHost();
		// Each tag here must equal the string that switchState passes to setCurrentTabByTag, or
		// that state shows no matching tab.
		TabHost.TabSpec spec_shopHome = tabhost.newTabSpec("shop_home")
				.setIndicator("shop_home")
				.setContent(new Intent(MainActivity.this, HomeActivity.class));
		tabhost.addTab(spec_shopHome);

		TabHost.TabSpec spec_shopNew = tabhost.newTabSpec("shop_new")
				.setIndicator("shop_new")
				.setContent(new Intent().setClass(this, IbeierShopHomeActivity.class));
		tabhost.addTab(spec_shopNew);

		TabHost.TabSpec spec_creditshop = tabhost.newTabSpec("shop_center")
				.setIndicator("shop_center")
				.setContent(new Intent().setClass(this, CreditShopHomeActivity.class));
		tabhost.addTab(spec_creditshop);

		TabHost.TabSpec spec_shopUser = tabhost.newTabSpec("shop_car")
				.setIndicator("shop_car")
				.setContent(new Intent(MainActivity.this, ShopCarLayActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabhost.addTab(spec_shopUser);

		TabHost.TabSpec spec6 = tabhost.newTabSpec("shop_meb")
				.setIndicator("shop_meb")
				.setContent(new Intent().setClass(this, ShopCenterActivity.class));
		tabhost.addTab(spec6);

	}

	private void intViews() {
		tvshopcarnum = (TextView) findViewById(R.id.tvshopcarnum);
		shop_new = (RadioButton) findViewById(R.id.shop_new);
		shop_new.setOnCheckedChangeListener(this);
		shop_center = (RadioButton) findViewById(R.id.shop_center);
		shop_center.setOnCheckedChangeListener(this);
		shop_home = (RadioButton) findViewById(R.id.shop_home);
		shop_home.setOnCheckedChangeListener(this);
		shopCar = (RadioButton) findViewById(R.id.shop_car);
		shopCar.setOnCheckedChangeListener(this);
		shopMeb= (RadioButton) findViewById(R.id.shop_meb);
		shopMeb.setOnCheckedChangeListener(this);

		homeimg = (ImageView) findViewById(R.id.homeimg);
		homeimglay = (LinearLayout) findViewById(R.id.homeimglay);
		homeimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Scrolls HomeActivity's static scroll view to the top edge of its static item, or
				// back to 0.
				if (index == 0) {
					index = 1;
					HomeActivity.nescroview
							.scrollTo(0, HomeActivity.scrollitem.getTop());
				} else if (index == 1) {
					HomeActivity.nescroview.scrollTo(0, 0);
				}
			}
		});
	}

	private void switchState(int targetState) {
		// Guards against re-entry: setChecked(true) below fires onCheckedChanged again with the
		// same target, and that call returns here.
		if (mState == targetState)
			return;

		// Set before the setChecked calls so the re-entrant callback meets the guard above.
		mState = targetState;
		// Each uncheck fires onCheckedChanged with isChecked false, which that method ignores.
		shop_center.setChecked(false);
		shop_home.setChecked(false);
		shop_new.setChecked(false);
		shopCar.setChecked(false);
		shopMeb.setChecked(false);
		switch (mState) {
		case STATE_HOME:
			// On the home state the home button itself is hidden and the home image layout takes
			// its place; every other state reverses this.
			shop_home.setVisibility(View.GONE);
			homeimglay.setVisibility(View.VISIBLE);
			shop_home.setChecked(true);
			tabhost.setCurrentTabByTag("shop_home");
			break;
		case STATE_NEW:
			shop_home.setVisibility(View.VISIBLE);
			homeimglay.setVisibility(View.GONE);
			shop_new.setChecked(true);
			tabhost.setCurrentTabByTag("shop_new");
			break;
		case STATE_CREDITSHOP:
			shop_home.setVisibility(View.VISIBLE);
			homeimglay.setVisibility(View.GONE);
			shop_center.setChecked(true);
			tabhost.setCurrentTabByTag("shop_center");
			break;
		case STATE_SHOPCAR:
			shop_home.setVisibility(View.VISIBLE);
			homeimglay.setVisibility(View.GONE);
			shopCar.setChecked(true);
			tabhost.setCurrentTabByTag("shop_car");
			break;
		case STATE_ME:
			shop_home.setVisibility(View.VISIBLE);
			homeimglay.setVisibility(View.GONE);
			shopMeb.setChecked(true);
			tabhost.setCurrentTabByTag("shop_meb");
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecks are ignored; only a newly checked button chooses a state.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.shop_home:
				switchState(STATE_HOME);
				break;
			case R.id.shop_new:
				switchState(STATE_NEW);
				break;
			case R.id.shop_center:
				switchState(STATE_CREDITSHOP);
				break;
			case R.id.shop_car:
				// -1 is the default when no login flag is stored; then the login screen opens and
				// the cart button is unchecked, so mState and the shown tab stay unchanged.
				if(Pref_Utils.getInt(MainActivity.this, "islogin", -1) == -1){
					startActivity(new Intent(this,CheckLoginActivity.class));
					shopCar.setChecked(false);
				}else{
					switchState(STATE_SHOPCAR);
				}
				break;
			case R.id.shop_meb:
				switchState(STATE_ME);
				break;
			}
		}
	}

}
