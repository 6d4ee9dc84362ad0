package com.lanrinix.taswak;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The host's part for the app under Robolectric: starts the activities and services the app asks
 * for (as Android would), runs the main looper in real time, hands results back, plays the
 * device's gallery and camera apps, GCM's pushes and the SMS, gives taps and keys as the device
 * does, and tells what is on the screen. Used by the start command (AppStart) and by the tests.
 */
public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private int startId;

	public Host() {
		// each test has a new Application and data dir: forget the database helper of an earlier one
		ReflectionHelpers.setStaticField(com.lanrinix.taswak.util.DataBaseHelper.class, "dataBaseHelper", null);
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		// an installed app carries its signing certificate
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lanrinix.taswak").signatures = new Signature[] { new Signature("00") };
	}

	public Activity start(Intent intent) {
		return start(intent, -1);
	}

	private Activity start(Intent intent, int requestCode) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			stack.add(controller);
			requestCodes.add(requestCode);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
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
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (top() != null) {
				top().getWindow().getDecorView().draw(new Canvas()); // a frame: scrolling views (a ViewPager) move on
			}
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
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
			if (forResult.intent.getComponent() == null) {
				changed |= answer(forResult);
				continue;
			}
			start(forResult.intent, forResult.requestCode);
			changed = true;
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing() || activity.isDestroyed()) {
				ActivityController<? extends Activity> closed = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				if (i == stack.size() && !activity.isDestroyed()) {
					closed.pause().stop().destroy();
				} else if (!activity.isDestroyed()) {
					closed.destroy();
				}
				if (i > 0 && i == stack.size()) {
					Activity under = stack.get(i - 1).get();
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
			picture = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + (++startId) + ".png"));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
			picture = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		} else {
			return false;
		}
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.place_holder)) {
			new File(picture.getPath()).getParentFile().mkdirs();
			Files.copy(in, Paths.get(picture.getPath()), StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picture));
		return true;
	}

	/**
	 * A shown view: an id name (android's too), "id#n" for the n-th shown view with that id, or the
	 * text it shows; in a shown dialog first.
	 */
	public View find(String what) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = null;
		if (dialog != null && dialog.isShowing()) {
			found = find(dialog.getWindow().getDecorView(), what);
		}
		return found != null || top() == null ? found : find(top().getWindow().getDecorView(), what);
	}

	private static View find(View root, String what) {
		String[] name = what.split("#", 2);
		List<View> found = new ArrayList<View>(), onScreen = new ArrayList<View>();
		collect(root, id(name[0]), name[0], found);
		for (View view : found) {
			if (view.getGlobalVisibleRect(new Rect())) {
				onScreen.add(view); // not on a ViewPager's other pages, or scrolled away
			}
		}
		int n = name.length == 2 && name[1].matches("\\d+") ? Integer.parseInt(name[1]) : 1;
		return onScreen.size() >= n ? onScreen.get(n - 1) : found.size() >= n ? found.get(n - 1) : null;
	}

	private static void collect(View view, int id, String text, List<View> found) {
		if (!view.isShown()) {
			return;
		}
		if (id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), id, text, found);
		}
	}

	/** A tap, as the device gives it (see find). */
	public void click(String what) {
		View view = find(what);
		if (view == null) {
			throw new IllegalStateException("no view " + what + " on " + screen());
		}
		tap(view);
	}

	/**
	 * The view, or the nearest ancestor that takes the tap: one with a click listener (a disabled one
	 * does nothing), or a row of a list (its item click).
	 */
	public void tap(View view) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners() || v.isClickable()) {
				if (v.isEnabled()) {
					v.performClick();
				}
				break;
			}
			if (v.getParent() instanceof AbsListView) {
				AbsListView list = (AbsListView) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				break;
			}
		}
		settle();
	}

	/** The back key, down and up, to a shown dialog or else the activity. */
	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
			if (dialog != null && dialog.isShowing()) {
				dialog.dispatchKeyEvent(key);
			} else {
				top().dispatchKeyEvent(key);
			}
		}
		settle();
	}

	/** An options-menu item (the action bar's or its overflow's), as the menu key and a tap pick it. */
	public void menu(String idName) {
		if (!top().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id(idName), 0)) {
			throw new IllegalStateException("no menu item " + idName + " on " + top().getClass().getSimpleName());
		}
		settle();
	}

	/** A spinner's choice: the user's touch, then the item at this position. */
	public void select(String what, int position) {
		Spinner spinner = (Spinner) find(what);
		long now = SystemClock.uptimeMillis();
		spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.setSelection(position);
		settle();
	}

	/** A GCM message as the GCM service delivers it: a RECEIVE broadcast with these extras (key, value, ...). */
	public void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.lanrinix.taswak")
				.addCategory("com.lanrinix.taswak");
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
		StatusBarNotification newest = shown[shown.length - 1];
		try {
			newest.getNotification().contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			notificationManager().cancel(newest.getTag(), newest.getId());
		}
		settle();
	}

	/** The last confirmation code sent by SMS to this number: the server stand-in's console, kept in SERVER_LOG. */
	public static String sms(String phone) {
		String log = System.getenv().getOrDefault("SERVER_LOG", "/tmp/taswak-server.log");
		try {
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
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lanrinix.taswak");
		return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "android");
	}

	/** The activity, its action bar title, a shown dialog, and every shown view with id, type and text. */
	public String screen() {
		Activity activity = top();
		StringBuilder out = new StringBuilder("=== " + activity.getClass().getSimpleName());
		if (activity instanceof SherlockFragmentActivity
				&& ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
			out.append(" [").append(((SherlockFragmentActivity) activity).getSupportActionBar().getTitle()).append("]");
		}
		out.append('\n');
		describe(activity.getWindow().getDecorView(), "  ", out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.append("  --- dialog\n");
			describe(dialog.getWindow().getDecorView(), "    ", out);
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
		if (view.getId() > 0) {
			try {
				name = view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				name = null;
			}
		}
		CharSequence text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
		boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
		if (name != null || (text != null && text.length() > 0) || (leaf && view.getClass().getName().startsWith("com.lanrinix"))) {
			out.append(indent).append(name == null ? "-" : name).append(" (").append(view.getClass().getSimpleName()).append(")");
			if (text != null && text.length() > 0) {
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
