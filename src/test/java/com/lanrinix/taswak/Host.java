package com.lanrinix.taswak;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The host's part for the app under Robolectric: starts the activities and services the app asks
 * for (as Android would), runs the main looper in real time, hands results back, plays the
 * device's gallery and camera apps, GCM's pushes, the SMS and the browser's form, keeps the task's
 * activities as the intents' flags ask, gives taps, keys, typing, scrolls and swipes as the device
 * does, and tells what is on the screen (and what another app opened over it). Used by the start
 * command (AppStart) and by the tests.
 */
public class Host {

	/**
	 * The task's activities, bottom first. requestCodes runs alongside: same index, -1 when no
	 * result is to go back.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * Counts up once per service start, so each start gets a new id. Also names each picked
	 * picture, so every pick writes its own file.
	 */
	private int startId;
	/** What the app asked another app of the device to open; shown over the app until back. */
	private Intent other;

	/**
	 * Each test builds one; the statics it clears would otherwise hold objects bound to an earlier
	 * Application.
	 */
	public Host() {
		// each test has a new Application and data dir: forget the database helper of an earlier one
		ReflectionHelpers.setStaticField(com.lanrinix.taswak.util.DataBaseHelper.class, "dataBaseHelper", null);
		// ORMLite's manager keeps its own helper too; without this it would hand back the earlier
		// test's one.
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		ReflectionHelpers.setStaticField(com.lanrinix.taswak.util.ChatUtil.class, "mClient", null); // nor its chat connection
		// an installed app carries its signing certificate
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lanrinix.taswak").signatures = new Signature[] { new Signature("00") };
	}

	/**
	 * Request code -1: nothing goes back when it finishes.
	 */
	public Activity start(Intent intent) {
		return start(intent, -1);
	}

