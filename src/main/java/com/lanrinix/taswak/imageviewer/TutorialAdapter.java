/*
 * Builds a fresh TutorialFragment for each position of the image list; FragmentStatePagerAdapter
 * keeps only pages near the current one alive and saves the state of the rest.
 */
package com.lanrinix.taswak.imageviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One TutorialFragment page per image, given its index as "id" and its encoded URL as "image".
 */
public class TutorialAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> mImages;

	/**
	 * The list is held, not copied, so the pager's count and pages follow it.
	 */
	public TutorialAdapter(FragmentManager fm, ArrayList<String> images, ImageViewerActivity activity) {
		super(fm);
		mImages = images;
	}

	@Override
	public Fragment getItem(int position) {
		TutorialFragment fragment = new TutorialFragment();
		Bundle args = new Bundle();
		args.putInt("id", position);
		// The position is always below mImages.size(), since the pager asks only for positions
		// under getCount.
		args.putString("image", mImages.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return mImages.size();
	}
}
