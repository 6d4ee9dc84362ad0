/*
 * Shows the last tutorial page with a visible finish button that hands control back to the host
 * activity through TutorialInterface. The host is captured when the fragment attaches and called
 * when the button is pressed.
 */
package com.lanrinix.taswak.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanrinix.taswak.R;

public class TutorialLastFragment extends Fragment {
	
	private Button mFinishButton;
	
	private ImageView mTutorialImageView;
	
	private TutorialInterface tutorialInterface;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try
		{
			// The host activity itself serves as the callback, so it must implement
			// TutorialInterface.
			tutorialInterface=(TutorialInterface)activity;
		}
		catch(Exception e)
		{
			// A host that does not implement the interface only gets a printed stack trace, and
			// tutorialInterface stays null.
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewHierarchy = inflater.inflate(R.layout.tutorial_fragment, null);

		mFinishButton = (Button) viewHierarchy.findViewById(R.id.btn_finish_tutorial);
		mFinishButton.setVisibility(View.VISIBLE);
		
		mTutorialImageView = (ImageView)viewHierarchy.findViewById(R.id.iv_tutorial);
		
		mFinishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing is left to the host.
				tutorialInterface.finishTutorial();
			}
		});
		return viewHierarchy;
	}
}
