package com.lanrinix.taswak.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Four tabs: Feature 0, Latest 1, Top 2, Categories 3; getCount must stay in step with these
 * constants.
 */
class TabsPagerAdapter extends FragmentStatePagerAdapter {
	final protected int TOP = 2;
	final protected int CATEGORIES = 3;
	final protected int LATEST = 1;
	final protected int FEATURE = 0;

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {

		BaseFragment fragment = null;
		switch (index) {
		case FEATURE:
			fragment = new FeatureFragment();
			break;
		case LATEST:
			fragment = new LatestFragment();
			break;
		case TOP:
			fragment = new TopFragment();
			break;
		case CATEGORIES:
			fragment = new CategoriesFragment();
			break;
		// Out-of-range indexes fall back to the Feature tab.
		default:
			fragment = new FeatureFragment();
			break;
		}

		return fragment;

	}

	@Override
	public int getCount() {
		// get item count - equal to number of tabs
		return 4;
	}

}
