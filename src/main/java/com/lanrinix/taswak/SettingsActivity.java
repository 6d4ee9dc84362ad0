/*
 * Lets the user switch the app between Arabic and English and lists the names of the apps held in
 * the local database. Picking a language changes the locale at once, saves it under "appLang",
 * raises MainApplication.isSettingChanged and closes the screen.
 */
package com.lanrinix.taswak;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.lanrinix.taswak.bean.LanriNixResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The language choice and the apps MainActivity stored from "pixil_apps".
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private Button mArabic;
	private Button mEnglish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mArabic = (Button) findViewById(R.id.btn_settings_arabic);
		mEnglish = (Button) findViewById(R.id.btn_settings_english);
		mArabic.setOnClickListener(this);
		mEnglish.setOnClickListener(this);

		ArrayList<String> names = new ArrayList<String>();
		// Each stored row gives one list line with its name, in the order getLanriNix returns
		// them.
		for (LanriNixResponse app : DataBaseHelper.getInstance(this).getLanriNix())
			names.add(app.getName());
		((ListView) findViewById(R.id.lv_settings_apps)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onClick(View v) {
		// Any click that does not come from the Arabic button means English.
		updateLanguage(v == mArabic ? "ar" : "en");
	}

	// As ChooseLanguageActivity does it; MainActivity rebuilds its menu and content on return.
	private void updateLanguage(String lang) {
		Locale locale = new Locale(lang);
		// setDefault changes the locale for the whole process, and updateConfiguration makes this
		// activity's resources resolve strings in the new language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, null);

		// Saved so the choice outlasts the process, while the static flag lives only until the
		// process ends.
		AppSetting.getInstance().setString("appLang", lang);
		MainApplication.isSettingChanged = true;
		finish();
	}
}
