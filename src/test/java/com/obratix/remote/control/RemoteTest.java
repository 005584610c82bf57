/*
 * Starts the app fresh before each test and works its controls through RemoteLauncher. A key
 * counts as sent when "sendKey 0 0" and its name are the last line printed. The tests cover the
 * pad switching of the bottom bar, the number, media and center pads, the pressed images of the
 * center pad, vibration and its switch, the TV model prompt of the power key, and the exit on
 * back.
 */
package com.obratix.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.dorritia.lib.PrefsUtil;

/** The remote's jobs, from MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

	RemoteLauncher app = new RemoteLauncher();

	@Before
	public void start() {
		app.start();
	}

	ViewGroup mainview() {
		// The current pad is the first child of this view.
		return (ViewGroup) app.front().findViewById(R.id.mainview);
	}

	@Test
	public void opensOnTheCenterPadAndReportsTheSession() {
		assertTrue(mainview().getChildAt(0) instanceof CenterPadView);
		assertTrue(app.front().findViewById(R.id.top_power).isShown());
		assertTrue(ShadowLog.getLogsForTag("umeng").toString().contains("onResume MainActivity"));
		// Pausing the bottom controller directly triggers the onPause report.
		app.stack.get(0).pause();
		assertTrue(ShadowLog.getLogsForTag("umeng").toString().contains("onPause MainActivity"));
	}

	@Test
	public void bottomBarSwitchesPadsAndReselectingKeepsThePad() {
		app.act("click:bottom_num_pad");
		assertTrue(app.front().findViewById(R.id.key_btn0).isShown());
		app.act("click:bottom_media_pad");
		View media = mainview().getChildAt(0);
		app.act("click:bottom_media_pad");
		// Reselecting the pad in view keeps the same view instance.
		assertSame(media, mainview().getChildAt(0));
		assertTrue(app.front().findViewById(R.id.key_dvd).isShown());
		app.act("click:bottom_center_pad");
		assertTrue(app.front().findViewById(R.id.center_pad).isShown());
	}

	@Test
	public void numberPadSendsItsKeys() {
		app.act("click:bottom_num_pad");
		for (String key : "btn0 btn1 btn2 btn3 btn4 btn5 btn6 btn7 btn8 btn9 double ok".split(" ")) {
			app.act("click:key_" + key);
			// Digits are sent under their own names, and other keys get "btn_" in front, so
			// "double" is sent as "btn_double".
			String sent = key.startsWith("btn") ? key : "btn_" + key;
			assertTrue(sent, app.printed().endsWith("sendKey 0 0 " + sent + "\n"));
		}
	}

	@Test
	public void mediaPadSendsItsKeys() {
		app.act("click:bottom_media_pad");
		for (String key : ("key_tool key_btn3d key_dvd key_pre key_play key_next key_record key_pause key_stop"
				+ " key_other_red key_other_green key_other_yellow key_other_blue").split(" ")) {
			app.act("click:" + key);
			// Media keys are sent under their view id names.
			assertTrue(key, app.printed().endsWith("sendKey 0 0 " + key + "\n"));
		}
	}

	@Test
	public void centerPadTouchSendsTheZoneKeyAndShowsItPressed() {
		CenterPadView padView = (CenterPadView) mainview().getChildAt(0);
		ImageView pad = (ImageView) padView.findViewById(R.id.center_pad);
		int[] at = new int[2];
		pad.getLocationInWindow(at);
		// x and y in the 240 pixel pad, the key and the index of its pressed image
		Object[][] zones = { { 120, 120, "cpad_ok", 1 }, { 120, 65, "cpad_btnup", 6 },
				{ 120, 175, "cpad_btndown", 7 }, { 65, 120, "cpad_btnleft", 8 }, { 175, 120, "cpad_btnright", 9 },
				{ 20, 20, "cpad_exit", 10 }, { 20, 60, "cpad_channelup", 2 }, { 20, 180, "cpad_channeldown", 3 },
				{ 20, 220, "cpad_channellist", 11 }, { 220, 20, "cpad_menu", 12 }, { 220, 60, "cpad_volumeup", 4 },
				{ 220, 180, "cpad_volumedown", 5 }, { 220, 220, "cpad_volumemute", 13 } };
		for (Object[] zone : zones) {
			// Pad pixels are offset by the pad's window location: 120, 120 is the middle, and 20
			// from an edge hits a corner key.
			float x = at[0] + (Integer) zone[0], y = at[1] + (Integer) zone[1];
			app.touch(MotionEvent.ACTION_DOWN, x, y);
			assertTrue((String) zone[2], app.printed().endsWith("sendKey 0 0 " + zone[2] + "\n"));
			// While pressed, the pad shows the zone's image, and on release it returns to image 0.
			assertSame(padView.drawables[(Integer) zone[3]], pad.getDrawable());
			app.touch(MotionEvent.ACTION_UP, x, y);
			assertSame(padView.drawables[0], pad.getDrawable());
		}
	}

	/** Whether the action vibrated, once an earlier vibration is over. */
	static boolean vibrates(RemoteLauncher app, String action) {
		// A second of looper time ends any earlier vibration, so isVibrating reflects only this
		// action.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.act(action);
		return shadowOf((Vibrator) app.front().getSystemService(Vibrator.class)).isVibrating();
	}

	@Test
	public void keysAndClicksVibrateUnlessSwitchedOff() {
		assertTrue(vibrates(app, "click:bottom_num_pad"));
		assertTrue(vibrates(app, "click:key_btn1"));
		app.act("click:bottom_center_pad");
		View pad = app.front().findViewById(R.id.center_pad);
		int[] at = new int[2];
		pad.getLocationInWindow(at);
		assertTrue(vibrates(app, "touch:" + (at[0] + 120) + ":" + (at[1] + 120)));
		// With "key_vibration" false, the touch still sends cpad_ok but no longer vibrates, and
		// neither does the pad switch.
		PrefsUtil.putBoolean(app.front(), "key_vibration", false);
		assertTrue(!vibrates(app, "touch:" + (at[0] + 120) + ":" + (at[1] + 120)));
		assertTrue(app.printed().endsWith("sendKey 0 0 cpad_ok\n"));
		assertTrue(!vibrates(app, "click:bottom_num_pad"));
	}

	@Test
	public void powerAsksForTheTvModelUntilItIsSet() {
		// The key is sent even before a model is set, and then the prompt appears; "ok" opens
		// Settings. With "hassetmodel" true, power sends the key without a dialog.
		app.act("click:top_power");
		assertTrue(app.printed().endsWith("sendKey 0 0 power\n"));
		assertEquals("Please set TV model", shadowOf((AlertDialog) app.dialog()).getMessage());
		app.act("ok");
		assertTrue(app.front() instanceof Settings);
		app.act("back");
		PrefsUtil.putBoolean(app.front(), "hassetmodel", true);
		app.act("click:top_power");
		assertTrue(app.printed().endsWith("sendKey 0 0 power\n"));
		assertNull(app.dialog());
	}

	@Test
	public void backShowsTheExitInterstitialThenFinishes() {
		// Without online parameters, back shows the exit interstitial and finishes the only
		// activity.
		app.act("back");
		assertTrue(ShadowLog.getLogsForTag("MobileCore").toString().contains("showInterstitial APP_EXIT"));
		assertTrue(app.stack.isEmpty());
	}
}
