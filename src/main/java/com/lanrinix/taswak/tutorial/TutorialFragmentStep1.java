/*
 * Shows a tutorial page whose skip link saves a tutorial flag and jumps straight to the login
 * screen.
 */
package com.lanrinix.taswak.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.util.AppSetting;

public class TutorialFragmentStep1 extends Fragment{

	private TextView mSkip;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View viewHierarchy = inflater.inflate(R.layout.fragment_tutorial2, container, false);
		
		mSkip = (TextView) viewHierarchy.findViewById(R.id.tv_tutorial_skip);
		// Skip leaves the tutorial at once instead of paging on through the remaining steps.
		mSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores 1 under the "tutorial" key before leaving, so the flag is already saved
				// when the login activity starts.
				AppSetting.getInstance().setInt("tutorial", 1);
				Intent goMain = new Intent(getActivity(), MainLoginActivity.class);
				startActivity(goMain);
				// Finishing the host activity drops it from the back stack, so Back from the login
				// screen does not return to the tutorial.
				getActivity().finish();
			}
		});
		
		return viewHierarchy;
	}
}
