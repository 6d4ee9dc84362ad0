package com.lanrinix.taswak.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.lanrinix.taswak.R;

/**
 * Home content: the four tabs of TabsPagerAdapter in a ViewPager kept in step with the action
 * bar's tabs.
 */
public class MainFragment extends SherlockFragment implements ActionBar.TabListener {

	private ViewPager mViewPager;
	private ActionBar mActionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewPager = (ViewPager) inflater.inflate(R.layout.pager, container, false);
		// The activity's manager, not the child one: ActionBarSherlock asks only the activity's
		// fragments for their menus (search, logout).
		mViewPager.setAdapter(new TabsPagerAdapter(getFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping selects the matching tab, and onTabSelected does the reverse. Tab
				// positions must therefore equal page positions.
				mActionBar.setSelectedNavigationItem(position);
			}
		});

		mActionBar = getSherlockActivity().getSupportActionBar();
		// Tabs mode is what makes the tabs added below appear.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A new MainFragment is made each time home is shown, so the old tabs go first.
		mActionBar.removeAllTabs();
		// This order must match TabsPagerAdapter's pages: tab i shows page i.
		int[] tabs = { R.string.tab_feature, R.string.tab_latest, R.string.tab_top, R.string.tab_categories };
		for (int tab : tabs)
			mActionBar.addTab(mActionBar.newTab().setText(tab).setTabListener(this));
		return mViewPager;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pages sit in the activity's manager, so they are taken out with the pager when this
		// fragment is replaced (not when the activity itself goes).
		if (!isRemoving())
			return;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		// Pager pages are the fragments whose container id is R.id.pager. A null entry is a slot
		// left by a removed fragment.
		for (Fragment f : fm.getFragments())
			if (f != null && f.getId() == R.id.pager)
				t.remove(f);
		// A plain commit throws once the activity has saved its state. Allowing state loss lets
		// the removal go through even then.
		t.commitAllowingStateLoss();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
