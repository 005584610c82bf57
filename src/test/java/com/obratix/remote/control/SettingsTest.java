/*
 * Drives the app under Robolectric through RemoteLauncher. Before each test it starts the app and
 * opens Settings from the bottom bar, so every test begins with Settings in front. Each test then
 * passes action strings to act and checks the effect in one of three places: stored preferences,
 * the last line printed by the app, or the number of MobileCore log lines that
 * AdControllerTest.count finds. ShadowLog.clear() resets that count before an action whose
 * interstitials are to be counted alone.
 */
package com.obratix.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.dorritia.lib.PrefsUtil;

/** Settings as the bottom bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so every test gets its own launcher.
	 */
	RemoteLauncher app = new RemoteLauncher();

	@Before
	public void openSettings() {
		app.start();
		app.act("click:bottom_setting_pad");
	}

	@Test
	public void opensWithAnInterstitial() {
		assertTrue(app.front() instanceof Settings);
		assertEquals(1, AdControllerTest.count("MobileCore", "showInterstitial null"));
	}

	@Test
	public void noInterstitialWhileTheVersionIsUnderReview() {
		app.act("back");
		PrefsUtil.putString(app.front(), "v", "1.0");
		// Clears the log so the count below sees only the reopening, not the interstitial already
		// logged when openSettings ran.
		ShadowLog.clear();
		app.act("click:bottom_setting_pad");
		assertTrue(app.front() instanceof Settings);
		assertEquals(0, AdControllerTest.count("MobileCore", "showInterstitial null"));
	}

	@Test
	public void vibrationSwitchIsStoredAndObeyed() {
		// The fallback passed to getBoolean is the opposite of the expected value, so the
		// assertion passes only if false was really written. The same holds in reverse for true
		// further down.
		app.act("pref:key_vibration");
		assertFalse(PrefsUtil.getBoolean(app.front(), "key_vibration", true));
		app.act("back");
		assertFalse(RemoteTest.vibrates(app, "click:bottom_media_pad"));
		app.act("click:bottom_setting_pad");
		app.act("pref:key_vibration");
		assertTrue(PrefsUtil.getBoolean(app.front(), "key_vibration", false));
	}

	@Test
	public void tvIpIsSentAsType1() {
		app.act("pref:key_tvip=127.0.0.1");
		// endsWith checks only the newest output, so the send must be the last thing printed, in
		// the form "sendKey <type> 0 <value>".
		assertTrue(app.printed().endsWith("sendKey 1 0 127.0.0.1\n"));
	}

	@Test
	public void eachPickedTvModelIsSentAndStopsThePowerPrompt() {
		app.act("pref:key_tvmodel=Sony");
		assertTrue(app.printed().endsWith("sendKey 2 0 Sony\n"));
		app.act("pref:key_tvmodel=LG");
		assertTrue(app.printed().endsWith("sendKey 2 0 LG\n"));
		app.act("back");
		app.act("click:top_power");
		// After a model has been picked, pressing power must open no dialog.
		assertNull(app.dialog());
	}

	@Test
	public void connectionModeIsSentAsType3() {
		app.act("pref:key_connecmode=Infrared");
		assertTrue(app.printed().endsWith("sendKey 3 0 Infrared\n"));
	}

	@Test
	public void gameCenterShowsAnInterstitial() {
		ShadowLog.clear();
		app.act("pref:key_gamecenter");
		assertEquals(1, AdControllerTest.count("MobileCore", "showInterstitial BUTTON_CLICK"));
		// This compares the exact class rather than using instanceof. The stub's callback fires at
		// once with a closed ad, so Settings must still be the screen in front.
		assertEquals(Settings.class, app.front().getClass());
	}
}
