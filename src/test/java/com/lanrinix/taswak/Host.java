package com.lanrinix.taswak;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The host's part for the app under Robolectric: starts the activities the app asks for (as
 * Android would), runs the main looper in real time, hands results back, and tells what is on the
 * screen. Used by the start command (AppStart) and by the tests.
 */
public class Host {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public Host() {
		// each test has a new Application and data dir: forget the database helper of an earlier one
		org.robolectric.util.ReflectionHelpers.setStaticField(com.lanrinix.taswak.util.DataBaseHelper.class, "dataBaseHelper", null);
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

	/** Runs the main looper for the given real time, starting and closing activities as asked. */
	public void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			step();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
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
		while (top() != null && (forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			if (forResult.intent.getComponent() == null) {
				continue;
			}
			start(forResult.intent, forResult.requestCode);
			changed = true;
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

	public View find(String idName) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View found = null;
		if (dialog != null && dialog.isShowing()) {
			found = dialog.findViewById(id(idName));
		}
		return found != null ? found : top().findViewById(id(idName));
	}

	public void click(String idName) {
		View view = find(idName);
		if (view == null) {
			throw new IllegalStateException("no view " + idName + " on " + top().getClass().getSimpleName());
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		step();
	}

	public static int id(String idName) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", "com.lanrinix.taswak");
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
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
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
