/*
 * Lets the user choose the app language with two buttons on the tutorial layout: the Arabic button
 * selects "ar" and any other click selects "en". updateLanguage applies the locale, saves it as
 * "appLang" in AppSetting and raises MainApplication.isSettingChanged. It then opens
 * TutorialActivity and finishes.
 */
package com.lanrinix.taswak;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrinix.taswak.util.AppSetting;

import java.util.Locale;

public class ChooseLanguageActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button mArabic;
	private Button mEnglish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tutorial1);
		mArabic = (Button) findViewById(R.id.btn_tutorial_arabic);
		mEnglish = (Button) findViewById(R.id.btn_tutorial_english);

		mArabic.setOnClickListener(this);
		mEnglish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mArabic)
			updateLanguage("ar");
		else
			updateLanguage("en");

	}

	private void updateLanguage(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		// The new Configuration carries only the locale. Null metrics keep the current display
		// metrics.
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		AppSetting.getInstance().getString("appLang", "ar");
		AppSetting.getInstance().setString("appLang", lang);
		MainApplication.isSettingChanged = true;
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so Back from the tutorial does not return here.
		finish();
	}

}
