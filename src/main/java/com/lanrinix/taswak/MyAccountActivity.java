/*
 * Shows the account screen: it hides the note view and loads an avatar into the image view by
 * passing a fixed string constant to Utils.showAvatar.
 */
package com.lanrinix.taswak;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrinix.taswak.util.Utils;

public class MyAccountActivity extends BaseActivity
{

	private View mNote;
	private ImageView mAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_my_account);
		init();
	}

	private void init()
	{
		mNote = findViewById(R.id.my_account_note);
		mNote.setVisibility(View.GONE);
		mAvatar = (ImageView) findViewById(R.id.iv_my_account_avatar);
		Utils.showAvatar("aHR0cDovL2FwcHMucGl4aWxhcHBzLmNvbS90YXN3YWsvdXBsb2FkLzg5MDYzLWF2YXRhci5wbmc=", mAvatar);
	}

}
