/*
 * A JUnit class whose run test replays the comma-separated actions of the "actions" property and
 * prints the state after each; the other tests use the same class as a driver. System.out is
 * copied into a static buffer, so printed() can show what the app wrote since the last start.
 * stack mirrors the app's back stack, and outside collects intents aimed at other apps. act turns
 * an action string into a click, touch, key, dialog button or preference edit, then calls settle.
 * settle advances the main looper, gives background threads time, and pushes or pops activities as
 * they start and finish.
 */
package com.obratix.remote.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android's part. It builds MainActivity, then performs the actions of
 * -Dactions (comma-separated) as the touch screen and the keys would, and prints after each what is
 * in front. The tests drive the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteLauncher {

	/** All that System.out gets, the TV link stand-in's lines among it. */
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		// Every byte still reaches the console while also being kept for printed().
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				printed.write(b);
			}

			// Overriding the bulk write avoids one call per byte for each line.
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				printed.write(b, off, len);
			}
		}, true));
	}

	/** The activities from the bottom up, as the back stack holds them. */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Every intent started that no activity of this app answers, such as a store page. */
	final List<Intent> outside = new ArrayList<Intent>();
	/**
	 * The buffer's size at the last start: printed is static and outlives launchers, and this
	 * offset keeps output from earlier starts out of printed().
	 */
	private int mark;

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		start();
		report("start");
		// With no property, the split yields one empty string, which the check below skips.
		for (String action : System.getProperty("actions", "").split(",")) {
			if (!action.trim().isEmpty()) {
				act(action.trim());
				report(action.trim());
			}
		}
	}

	public void start() {
		mark = printed.size();
		stack.add(Robolectric.buildActivity(MainActivity.class).setup());
		settle();
	}

	/** What System.out got since the start. */
	public String printed() {
		return new String(printed.toByteArray(), mark, printed.size() - mark);
	}

	public Activity front() {
		return stack.get(stack.size() - 1).get();
	}

	/** The showing dialog of the front activity, or null. */
	public Dialog dialog() {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context owner = dialog.getContext();
			// A dialog's context is often a theme wrapper around the activity, so wrappers are
			// peeled off until an Activity or a plain context is reached.
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (dialog.isShowing() && owner == front()) {
				// Later matches overwrite earlier ones, so the most recently shown dialog of the
				// front activity wins.
				found = dialog;
			}
		}
		return found;
	}

	public Window window() {
		// Actions go to a showing dialog first, because it takes the input over the activity.
		return dialog() != null ? dialog().getWindow() : front().getWindow();
	}

	public void act(String action) {
		// Accepted forms are "click:<id name>", "touch:<x>:<y>", "back", "ok" and "pref:<key>" or
		// "pref:<key>=<value>".
		String[] parts = action.split(":");
		if (parts[0].equals("click")) {
			View view = window().getDecorView().findViewById(front().getResources().getIdentifier(parts[1], "id",
					front().getPackageName()));
			if (view == null) {
				// An id name this package lacks, or a view outside the front window, fails here
				// instead of doing nothing.
				throw new IllegalArgumentException("no " + parts[1] + " in the front window");
			}
			view.performClick();
		} else if (parts[0].equals("touch")) {
			// A down and an up at the same point make a tap.
			touch(MotionEvent.ACTION_DOWN, Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
			touch(MotionEvent.ACTION_UP, Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
		} else if (parts[0].equals("back")) {
			window().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			window().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (parts[0].equals("ok")) {
			((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if (parts[0].equals("pref")) {
			// Skips "pref:" on the whole action rather than using parts, so a value may contain
			// colons.
			pref(action.substring(5));
		} else {
			throw new IllegalArgumentException("unknown action " + action);
		}
		// Each action settles before the next, so dialogs and started activities are in place for
		// it.
		settle();
	}

	/** One touch event at those pixels of the front window. */
	public void touch(int motion, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event starts and happens now, with no meta keys held, at window coordinates.
		MotionEvent event = MotionEvent.obtain(now, now, motion, x, y, 0);
		window().getDecorView().dispatchTouchEvent(event);
		event.recycle();
		// Runs what the touch posted, but tracks no activity changes, unlike settle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pref(String keyAndValue) {
		// The split limit of 2 keeps any "=" inside the value.
		String key = keyAndValue.split("=", 2)[0];
		PreferenceActivity settings = (PreferenceActivity) front();
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				// Clicking the preference's row opens its dialog, which the value below is entered
				// into.
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
			}
		}
		settle();
		// A bare key only clicks the row, for example to toggle a checkbox.
		if (!keyAndValue.contains("=")) {
			return;
		}
		String value = keyAndValue.substring(key.length() + 1);
		AlertDialog dialog = (AlertDialog) dialog();
		if (preference instanceof EditTextPreference) {
			((EditTextPreference) preference).getEditText().setText(value);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else if (preference instanceof ListPreference) {
			// A ListPreference is chosen by its shown entry text, not its stored value; text that
			// matches no entry gives index -1.
			int index = Arrays.asList(((ListPreference) preference).getEntries()).indexOf(value);
			dialog.getListView().performItemClick(null, index, index);
		}
	}

	/** Runs the main looper and lets the background work finish; follows the activities started and finished. */
	public void settle() {
		// At most 15 rounds, each 10 ms of looper time plus 10 ms of real sleep, give background
		// threads about 150 ms. Each round takes at most one started activity.
		for (int round = 0; round < 15; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Only intents naming a component are built as this app's activities. The one below is
			// paused before and stopped after, as Android orders it. Any other intent, such as a
			// store page or the home screen, goes to outside.
			if (intent != null && intent.getComponent() != null) {
				ActivityController<? extends Activity> under = stack.get(stack.size() - 1);
				under.pause();
				stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
				under.stop();
			} else if (intent != null) {
				outside.add(intent);
			}
			// A finishing front activity is destroyed, and the one below is restarted and resumed.
			if (front().isFinishing()) {
				stack.remove(stack.size() - 1).pause().stop().destroy();
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
			// front() would fail on an empty stack, so an app that finished ends the loop early.
			if (stack.isEmpty()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Prints "finished" or the front class, then lists and clears the outside intents and the
	 * showing dialog.
	 */
	private void report(String action) {
		System.out.println("== " + action + ": "
				+ (stack.isEmpty() ? "finished" : front().getClass().getSimpleName() + " in front"));
		for (Intent intent : outside) {
			System.out.println("   started " + intent);
		}
		outside.clear();
		Dialog dialog = stack.isEmpty() ? null : dialog();
		if (dialog instanceof AlertDialog) {
			System.out.println("   dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
					+ shadowOf((AlertDialog) dialog).getMessage());
		} else if (dialog != null) {
			System.out.println("   dialog: " + dialog.getClass().getSimpleName());
		}
	}
}
