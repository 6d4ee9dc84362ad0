package com.lanrinix.taswak.items;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import android.widget.EditText;

import com.google.gson.Gson;

import com.lanrinix.taswak.AddPostActivity;
import com.lanrinix.taswak.Host;
import com.lanrinix.taswak.MainActivity;
import com.lanrinix.taswak.MainLoginActivity;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.Resource;
import com.lanrinix.taswak.fragments.AddPost2Fragment;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;

/**
 * Adding a post, step by step: media, category and fields, then attributes.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPostTest {

	private final Host host = new Host();

	/** Job 15: a recorded video (main) and a photo, and the attribute rows of each type as add_post gets them. */
	@Test
	public void addPostWithVideoPhotoAndAttributes() throws Exception {
		Session.signIn(host);
		host.click("btn_add_product");
		host.click("btn_agree");
		// Agreeing stores terms=1, so the terms screen is skipped on later adds.
		assertEquals(1, AppSetting.getInstance().getInt("terms", 0));
		assertTrue(host.top() instanceof AddPostActivity);
		host.click("iv_add_post_menu");
		host.click("btn_record_video");
		host.click("btn_recorder"); // record
		host.click("btn_recorder"); // stop
		host.click("iv_resource1");
		host.click("btn_take_from_cam");
		host.click("btn_recorder");
		// Lets the capture be stored before Next.
		host.run(200);
		host.click("btn_add_post_next1");
		host.select("sp_main_category", 0); // Cars
		host.select("sp_sub_category", 0); // Sedans
		String title = fieldsAndNext();
		host.click("btn_next"); // the mandatory brand not chosen yet
		// The message names the first mandatory field left empty.
		assertTrue(Session.message().startsWith("Brand"));
		Session.ok(host);
		host.select("sp_select", 1); // Brand: Nissan
		host.type("Year", "2012"); // number rows: the field in the label's row
		host.type("Mileage (km)", "85000"); // Year loses focus: its answer is stored
		host.click("EditText#1"); // back to Year: Mileage loses focus, so its answer is stored too
		host.click("btn_multiselect"); // Extras
		host.click("Sunroof");
		host.click("Navigation");
		Session.ok(host);
		host.click("btn_next");
		host.until(() -> Session.message().equals("Your item was added"));
		Session.ok(host);
		assertTrue(host.top() instanceof MainActivity);
		JSONObject post = Session.myPost(host, title);
		// Attributes follow the row order; multiselect answers are joined with ", ".
		assertEquals("[{\"key\":\"Brand\",\"val\":\"Nissan\"},{\"key\":\"Year\",\"val\":\"2012\"},"
				+ "{\"key\":\"Mileage (km)\",\"val\":\"85000\"},{\"key\":\"Extras\",\"val\":\"Sunroof, Navigation\"}]",
				post.getJSONArray("attributes").toString());
		JSONArray media = post.getJSONArray("media"); // the main video with its thumbnail, then the photo
		assertEquals(2, media.length());
		assertEquals(0, media.getJSONObject(0).getInt("type"));
		// The video's thumbnail is a file of its own.
		assertNotEquals(media.getJSONObject(0).getString("media_name"), media.getJSONObject(0).getString("thumb"));
		assertEquals(1, media.getJSONObject(1).getInt("type"));
		// The stored main item is cleared after a successful add, so the next add starts empty.
		assertEquals("", AppSetting.getInstance().getResource("mainResource", new Resource()).path);
	}

	@Test
	public void turnedAddPostKeepsItsStepAndTitle() {
		ActivityController<AddPostActivity> add = Robolectric.buildActivity(AddPostActivity.class).setup();
		add.get().changeFragment(new AddPost2Fragment()); // the first step's next
		// Commits the fragment change before its field is looked up.
		ShadowLooper.idleMainLooper();
		((EditText) add.get().findViewById(R.id.et_product_name)).setText("Camry");
		add.recreate(); // the device turns
		ShadowLooper.idleMainLooper();
		// The title typed before the turn survives the rebuild.
		assertEquals("Camry", ((EditText) add.get().findViewById(R.id.et_product_name)).getText().toString());
	}

	@Test
	public void guestIsAskedToLogIn() {
		Session.login(host);
		host.click("btn_skip");
		Session.choose(host);
		host.click("btn_add_product");
		host.click("btn_agree");
		assertEquals(host.top().getString(R.string.add_post_not_login), Session.message());
		Session.ok(host);
		assertTrue(host.top() instanceof MainLoginActivity);
	}

	@Test
	public void unconfirmedAccountIsAskedForItsPhone() {
		// With terms agreed, the add button goes straight to the account check.
		AppSetting.getInstance().setInt("terms", 1);
		Session.fresh(host);
		host.click("btn_add_product");
		// An account without a confirmed phone is stopped on MainActivity.
		assertEquals(host.top().getString(R.string.update_your_mobile), Session.message());
		assertTrue(host.top() instanceof MainActivity);
	}

	/** Signed in, on add post's media step. */
	private void toMedia() {
		Session.signIn(host);
		host.click("btn_add_product");
		host.click("btn_agree");
	}

	/** A photo as the main item, then Next to the category step. */
	private void photoAndNext() {
		host.click("iv_add_post_menu");
		host.click("btn_take_from_cam");
		host.click("btn_recorder");
		host.run(200);
		host.click("btn_add_post_next1");
	}

	/** The category step's fields filled in, then Next; the title. */
	private String fieldsAndNext() {
		// nanoTime makes the title unique, so myPost finds this post.
		String title = "t25 " + System.nanoTime();
		host.type("et_product_name", title);
		host.type("et_product_price", "10");
		host.type("et_description", "d");
		host.click("btn_next");
		// Time for the attributes step to load.
		host.run(100);
		return title;
	}

	/** Next on the attributes step: the post as it was added. */
	private JSONObject post(String title) throws Exception {
		host.click("btn_next");
		// Adding is asynchronous; wait for its dialog.
		host.until(() -> Session.message().equals("Your item was added"));
		Session.ok(host);
		return Session.myPost(host, title);
	}

	/** On the category step: a mobile phone (Electronics) with its fields, then Brand Samsung; the title. */
	private String samsungPhone() {
		host.select("sp_main_category", 2); // Electronics
		host.select("sp_sub_category", 1); // Mobile phones
		String title = fieldsAndNext();
		host.select("sp_select", 1); // Brand: Samsung
		return title;
	}

	private void store(String json) {
		// Stored rows extend what the category spinners list.
		DataBaseHelper.getInstance(host.top()).saveCategories(new Gson().fromJson(json, CategoriesResponse.class));
	}

	@Test
	public void otherMainCategoryAsksForItsSubCategory() {
		toMedia();
		photoAndNext();
		host.select("sp_main_category", 0); // Cars
		host.select("sp_sub_category", 1); // Spare parts
		// Switching the main category leaves the new one's sub category unchosen.
		host.select("sp_main_category", 1); // Real estate: its sub category not chosen
		fieldsAndNext();
		assertEquals(host.top().getString(R.string.addpost_field_empty_field), Session.message());
		// No attributes list means the step did not advance.
		assertNull(host.find("lv_add_post"));
	}

	@Test
	public void mainCategoryWithoutSubCategoriesGoesNoFurther() {
		Session.signIn(host);
		store("{category_id:4,parent_category_id:0,category_name_en:'Services',category_name_ar:'خدمات'}");
		host.click("btn_add_product");
		host.click("btn_agree");
		photoAndNext();
		host.select("sp_main_category", 0); // Cars
		host.select("sp_sub_category", 0); // Sedans
		// Selecting position 0 on a category with no sub categories must not count as a choice.
		host.select("sp_main_category", 3); // Services, which has none
		host.select("sp_sub_category", 0);
		fieldsAndNext();
		assertEquals(host.top().getString(R.string.addpost_field_empty_field), Session.message());
		assertNull(host.find("lv_add_post"));
	}

	@Test
	public void emptySlotTappedAfterMainAddTakesTheCapture() {
		toMedia();
		host.click("iv_add_post_menu");
		host.click("btn_take_from_cam");
		host.click("btn_recorder"); // main
		host.click("btn_remove_main");
		host.click("iv_add_post_menu"); // the menu for the main item, then hidden again
		host.click("iv_add_post_menu");
		host.click("iv_resource1");
		host.click("btn_take_from_cam");
		host.click("btn_recorder");
		host.run(200);
		// The capture went to slot 1, and the main item stays empty.
		assertNotNull(host.find("btn_remove_resource1"));
		assertNull(host.find("btn_remove_main"));
	}

	@Test
	public void valuesWithoutColonBuildTheirRows() {
		Session.signIn(host);
		// A meter row whose values have no colon.
		store("{category_id:21,parent_category_id:2,keyid:204,is_mandatory:0,priority:4,type:'meter',type_search:'number',"
				+ "category_name_en:'Apartments for rent',category_name_ar:'شقق للإيجار',keyvalue_en:'Monthly rent range',"
				+ "keyvalue_ar:'نطاق الإيجار الشهري',values_en:'100-1500',values_ar:'100-1500',isSubCategory:1}");
		store("{category_id:21,parent_category_id:2,keyid:205,is_mandatory:0,priority:5,type:'multiselect',type_search:'multiselect',"
				+ "category_name_en:'Apartments for rent',category_name_ar:'شقق للإيجار',keyvalue_en:'Extras',"
				+ "keyvalue_ar:'الإضافات',values_en:'1:Parking,Pool',values_ar:'1:موقف,مسبح',isSubCategory:1}");
		host.click("btn_add_product");
		host.click("btn_agree");
		photoAndNext();
		host.select("sp_main_category", 1); // Real estate
		host.select("sp_sub_category", 0); // Apartments for rent
		fieldsAndNext();
		// Scrolled to so the row's views exist.
		host.scroll("lv_add_post", "Monthly rent range");
		assertNotNull(host.find("KD 100 - KD 500"));
		host.scroll("lv_add_post", "Extras");
		host.click("btn_multiselect");
		assertNotNull(host.find("Parking"));
	}

	@Test
	public void videoWithoutFrameIsPostedWithoutThumbnail() throws Exception {
		toMedia();
		host.click("iv_add_post_menu");
		host.click("btn_record_video");
		host.click("btn_recorder"); // record
		host.click("btn_recorder"); // stop
		host.run(200);
		ShadowMediaMetadataRetriever.reset(); // the platform gets no frame from this recording
		host.click("btn_add_post_next1");
		String title = samsungPhone();
		JSONArray media = post(title).getJSONArray("media");
		// The post still goes through, with the video as its only item.
		assertEquals(1, media.length());
		assertEquals(0, media.getJSONObject(0).getInt("type"));
	}

	@Test
	public void untouchedOptionalSelectIsNotSent() throws Exception {
		toMedia();
		photoAndNext();
		String title = samsungPhone(); // Condition not touched
		// Only the chosen Brand is sent.
		assertEquals("[{\"key\":\"Brand\",\"val\":\"Samsung\"}]", post(title).getJSONArray("attributes").toString());
	}

	@Test
	public void fieldStillFocusedOnNextIsSent() throws Exception {
		toMedia();
		photoAndNext();
		String title = samsungPhone();
		host.type("Model", "S5"); // Next tapped while the field has focus
		assertTrue(post(title).getJSONArray("attributes").toString().contains("{\"key\":\"Model\",\"val\":\"S5\"}"));
	}

	@Test
	public void emptiedMandatoryFieldIsReportedMissing() {
		toMedia();
		photoAndNext();
		host.select("sp_main_category", 0); // Cars
		host.select("sp_sub_category", 0); // Sedans
		fieldsAndNext();
		host.select("sp_select", 1); // Brand: Nissan
		host.type("Year", "2012");
		// Emptying the field clears its stored answer, so Year is reported missing.
		host.type("Year", ""); // emptied again
		host.type("Mileage (km)", "85000");
		host.click("btn_next");
		assertTrue(Session.message().startsWith("Year"));
	}
}
