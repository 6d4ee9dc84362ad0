/*
 * Pages through two tutorial fragments and, once told through TutorialInterface that the tutorial
 * is over, records it and moves on to login.
 */
package com.lanrinix.taswak;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.lanrinix.taswak.tutorial.TutorialFragmentStep1;
import com.lanrinix.taswak.tutorial.TutorialInterface;
import com.lanrinix.taswak.tutorial.TutorialLastFragment;
import com.lanrinix.taswak.util.AppSetting;

/**
 * Two tutorial pages after the language choice; skipping or finishing leads to MainLoginActivity.
 */
public class TutorialActivity extends BaseActivity implements TutorialInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pager);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is the first step; the only other position, 1, is the last page.
				return position == 0 ? new TutorialFragmentStep1() : new TutorialLastFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}

	@Override
	public void finishTutorial() {
		// Stores 1 under "tutorial" in AppSetting; finish() then drops this screen so Back from
		// login does not return here.
		AppSetting.getInstance().setInt("tutorial", 1);
		startActivity(new Intent(this, MainLoginActivity.class));
		finish();
	}
}
