package com.lanrinix.taswak.items;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.MainApplication;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.SettingsActivity;
import com.lanrinix.taswak.api.EncryptionUtil;
import com.lanrinix.taswak.bean.LoginResponse;
import com.lanrinix.taswak.util.AppSetting;

/**
 * Screens reached from the sliding menu by a signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

	private final Host host = new Host();

	/** Job 16: locked note; new name, phone hidden, avatar from the gallery → update_account. */
	@Test
	public void myAccountSavesNameTogglesAndAvatar() throws Exception {
		Session.fresh(host);
		// Waits for the app to store status 0 first, so the app's own store can't overwrite the
		// locked value.
		host.until(() -> AppSetting.getInstance().getInt("account_status", -1) == 0);
		AppSetting.getInstance().setInt("account_status", 3); // as check_account stores a locked account
		Session.menu(host, "My account");
		assertEquals(host.top().getString(R.string.locked_status), ((TextView) host.find("tv_note")).getText().toString());
		host.type("ed_my_account_username", "New Name");
		host.click("tb_show_my_phone");
		host.click("tv_change_avatar");
		host.click(host.top().getResources().getStringArray(R.array.camera_options)[1]); // gallery: the device's app answers
		host.click("btn_save_my_account");
		// Saving is asynchronous; wait until the stored account shows the new name.
		host.until(() -> "New Name".equals(AppSetting.getInstance().getAccount().getName()));
		LoginResponse account = AppSetting.getInstance().getAccount();
		assertEquals(0, account.getIs_shown_phone());
		// Only the phone toggle was tapped, so the chat flag must stay 1.
		assertEquals(1, account.getIs_shown_for_chat());
		// The avatar is stored base64 and is decoded before its path is checked.
		assertTrue(EncryptionUtil.decodeBase64(account.getAvatar()).endsWith(".png"));
		assertFalse(EncryptionUtil.decodeBase64(account.getAvatar()).endsWith("/avatar.png"));
	}

	/** Job 16: a phone typed with Kuwait's code but no plus is sent with the plus, not with the code twice. */
	@Test
	public void myAccountPhoneWithCountryCode() {
		Session.fresh(host);
		Session.menu(host, "My account");
		// An eight-digit number from 60000000 up that varies per run, so an sms from an earlier
		// run can't satisfy the wait.
		String phone = String.valueOf(60000000 + (System.nanoTime() / 1000) % 9999999);
		host.type("tv_my_account_phone", "965" + phone);
		host.click("btn_save_my_account");
		// An sms to "+965965…" would mean the code was added twice.
		host.until(() -> Host.sms("+965" + phone) != null);
	}

	/** Job 17: My items lists the user's post; unpublishing it goes to the server and the row. */
	@Test
	public void myItemsUnpublishes() throws Exception {
		String title = Session.post(host);
		Session.signIn(host);
		Session.menu(host, "My items");
		View row = Session.row(host, title);
		// Tapped inside this row, since every row has a btn_publish.
		host.tap(row.findViewById(Host.id("btn_publish")));
		host.until(() -> Session.message().equals("The item is hidden"));
		// The server's copy is unpublished, and the row shows the waiting status.
		assertEquals(0, Session.myPost(host, title).getInt("is_published"));
		assertEquals(host.top().getString(R.string.product_status_wait),
				((TextView) Session.row(host, title).findViewById(Host.id("tv_publish_status"))).getText().toString());
	}

	/** Job 19: the chooser comes pre-checked with the saved favourite (Cars); Electronics added. */
	@Test
	public void manageCategoriesSaves() {
		Session.signIn(host);
		Session.menu(host, "Manage categories");
		ListView cats = (ListView) host.find("listView1");
		// Row 0 (Cars) is ticked from the saved favourite.
		assertEquals(View.VISIBLE, cats.getChildAt(0).findViewById(Host.id("iv_cats_tick")).getVisibility());
		host.click("Electronics");
		host.click("btn_save_manage_category");
		assertEquals("1,3", AppSetting.getInstance().getString("fav_categories", ""));
	}

	/** Job 20: Settings lists the stored apps; choosing Arabic sets appLang and MainActivity rebuilds. */
	@Test
	public void settingsChangesLanguage() {
		MainActivity main = Session.signIn(host);
		// Kept so the test can see that the menu fragment is replaced.
		Object menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		host.click("btn_settings"); // the lists' settings button
		assertTrue(host.top() instanceof SettingsActivity);
		ListView apps = (ListView) host.find("lv_settings_apps");
		assertEquals("Pixil Quran", apps.getItemAtPosition(1));
		host.click("btn_settings_arabic");
		host.run(100);
		assertEquals("ar", AppSetting.getInstance().getString("appLang", ""));
		// The same activity is rebuilt in place, not a new one started.
		assertSame(main, host.top());
		assertNotSame(menu, main.getSupportFragmentManager().findFragmentById(R.id.menu_frame));
		// The flag is cleared once the change has been applied.
		assertFalse(MainApplication.isSettingChanged);
		host.back(); // the menu
		assertNotEquals("Home", ((TextView) host.find("row_title")).getText().toString());
	}
}
