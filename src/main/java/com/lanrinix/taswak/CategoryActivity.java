package com.lanrinix.taswak;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.lanrinix.taswak.fragments.UserItemFragment;
import com.lanrinix.taswak.util.FragmentCallBack;

/**
 * Lists the items of one category, passed in as the "catId" extra, inside menu_frame.
 */
public class CategoryActivity extends BaseActivity implements FragmentCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_frame);
		// A missing extra yields category 0.
		int catId = getIntent().getIntExtra("catId", 0);

		UserItemFragment fragment = new UserItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("catId", catId);
		// The "id" of 11 makes UserItemFragment load this category's items (its other modes are the
		// user's own items and a search).
		bundle.putInt("id", 11);

		fragment.setArguments(bundle);
		// Unlike AddPostActivity, even the first fragment goes through changeFragment and so sits
		// on the back stack; onKeyUp allows for this. A re-created activity keeps its restored one.
		if (savedInstanceState == null)
			changeFragment(fragment);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The first fragment is itself a back stack entry, so a count of 1 means only the root
			// is left; popping it would leave an empty container, so the activity finishes.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack();
			} else {
				finish();
				// This must follow finish() so that it replaces the default exit animation.
				overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
			}

		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public void showProgressDialog(boolean cancelable) {
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();

	}

	@Override
	public void showProgressDialog() {
		showProgressDialog(true);

	}

	@Override
	public void stopProgressDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();

	}

	@Override
	public void changeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.menu_frame, fragment).commit();

	}

}
