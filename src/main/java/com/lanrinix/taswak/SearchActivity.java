/*
 * Puts SearchFragment into the menu_frame container on creation and lets fragments swap that
 * container's content through changeFragment.
 */
package com.lanrinix.taswak;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanrinix.taswak.fragments.SearchFragment;
import com.lanrinix.taswak.util.FragmentCallBack;

/**
 * Hosts SearchFragment; its results (UserItemFragment) go on the back stack, so Back returns to
 * the search form.
 */
public class SearchActivity extends BaseActivity implements FragmentCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new SearchFragment()).commit();
	}

	@Override
	public void changeFragment(Fragment fragment) {
		// The first pair animates the forward step; because the step is on the back stack, the
		// second pair plays when Back pops it.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
						R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit)
				.replace(R.id.menu_frame, fragment).addToBackStack(null).commit();
	}
}
