package com.lanrinix.taswak.fragments;

/**
 * Notifies a listener of the sliding-menu row position that was tapped.
 */
public interface SlidingMenuCallback {
	public void onItemClick(int position);
}