	/**
	 * The intent must name a component whose class loads; else this throws IllegalStateException.
	 */
	private Activity start(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// found starts at the top index and moves down to the nearest activity of the same
			// class.
			int flags = intent.getFlags(), found = stack.size() - 1;
			// SINGLE_TOP counts only while no other app covers the top. The top one gets
			// onNewIntent; no new instance and no request code are kept.
			if (other == null && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null && top().getClass() == type) {
				stack.get(found).pause().newIntent(intent).resume(); // SINGLE_TOP: the top one takes the intent
				return top();
			}
			// Stops the top first and clears other, before the stack changes.
			cover(null); // an activity of the app comes in front
			while (found >= 0 && stack.get(found).get().getClass() != type) {
				found--;
			}
			// CLEAR_TASK acts only together with NEW_TASK, as on the device. Every activity closes
			// and a new one is built below.
			if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
				close(0);
			} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && found >= 0) {
				// the activities above it close; with SINGLE_TOP it takes the intent, else it is made anew
				close((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? found + 1 : found);
				// Only true with SINGLE_TOP. Without it the found one closed too, stack.size() ==
				// found, and a new instance is built below.
				if (found < stack.size()) {
					// It was stopped by cover, so it restarts after taking the intent.
					stack.get(found).newIntent(intent).start().resume();
					return top();
				}
			}
			// setup() takes it through create, start and resume, and makes it visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			// Keeps requestCodes the same length as stack.
			requestCodes.add(requestCode);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Something comes over the top activity: it stops, unless another app covers it already; by is that app, or null. */
	private void cover(Intent by) {
		// When another app covers the top, it is stopped already. Pausing it again would call
		// onPause and onStop a second time.
		if (other == null && top() != null) {
			stack.get(stack.size() - 1).pause().stop();
		}
		other = by;
	}

	/** Destroys the task's (stopped) activities from this index up. */
	private void close(int from) {
		// With 0 the task ends empty.
		while (stack.size() > from) {
			ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
			requestCodes.remove(requestCodes.size() - 1);
			// step may have destroyed it already; a second destroy would call onDestroy again.
			if (!closed.get().isDestroyed()) {
				closed.destroy();
			}
		}
	}

	public Activity start(Class<? extends Activity> type) {
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for the given real time, drawing frames, starting and closing activities as asked. */
	public void run(long millis) {
		// Real time, so the app's own threads (network calls) get time to answer.
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round advances the looper's clock 20 ms and sleeps 20 ms. run(400) is about 20
			// rounds. The do-while makes even run(0) do one round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (top() != null) {
				top().getWindow().getDecorView().draw(new Canvas()); // a frame: scrolling views (a ViewPager) move on
			}
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Interrupted: returns at once, without the final settle.
				return;
			}
		} while (System.currentTimeMillis() < end);
		settle();
	}

	/** Runs what is due on the main looper, then starts and closes what the app asked for. */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		step();
	}

	/** Runs the app until the condition holds; fails with the screen after 15 s. */
	public void until(BooleanSupplier done) {
		// The condition is checked before each run(50), so one true on entry runs nothing. It
		// fails only after 15000 ms of real time.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); run(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + (top() == null ? "no screen" : screen()));
			}
		}
	}

	/** Starts what the app asked for and closes the finished activities; true when a screen changed. */
	public boolean step() {
		boolean changed = false;
		ShadowActivity.IntentForResult forResult;
		// every start, from an activity or not (a notification's intent), as Robolectric's instrumentation recorded it
		while ((forResult = ReflectionHelpers.callInstanceMethod(shadowOf(InstrumentationRegistry.getInstrumentation()),
				"getNextStartedActivityForResult")) != null) {
			// No component: an intent for another app. The gallery and camera ones are answered
			// here; any other covers the app.
			if (forResult.intent.getComponent() == null) {
				if (!answer(forResult)) {
					cover(forResult.intent); // another app opens over this one
				}
				changed = true;
				continue;
			}
			// The recorded request code is kept, so a finish can send the result back.
			start(forResult.intent, forResult.requestCode);
			changed = true;
		}
		Intent service;
		// Each started service is created and gets onStartCommand with a new start id. Services
		// are never destroyed here.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Walks top-down, so removing index i leaves the lower indexes valid.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				ActivityController<? extends Activity> closed = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				// i == stack.size() after the removal means it was the top. It is still resumed,
				// so it passes through pause and stop. Lower ones are stopped already.
				if (i == stack.size() && !activity.isDestroyed()) {
					closed.pause().stop().destroy();
				} else if (!activity.isDestroyed()) {
					closed.destroy();
				}
				// Only when the top closed and one is under it: that one gets the result and comes
				// back.
				if (i > 0 && i == stack.size()) {
					Activity under = stack.get(i - 1).get();
					// Only a start for result carries a code >= 0; start(Intent) keeps -1.
					if (requestCode >= 0) {
						shadowOf(under).receiveResult(new Intent().setComponent(activity.getComponentName()),
								shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
					stack.get(i - 1).start().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	/** The device's gallery (a picked picture) and camera (a picture written to EXTRA_OUTPUT) apps. */
	private boolean answer(ShadowActivity.IntentForResult asked) {
		Uri picture;
		if (Intent.ACTION_PICK.equals(asked.intent.getAction())) {
			// A new file in the cache dir per pick, e.g. picked3.png.
			picture = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + (++startId) + ".png"));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
			// The camera writes where the app asked.
			picture = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		} else {
			return false;
		}
		// The app's own place_holder drawable serves as the picture's bytes.
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.place_holder)) {
			// The target's folder may not exist yet.
			new File(picture.getPath()).getParentFile().mkdirs();
			Files.copy(in, Paths.get(picture.getPath()), StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Returns true, so the app is answered and not covered.
		shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
		return true;
	}

	/**
	 * A shown view: an id name (android's too), "id#n" for the n-th shown view with that id, the
	 * text it shows, or its type (EditText#2); in the shown dialogs first, newest first.
	 */
	public View find(String what) {
		View found = null;
		// Dialogs come newest first; the first one holding a match wins.
		for (Dialog dialog : dialogs()) {
			if (found == null) {
				found = find(dialog.getWindow().getDecorView(), what);
			}
		}
		// The activity is searched only when no dialog has it.
		return found != null || top() == null ? found : find(top().getWindow().getDecorView(), what);
	}

	/** The top activity's shown dialogs, newest first. */
	private List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context owner = dialog.getContext();
			// A dialog's context may wrap the activity (a themed wrapper); it is unwrapped to find
			// its owner.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			shown.remove(dialog); // shown again: newest
			// Only dialogs still showing and owned by the top activity. add(0) puts the later
			// shown first.
			if (dialog.isShowing() && top() != null && owner == top()) {
				shown.add(0, dialog);
			}
		}
		return shown;
	}

	private static View find(View root, String what) {
		// Splits on the first '#' only: "EditText#2" gives ["EditText", "2"]. A missing or
		// non-numeric part after '#' means the first.
		String[] name = what.split("#", 2);
		List<View> found = new ArrayList<View>(), visible = new ArrayList<View>();
		// id is 0 when neither the app nor android has that id name; then type or text decides.
		collect(root, id(name[0]), name[0], found);
		for (View view : found) {
			if (onScreen(view)) {
				visible.add(view); // not on a ViewPager's other pages, or scrolled away
			}
		}
		int n = name.length == 2 && name[1].matches("\\d+") ? Integer.parseInt(name[1]) : 1;
		// The n-th visible match first. With fewer visible, the n-th match even off screen; else
		// null. E.g. three found, one visible, "#2" gives the second found.
		return visible.size() >= n ? visible.get(n - 1) : found.size() >= n ? found.get(n - 1) : null;
	}

	private static void collect(View view, int id, String text, List<View> found) {
		// A hidden view is skipped with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// A known id name matches by id only. Otherwise the simple class name or the trimmed shown
		// text must equal it.
		if (id != 0 ? view.getId() == id : view.getClass().getSimpleName().equals(text)
				|| view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, text, found);
		}
	}

	/** A tap, as the device gives it (see find). */
	public void click(String what) {
		tap(shown(what));
	}

	private View shown(String what) {
		View view = find(what);
		if (view == null) {
			throw new IllegalStateException("no view " + what + " on " + screen());
		}
		return view;
	}

	/**
	 * The view, or the nearest ancestor that takes the tap: one with a click listener (a disabled one
	 * does nothing; a field takes focus), or a row of a list (its item click).
	 */
	public void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			// The first ancestor that takes clicks ends the walk, even a disabled one, which then
			// does nothing.
			if (v.hasOnClickListeners() || v.isClickable()) {
				if (v.isEnabled()) {
					if (v.isFocusableInTouchMode()) {
						v.requestFocus(); // a touch focuses a field
					}
					v.performClick();
				}
				break;
			}
			// A list row that isn't clickable itself gets the list's item click at its position.
			if (v.getParent() instanceof AbsListView) {
				AbsListView list = (AbsListView) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		settle();
	}

	/** The back key: another app over this one closes; else down and up to the newest dialog or the activity. */
	public void back() {
		// While another app is over this one, the back key never reaches the app.
		if (other != null) {
			other = null; // the other app closes; the app comes back
			if (top() != null) {
				// cover stopped it, so it restarts and resumes.
				stack.get(stack.size() - 1).start().resume();
			}
			settle();
			return;
		}
		// Taken once, so down and up both go to the same dialog.
		List<Dialog> dialogs = dialogs();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
			if (!dialogs.isEmpty()) {
				dialogs.get(0).dispatchKeyEvent(key);
			} else {
				top().dispatchKeyEvent(key);
			}
		}
		settle();
	}

	/** An options-menu item (the action bar's or its overflow's), as the menu key and a tap pick it. */
	public void menu(String idName) {
		Window window = top().getWindow();
		// This returns the handler's result, so false alone does not mean the item is missing.
		if (!window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id(idName), 0)) {
			// the item was picked though its handler returned false; fail only when the menu lacks it
			Object panel = ReflectionHelpers.callInstanceMethod(window, "getPanelState",
					ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
			Menu menu = panel == null ? null : ReflectionHelpers.<Menu>getField(panel, "menu");
			if (menu == null || menu.findItem(id(idName)) == null) {
				throw new IllegalStateException("no menu item " + idName + " on " + top().getClass().getSimpleName());
			}
		}
		settle();
	}

	/** Typing into a field (or the field in a label's row): it takes focus first, so the one before loses it. */
	public void type(String what, String text) {
		View view = shown(what);
		EditText field = view instanceof EditText ? (EditText) view : null;
		// From a label: the first EditText among its siblings in the same parent.
		for (int i = 0; field == null && i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
			View near = ((ViewGroup) view.getParent()).getChildAt(i);
			field = near instanceof EditText ? (EditText) near : null;
		}
		field.requestFocus();
		field.setText(text);
		settle();
	}

	/** The user scrolls the list until a view with this text (or id) is on the screen. */
	public void scroll(String list, String to) {
		AbsListView view = (AbsListView) shown(list);
		// At most one position per item. It stops once the target is on screen or at the list's
		// end, and does not fail when the target is never found.
		for (int position = 0; !onScreen(find(view, to)) && position < view.getCount(); position++) {
			view.setSelection(position);
			// Lets the list lay out the new selection before checking again.
			run(50);
		}
	}

	private static boolean onScreen(View view) {
		// False when the view is wholly clipped, e.g. on another pager page.
		return view != null && view.getGlobalVisibleRect(new Rect());
	}

	/** The user swipes the pager to this page (from 0). */
	public void swipe(String pager, int page) {
		((ViewPager) shown(pager)).setCurrentItem(page, true);
		// Long enough for the smooth scroll to finish, as run's frames move it on.
		run(400);
	}

	/**
	 * The browser's part: the page shown in the WebView is submitted with these fields (name,
	 * value, ...), and where it leads is handed to the WebView's client, or else loaded.
	 */
	public void submit(String... fields) {
		WebView web = (WebView) shown("WebView");
		// The fields go on the last loaded URL as query parameters.
		Uri.Builder form = Uri.parse(shadowOf(web).getLastLoadedUrl()).buildUpon();
		// With an odd count the last name is dropped.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.appendQueryParameter(fields[i], fields[i + 1]);
		}
		String submitted = form.build().toString();
		try {
			// A real HTTP request. Redirects are not followed, so the Location can go to the app's
			// client (its callback URL).
			HttpURLConnection page = (HttpURLConnection) new URL(submitted).openConnection();
			page.setInstanceFollowRedirects(false);
			String next = page.getHeaderField("Location") != null ? page.getHeaderField("Location") : submitted;
			WebViewClient client = shadowOf(web).getWebViewClient();
			// true from the client means the app took the URL; it is not loaded.
			if (client == null || !client.shouldOverrideUrlLoading(web, next)) {
				web.loadUrl(next);
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		settle();
	}

	/** A spinner's choice: the user's touch, then the item at this position. */
	public void select(String what, int position) {
		Spinner spinner = (Spinner) shown(what);
		long now = SystemClock.uptimeMillis();
		// Only a down event at (1, 1); no up follows.
		spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.setSelection(position);
		settle();
	}

	/** A GCM message as the GCM service delivers it: a RECEIVE broadcast with these extras (key, value, ...). */
	public void push(String... extras) {
		// Addressed to the app's package with its package as category, as GCM does, so only the
		// app's receivers get it.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.lanrinix.taswak")
				.addCategory("com.lanrinix.taswak");
		// Values are strings; with an odd count the last key is dropped.
		for (int i = 0; i + 1 < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(message);
		settle();
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A tap on the newest notification: its intent is sent, and an auto-cancel one goes away. */
	public void openNotification() {
		StatusBarNotification[] shown = notificationManager().getActiveNotifications();
		// The last active one counts as newest; with none shown this throws.
		StatusBarNotification newest = shown[shown.length - 1];
		try {
			newest.getNotification().contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		// The device's status bar removes an auto-cancel notification on a tap; here it is done by
		// hand.
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(newest.getTag(), newest.getId());
		}
		settle();
	}

	/** The last confirmation code sent by SMS to this number: the server stand-in's console, kept in SERVER_LOG. */
	public static String sms(String phone) {
		// The default path applies when SERVER_LOG is unset.
		String log = System.getenv().getOrDefault("SERVER_LOG", "/tmp/taswak-server.log");
		try {
			// The number is quoted, so its '+' is literal. The last match wins, so the newest code
			// comes back, or null when none was sent.
			Matcher m = Pattern.compile("\\[SMS to " + Pattern.quote(phone) + "\\] .*: (\\d+)")
					.matcher(new String(Files.readAllBytes(Paths.get(log)), "UTF-8"));
			String code = null;
			while (m.find()) {
				code = m.group(1);
			}
			return code;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int id(String idName) {
		// The app's ids first, then android's (button1, content); 0 when neither has it.
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lanrinix.taswak");
		return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
	}

	/**
	 * The activity, its action bar title, every shown view with id, type and text, the shown dialogs
	 * (newest first), what another app opened over it, and the notifications.
	 */
	public String screen() {
		Activity activity = top();
		StringBuilder out = new StringBuilder("=== " + (activity == null ? "(the app is closed)" : activity.getClass().getSimpleName()));
		if (activity instanceof SherlockFragmentActivity
				&& ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
			out.append(" [").append(((SherlockFragmentActivity) activity).getSupportActionBar().getTitle()).append("]");
		}
		out.append('\n');
		if (activity != null) {
			describe(activity.getWindow().getDecorView(), "  ", out);
		}
		for (Dialog dialog : dialogs()) {
			out.append("  --- dialog\n");
			describe(dialog.getWindow().getDecorView(), "    ", out);
		}
		// Follows EXTRA_INTENT down the chain (a chooser wraps the real intent); each level gets
		// its own line.
		for (Intent opened = other; opened != null; opened = opened.getParcelableExtra(Intent.EXTRA_INTENT)) {
			Object shown = opened.getData() != null ? opened.getData() : opened.getStringExtra(Intent.EXTRA_TEXT);
			out.append("  --- another app opens ").append(opened.getAction()).append(shown == null ? "" : " " + shown).append('\n');
		}
		for (StatusBarNotification bar : notificationManager().getActiveNotifications()) {
			Notification shown = bar.getNotification();
			out.append("  --- notification \"").append(shown.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
					.append(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
		}
		return out.toString();
	}

	private static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (view.getId() >= 0x01000000) { // a resource id, not a row number
			try {
				name = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				name = null;
			}
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
		boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
		// A line only for views with an id name, text, an EditText, or a childless view of the
		// app's own classes. Children are visited either way.
		if (name != null || (text != null && text.length() > 0) || view instanceof EditText
				|| (leaf && view.getClass().getName().startsWith("com.lanrinix"))) {
			out.append(indent).append(name == null ? "-" : name).append(" (").append(view.getClass().getSimpleName()).append(")");
			if (text != null && text.length() > 0) {
				// Newlines are flattened, so each view stays on one line.
				out.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + " ", out);
			}
		}
	}
}
