/*
 * Hosts AddPostFragment in menu_frame and acts as its FragmentCallBack. Fragments call back into
 * it to show or hide the inherited progress dialog and to swap in the next fragment.
 */
package com.lanrinix.taswak;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lanrinix.taswak.fragments.AddPostFragment;
import com.lanrinix.taswak.util.FragmentCallBack;

public class AddPostActivity extends BaseActivity implements FragmentCallBack {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_frame);
		// A re-created activity keeps the fragments it restored.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.menu_frame, new AddPostFragment());
			fragmentTransaction.commit();
		}
	}

	/**
	 * The cancelable flag decides whether the dialog can be dismissed by the user.
	 */
	@Override
	public void showProgressDialog(boolean cancelable) {
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	@Override
	public void stopProgressDialog() {
		// The dialog is hidden rather than dismissed, so a later show reuses the same object.
		if (mProgressDialog != null)
			mProgressDialog.hide();
	}

	/**
	 * Each swapped-in fragment goes on the back stack, so Back reverses it with the right-slide
	 * animations.
	 */
	@Override
	public void changeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
				R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
		fragmentTransaction.replace(R.id.menu_frame, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}

	@Override
	public void showProgressDialog() {
		showProgressDialog(true);

	}

}
