/*
 * Shows a swipeable pager of images passed in the launching intent. The "images" list goes to a
 * TutorialAdapter, and the pager opens at "image_index", or at the first page when that extra is
 * absent.
 */
package com.lanrinix.taswak.imageviewer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanrinix.taswak.R;

import java.util.ArrayList;

public class ImageViewerActivity extends SherlockFragmentActivity {

    ViewPager viewPager;

    @SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);

        viewPager = (ViewPager) this.findViewById(R.id.view_pager);

        // The extra is read untyped and cast, so the sender must have put an ArrayList of strings.
        ArrayList<String> images = (ArrayList<String>)this.getIntent().getExtras().get("images");
    	TutorialAdapter adapter = new TutorialAdapter(
				getSupportFragmentManager(),images, this);

		viewPager.setVisibility(View.VISIBLE);

		viewPager.setAdapter(adapter);

		int index = this.getIntent().getIntExtra("image_index", 0);
		
		viewPager.setCurrentItem(index);

    }

}
