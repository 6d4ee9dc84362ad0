// Stand-in for SlidingMenu's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu.lib.app), in its
// ActionBarSherlock form: the window holds a SlidingMenu with the behind view and the content view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	/**
	 * Unlike the library, nothing fails if this is never called in onCreate.
	 */
	public void setBehindContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
		view.setVisibility(View.INVISIBLE);
		mSlidingMenu.addView(view, 0);
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.addView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
}
