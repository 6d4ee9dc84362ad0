/*
 * Drives the first launch under Robolectric: the splash screen and its routing, the language
 * choice, the tutorial and the login screen. Each test seeds AppSetting keys such as "appLang",
 * "tutorial" and "isFirstTime" before starting an activity on the shared Host, so the settings
 * written before a start decide where the splash goes. Steps that finish later, such as the
 * category download, the chat connection and GCM registration, are checked through host.until
 * conditions. subCategories reads the stored categories and serves as one of those conditions.
 */
package com.lanrinix.taswak.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.lanrinix.taswak.*;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.ChatUtil;
import com.lanrinix.taswak.util.DataBaseHelper;

/** Jobs 1-4: launch and routing, language choice, tutorial, login screen; and the splash branches. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * JUnit makes a new test-class instance for each test method, so every test gets its own Host.
	 */
	private final Host host = new Host();

	/** The 16 sub-category rows of the seed (children of top categories). */
	private List<CategoriesResponse> subCategories() {
		// Builds a new helper on every call, so the query can be repeated inside host.until while
		// the splash is still storing rows.
		return new DataBaseHelper(RuntimeEnvironment.getApplication()).getCategoriesWhere("isSubCategory", "1");
	}

	@Test
	public void launchStoresCategoriesConnectsChatAndOpensLanguageChoiceOnTap() throws Exception {
		// ChatUtil's instance is static, so a connection left by an earlier test is closed first;
		// the isConnected check at the end then shows that this launch connected.
		if (ChatUtil.getInstance() != null) {
			ChatUtil.getInstance().disconnect();
		}
		SplashActivity splash = (SplashActivity) host.start(SplashActivity.class);
		Thread wait = ReflectionHelpers.getField(splash, "splashThread");
		// a tap in the screen skips what is left of the 800 ms
		splash.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 400, 0));
		// The 300 ms join is shorter than the 800 ms splash wait, so a dead thread afterwards
		// shows that the tap ended the wait and the timer did not.
		wait.join(300);
		assertFalse(wait.isAlive());
		host.until(() -> host.top() instanceof ChooseLanguageActivity);
		// This test stores no appLang and expects an Arabic locale.
		assertEquals("ar", host.top().getResources().getConfiguration().locale.getLanguage());
		host.until(() -> subCategories().size() == 16 && ChatUtil.getInstance() != null && ChatUtil.getInstance().isConnected());
	}

	@Test
	public void splashOpensLoginOnceTutorialDoneAndMainOnceSetUp() {
		// Both keys are written before the start because the splash reads them when it launches:
		// tutorial 1 with no isFirstTime leads to login.
		AppSetting.getInstance().setString("appLang", "en");
		AppSetting.getInstance().setInt("tutorial", 1);
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainLoginActivity);
		assertEquals("en", host.top().getResources().getConfiguration().locale.getLanguage());
		// The second launch differs from the first only in isFirstTime "1", which routes to
		// MainActivity instead.
		AppSetting.getInstance().setString("isFirstTime", "1");
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainActivity);
	}

	@Test
	public void chooseLanguageSetsEnglishAndOpensTutorial() {
		host.start(ChooseLanguageActivity.class);
		host.click("btn_tutorial_english");
		assertTrue(host.top() instanceof TutorialActivity);
		assertEquals("en", AppSetting.getInstance().getString("appLang", "ar"));
		assertEquals("en", host.top().getResources().getConfiguration().locale.getLanguage());
		assertTrue(MainApplication.isSettingChanged);
	}

	@Test
	public void tutorialFinishOpensLogin() {
		host.start(TutorialActivity.class);
		host.click("btn_finish_tutorial");
		assertTrue(host.top() instanceof MainLoginActivity);
		// Finishing the tutorial stores the same tutorial value 1 that the splash test seeds in
		// order to skip it.
		assertEquals(1, AppSetting.getInstance().getInt("tutorial", 0));
	}

	@Test
	public void loginScreenPrivacyGuestAndGcmRegistration() throws Exception {
		AppSetting.getInstance().setInt("tutorial", 1);
		host.start(SplashActivity.class);
		host.until(() -> host.top() instanceof MainLoginActivity && subCategories().size() == 16);
		// GCM registration: the REGISTRATION broadcast starts GCMIntentService, which posts add_device
		host.until(() -> GCMRegistrar.isRegisteredOnServer(host.top()));

		host.click("btn_mail_signup");
		WebView page = (WebView) host.find("wv_terms");
		// With no appLang stored, the privacy page is requested with lang=ar.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/privacy.php?lang=ar"));
		host.click("btn_disagree");
		// Disagreeing closes the dialog and stays on the login screen; the second signup tap then
		// reopens it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		host.click("btn_mail_signup");
		host.click("btn_agree");
		assertTrue(host.top() instanceof SignupActivity);
		assertEquals(1, AppSetting.getInstance().getInt("privacy", 0));
		// Signup is finished and the host stepped, so the next click reaches the login screen
		// beneath.
		host.top().finish();
		host.step();

		host.click("btn_skip");
		// A guest leaves account id 0, and the dialog that opens lists 3 categories.
		assertEquals(0, AppSetting.getInstance().getAccount().getAccount_id());
		assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(Host.id("lv_cats"))).getCount());
	}
}
