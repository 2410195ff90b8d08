/*
 * Hosts one image fragment, built from the "imgurl" extra, in R.id.big_content.
 */
package com.android.abekj.activity;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.android.hmkj.fragment.ImageDetailFragment;
import com.android.ibeierbuy.R;

/**
 * Full-screen, zoomable view of one product image (extra "imgurl"); tapping the photo closes it
 * (ImageDetailFragment).
 */
public class BigActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_big);
		String imgurl = getIntent().getStringExtra("imgurl");
		// On recreation the fragment manager restores the fragment itself, so it is added only on
		// the first creation.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.big_content, ImageDetailFragment.newInstance(imgurl))
					.commit();
		}
	}
}
