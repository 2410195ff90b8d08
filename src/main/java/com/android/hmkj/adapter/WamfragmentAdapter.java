/*
 * The pager's pages are the very Fragment instances in the given list, handed out by position. The
 * state adapter saves the state of pages it takes off screen and removes them from the manager.
 */
package com.android.hmkj.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager adapter over a list of fragment pages. The pages are told when they become visible
 * through setUserVisibleHint, which they use to load their data. Pages of an earlier adapter are
 * not reused, so a fresh list (e.g. after the categories are reloaded) shows fresh pages.
 */
public class WamfragmentAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	@SuppressWarnings("deprecation")
	public WamfragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		// The one-argument constructor is deprecated, hence the suppression.
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return fragments == null ? 0 : fragments.size();
	}
}
