/*
 * Lets fragments ask their host to show or stop a progress dialog and to swap fragments.
 */
package com.lanrinix.taswak.util;

import android.support.v4.app.Fragment;

public interface FragmentCallBack {
	
	public void showProgressDialog(boolean cancelable);
	public void showProgressDialog();
	public void stopProgressDialog();
	public void changeFragment(Fragment fragment);

}
