/*
 * Shows the splash layout, then runs several setup steps in onCreate: the chat connection, the
 * local database, logging of signature hashes, a category request and the saved app language. A
 * background thread waits SPLASH_TIME ms, or until a touch wakes it. It then opens a first screen
 * chosen from saved settings, unless the activity is already finishing. The category reply comes
 * back through the RequestInterface callbacks and is written to the database on an AsyncTask,
 * which also saves the server's log value for the next request.
 */
package com.lanrinix.taswak;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.ChatUtil;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.DataBaseUtil;
import com.lanrinix.taswak.util.LogUtil;
import com.sromku.simple.fb.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity implements RequestInterface{
	/** Duration of wait **/
	private final static long SPLASH_TIME = 800;
	/**
	 * Value sent as log when no log has been saved yet; parseResponse later stores the server's
	 * value under the same key.
	 */
	private final static int CATEGORY_LAST_LOG = 6;

	/**
	 * The thread waits on its own monitor, so onTouchEvent synchronizes on this same object to
	 * wake it and onPause reads its state; both assume showSplashScreen has already set it in
	 * onCreate.
	 */
	private Thread splashThread;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		ChatUtil.connect(SplashActivity.this);
		
		Log.d("devtrace", getString(R.string.app_name) + " " +getString(R.string.copy_right));
		LogUtil.debug("isFirstTime :: "+AppSetting.getInstance().getString("isFirstTime", "0"));
		LogUtil.debug(GCMRegistrar.getRegistrationId(SplashActivity.this));
		LogUtil.debug(EncryptionUtil.EncryptPass("123"));
		
		DataBaseUtil.createDatabase(this);
		
		setFacebook();
		loadCategory();
		checkLanguage();

		showSplashScreen();
	}
	
	/**
	 * Logs a Base64 SHA digest of each signing certificate of the package; a missing package or
	 * algorithm is ignored, and Utils.getHashKey still runs.
	 */
	private void setFacebook() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.lanrinix.taswak",PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				LogUtil.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		Utils.getHashKey(SplashActivity.this);
	}

	/**
	 * This activity is the request's callback, so the reply arrives in onRequestSuccess(JSONArray)
	 * independently of the splash timer.
	 */
	private void loadCategory() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("log", AppSetting.getInstance().getInt("log", CATEGORY_LAST_LOG)+"");
		ApiProxy taswaApiProxy = new ApiProxy(this);
		taswaApiProxy.getCategories("category_details", AppSetting.getInstance().getInt("log", CATEGORY_LAST_LOG)+"");
	}

	private void showSplashScreen() {
		// thread for displaying the SplashScreen
		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						// Inside run, this is the thread itself, the same object notifyAll targets
						// in onTouchEvent, so a touch ends the wait early.
						wait(SPLASH_TIME);
					}
				} catch (InterruptedException e) {
				} finally {
					// The finally block runs after a timeout, a wake-up or an interrupt alike; the
					// check skips navigation when onPause has already finished the activity.
					if (!SplashActivity.this.isFinishing()) {
                        AppSetting.getInstance().getString("isFirstTime", "0");
                        
						Intent intent;
						// isFirstTime "0" with tutorial 0 opens ChooseLanguageActivity;
						// isFirstTime "0" with any other tutorial value opens MainLoginActivity;
						// any other isFirstTime opens MainActivity.
						if(AppSetting.getInstance().getString("isFirstTime", "0").equals("0")){
							if(AppSetting.getInstance().getInt("tutorial", 0) == 0){
								intent = new Intent(SplashActivity.this, ChooseLanguageActivity.class);
							}else{
								intent = new Intent(SplashActivity.this, MainLoginActivity.class);
							}
						}else
							intent = new Intent(SplashActivity.this, MainActivity.class);
						 
						startActivity(intent);
						SplashActivity.this.finish();
					}
				}
			}
		};
		splashThread.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			synchronized (splashThread) {
				splashThread.notifyAll();
			}
		}
		// Returning true consumes every touch event, not only ACTION_DOWN.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a pause while the thread is still in its timed wait finishes the activity; the
		// thread then wakes, sees isFinishing and starts nothing.
		if(splashThread.getState() == Thread.State.TIMED_WAITING){
			finish();
		}
	}

	@Override
	public void onRequestSuccess(JSONObject response, String tag) {
		
	}

	@Override
	public void onRequestSuccess(JSONArray response, String tag) {
		parseResponse(response);
	}

	@Override
	public void onRequestFinish() {
		
	}

	@Override
	public void onRequestStart() {
		
	}

	@Override
	public Activity onConnectionFailure() {
		return null;
	}
	
	private void parseResponse(final JSONArray response){
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ArrayList<CategoriesResponse> categoriesResponse = new ArrayList<CategoriesResponse>();
				Gson gson = new GsonBuilder().create();
				// Gson maps the array to CategoriesResponse items, and every item is saved before
				// any is flagged below.
				categoriesResponse = gson.fromJson(response.toString(), new TypeToken<List<CategoriesResponse>>() {
				}.getType());
				
				DataBaseHelper db = new DataBaseHelper(SplashActivity.this);
				for(int i=0; i<categoriesResponse.size(); i++){
					db.saveCategories(categoriesResponse.get(i));
				}
				// The log is saved only when there is more than one entry, and it is taken from
				// the first; a one-item reply leaves the stored value unchanged.
				if(categoriesResponse.size()>1){
					AppSetting.getInstance().setInt("log", categoriesResponse.get(0).getLog());
				}
				// mark every child of a top-level category as a sub category
				for(CategoriesResponse cat : categoriesResponse){
					// Only direct children of a parent-0 category are flagged. With ids 5 (parent
					// 0), 9 (parent 5) and 12 (parent 9), 9 gets isSubCategory 1 but 12 does not.
					// The scan is quadratic in the list size.
					if(cat.getParent_category_id() == 0){
						int cateId = cat.getCategory_id();
						for(int i=0; i<categoriesResponse.size(); i++){
							if(categoriesResponse.get(i).getParent_category_id() == cateId){
								CategoriesResponse catRes = categoriesResponse.get(i);
								catRes.setIsSubCategory(1);
								db.updateCategory(catRes);
							}
						}
					}
				}
				return null;
			}

		};
		asyncTask.execute();
	}
	
	private void checkLanguage(){
		// Falls back to "ar" when no appLang is saved; the locale is applied to the JVM default
		// and the base context's resources before the splash thread starts.
		String lang = AppSetting.getInstance().getString("appLang", "ar");
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

}
