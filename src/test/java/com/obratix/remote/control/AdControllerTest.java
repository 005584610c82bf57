/*
 * Starts MainActivity through RemoteLauncher with chosen online parameters and checks the ad
 * flows. These cover the startup tokens of "ae", the version under review, the full-screen ad, the
 * promo dialog, the app wall, handler messages 3, 9, 102, 5 and 106, back handling, cleanup on
 * destroy, list loading and the push service. The parameters are passed as system properties named
 * "umeng." plus the key, and the ad list comes from a local JSON file. Interstitials and analytics
 * events are checked by counting lines in the "MobileCore" and "umeng" logs. clean runs before and
 * after every test, so each one begins from default static state.
 */
package com.obratix.remote.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.dorritia.lib.AdController;
import com.dorritia.lib.AdDisplayState;
import com.dorritia.lib.AdSettings;
import com.dorritia.lib.MyService;
import com.dorritia.lib.PrefsUtil;

/** The ad library's jobs, through the AdController as MainActivity creates it. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

	/**
	 * A relative file URL, resolved against the working directory, so the tests must run from the
	 * module root.
	 */
	static final String ADS = "file:src/test/resources/ads/ads.json";

	/**
	 * Tests that call app.start() directly use this launcher; start(ae, v) replaces it.
	 */
	RemoteLauncher app = new RemoteLauncher();

	/** The library's static state and the online parameters outlive a test: none is left for the next. */
	@Before
	@After
	public void clean() {
		// The ad list, the flags and the shown ad are static, and system properties are JVM-wide,
		// so without this a test would see what the one before it loaded.
		AdSettings.reset();
		AdDisplayState.fullScreenAd = null;
		AdDisplayState.adImage = null;
		for (String key : new String[] { "fa", "ae", "v", "el" }) {
			System.clearProperty("umeng." + key);
		}
	}

	/** Starts the app with these online parameters: the ad list, the startup tokens and a version under review. */
	void start(String ae, String v) {
		// "fa" is the ad list address, "ae" the startup tokens separated by ";", and "v" the
		// version under review. "1.0" blocks ads for this app through isAdAllowed, while "0.9"
		// does not.
		System.setProperty("umeng.fa", ADS);
		System.setProperty("umeng.ae", ae);
		System.setProperty("umeng.v", v);
		// A fresh launcher starts with an empty stack and outside list, while the preferences
		// survive, so entries shown in an earlier start of the same test stay shown.
		app = new RemoteLauncher();
		app.start();
	}

	Handler handler() {
		// Reads the private "controller" field of the front activity, so MainActivity must be in
		// front when this is called.
		return ((AdController) ReflectionHelpers.getField(app.front(), "controller")).getHandler();
	}

	/** Hands the message to the controller, as the library's own callers do, and lets it run. */
	void send(Message message) {
		handler().sendMessage(message);
		app.settle();
	}

	static int count(String tag, String message) {
		// Counts occurrences: with limit -1, split keeps trailing empty pieces, so "a X b X" split
		// on "X" gives three pieces, and the count is 2. The message is a regular expression, so
		// it must hold no metacharacters.
		return ShadowLog.getLogsForTag(tag).toString().split(message, -1).length - 1;
	}

	String store() {
		// Removes the latest outside intent, so each call consumes one store page, and a second
		// call needs a second intent.
		Intent intent = app.outside.remove(app.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void startupStoresTheAnswerLoadsTheListAndShowsAnInterstitial() {
		start("mcore", "0.9");
		assertTrue(PrefsUtil.getBoolean(app.front(), "get_success", false));
		assertEquals("0.9", PrefsUtil.getString(app.front(), "v", null));
		assertEquals(3, AdSettings.adEntries.size());
		assertEquals(400, AdSettings.adEntries.get(0).image.getWidth());
		// The list loads with three entries, the first with a 400 pixel wide image, and the
		// "mcore" token leads to one interstitial.
		assertEquals(1, count("MobileCore", "showInterstitial BUTTON_CLICK"));
	}

	@Test
	public void noOnlineParametersShowOneInterstitial() {
		app.start();
		assertEquals(1, count("MobileCore", "showInterstitial BUTTON_CLICK"));
		assertFalse(PrefsUtil.getBoolean(app.front(), "get_success", false));
	}

	@Test
	public void noStartupAdsWhileTheVersionIsUnderReview() {
		start("mcore;md;mf", "1.0");
		// All three tokens are ignored under review, and back then finishes the app without an
		// exit interstitial.
		assertEquals(0, count("MobileCore", "showInterstitial"));
		assertNull(app.dialog());
		assertNull(AdDisplayState.fullScreenAd);
		app.act("back");
		assertEquals(0, count("MobileCore", "showInterstitial"));
		assertTrue(app.stack.isEmpty());
	}

	@Test
	public void promoDialogShowsEachUnshownEntryInItsLayoutAndInstallOpensTheStore() {
		// Each start shows the next entry not yet recorded in "AlreadyShowedApp_Begin": the first
		// in an AlertDialog, the second in a layout without an image, and the third with one. Once
		// all three are recorded, no dialog appears.
		start("md", "0.9");
		assertEquals("First app", shadowOf((AlertDialog) app.dialog()).getTitle());
		app.act("ok");
		assertEquals("market://details?id=com.example.first", store());
		start("md", "0.9");
		Dialog second = app.dialog();
		assertEquals("Second app", ((TextView) second.findViewById(R.id.dialog_title)).getText());
		assertNull(second.findViewById(R.id.enter_image));
		app.act("click:dialog_ok");
		assertEquals("market://details?id=com.example.second", store());
		start("md", "0.9");
		assertNotNull(((ImageView) app.dialog().findViewById(R.id.enter_image)).getDrawable());
		assertEquals(";com.example.first;com.example.second;com.example.third",
				PrefsUtil.getString(app.front(), "AlreadyShowedApp_Begin", null));
		app.act("click:dialog_exit");
		assertNull(app.dialog());
		start("md", "0.9");
		assertNull(app.dialog());
	}

	@Test
	public void appWallListsTheEntriesAndATapOpensTheStore() {
		start("mw", "0.9");
		ListView list = (ListView) app.dialog().findViewById(R.id.alist);
		assertEquals(3, list.getAdapter().getCount());
		list.getChildAt(1).performClick();
		app.settle();
		assertEquals("market://details?id=com.example.second", store());
		assertEquals(1, count("umeng", "event adcount enterwall_open_com.example.second"));
		app.act("ok");
		// A null entry in the list must leave its row in a reopened wall inert: the tap below
		// starts nothing.
		AdSettings.adEntries.set(1, null);
		send(handler().obtainMessage(102));
		((ListView) app.dialog().findViewById(R.id.alist)).getChildAt(1).performClick();
		assertTrue(app.outside.isEmpty());
	}

	@Test
	public void appWallOfOneEntryIsThePromoDialogAndOfNoneTheFallback() {
		// An empty token string shows nothing at startup. With one entry, message 102 opens the
		// promo dialog instead of the wall. With none and fallbackInterstitial set, it shows the
		// one interstitial counted below.
		start("", "0.9");
		AdSettings.adEntries.subList(1, 3).clear();
		send(handler().obtainMessage(102));
		assertEquals("First app", shadowOf((AlertDialog) app.dialog()).getTitle());
		app.act("ok");
		AdSettings.adEntries.clear();
		AdSettings.fallbackInterstitial = true;
		send(handler().obtainMessage(102));
		assertEquals(1, count("MobileCore", "showInterstitial BUTTON_CLICK"));
	}

	/** Taps the full-screen ad at that point of its image, in parts of the image's size. */
	void tapAd(float x, float y) {
		// Turns fractions of the image's size into window pixels, for example 0.05, 0.95 for a
		// point near the lower left corner.
		View image = AdDisplayState.fullScreenAd.findViewById(R.id.fullimage);
		int[] at = new int[2];
		image.getLocationInWindow(at);
		app.act("touch:" + (at[0] + x * image.getWidth()) + ":" + (at[1] + y * image.getHeight()));
	}

	@Test
	public void fullScreenAdFitsTheScreenAndATapOpensTheStore() {
		start("mf", "0.9");
		View image = AdDisplayState.fullScreenAd.findViewById(R.id.fullimage);
		int width = app.front().getResources().getDisplayMetrics().widthPixels;
		// The image is 80 percent of the screen width and half that high, so a 480 pixel screen
		// gives 384 by 192.
		assertEquals((int) (width * 0.8), image.getLayoutParams().width);
		assertEquals((int) (width * 0.8) / 2, image.getLayoutParams().height);
		assertEquals(1, PrefsUtil.getInt(app.front(), "hasShowedcom.example.first"));
		Bitmap bitmap = AdDisplayState.adImage;
		// A tap in the middle opens the store, marks the entry clicked, drops the ad and recycles
		// its bitmap.
		tapAd(0.5f, 0.5f);
		assertEquals("market://details?id=com.example.first", store());
		assertTrue(PrefsUtil.getBoolean(app.front(), "hasclickedcom.example.first", false));
		assertNull(AdDisplayState.fullScreenAd);
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void fullScreenAdCloseCornerAndBackRemoveIt() {
		start("mf", "0.9");
		View ad = AdDisplayState.fullScreenAd;
		// The lower left corner closes the ad without starting anything. The next start then shows
		// the second entry, because the first counts as shown.
		tapAd(0.05f, 0.95f);
		assertNull(ad.getParent());
		assertTrue(app.outside.isEmpty());
		start("mf", "0.9");
		assertEquals(1, PrefsUtil.getInt(app.front(), "hasShowedcom.example.second"));
		ad = AdDisplayState.fullScreenAd;
		// Back removes only the ad, and the activity stays.
		app.act("back");
		assertNull(ad.getParent());
		assertFalse(app.front().isFinishing());
	}

	@Test
	public void exitMessagesGoHomeOrShowAnInterstitial() {
		app.start();
		// Message 3 with arg1 1 goes to the home screen and shows the exit interstitial. The
		// BUTTON_CLICK count reaches 2 because startup without parameters already showed one.
		send(handler().obtainMessage(3, 1, 0));
		assertTrue(app.outside.get(0).hasCategory(Intent.CATEGORY_HOME));
		assertEquals(1, count("MobileCore", "showInterstitial APP_EXIT"));
		send(handler().obtainMessage(9));
		assertEquals(2, count("MobileCore", "showInterstitial BUTTON_CLICK"));
	}

	@Test
	public void backAfterTheAnswerShowsTheExitAdOnlyWhenThePromoIsHiddenOrLocked() {
		start("", "0.9");
		// After a successful answer, back with the default flags finishes without an exit
		// interstitial, and exitPromoLocked makes it show one. The third back adds none, since
		// exitAdsEnabled false turns it off even when locked.
		app.act("back");
		assertEquals(0, count("MobileCore", "showInterstitial APP_EXIT"));
		assertTrue(app.stack.isEmpty());
		start("", "0.9");
		AdSettings.exitPromoLocked = true;
		app.act("back");
		assertEquals(1, count("MobileCore", "showInterstitial APP_EXIT"));
		assertTrue(app.stack.isEmpty());
		start("", "0.9");
		AdSettings.exitPromoLocked = true;
		AdSettings.exitAdsEnabled = false;
		app.act("back");
		assertEquals(1, count("MobileCore", "showInterstitial APP_EXIT"));
		assertTrue(app.stack.isEmpty());
	}

	@Test
	public void message106LoadsTheElList() {
		app.start();
		// The "el" address is set only after start, so the three entries can come only from
		// message 106.
		System.setProperty("umeng.el", ADS);
		send(handler().obtainMessage(106));
		assertEquals(3, AdSettings.adEntries.size());
	}

	@Test
	public void pingsOnLaunchAndOnMessage5() {
		app.start();
		send(handler().obtainMessage(5));
		// One ping comes from the launch and one from message 5, each carrying the app's tracking
		// id.
		assertEquals(2, count("umeng", "event ping Example Brand - REMOTE CONTROL"));
	}

	@Test
	public void destroyDropsPendingMessagesReleasesBitmapsAndResetsTheSettings() {
		start("mf", "0.9");
		Bitmap bitmap = AdDisplayState.adImage;
		Bitmap entryImage = AdSettings.adEntries.get(1).image;
		handler().sendEmptyMessage(5);
		// Message 5 is still queued when the activity is destroyed, so a single ping shows that
		// destroy removed it before the looper ran.
		app.stack.remove(0).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, count("umeng", "event ping"));
		assertTrue(bitmap.isRecycled() && entryImage.isRecycled());
		assertNull(AdDisplayState.adImage);
		assertTrue(AdSettings.adEntries.isEmpty());
		assertFalse(AdSettings.startupEnabled);
	}

	@Test
	public void adListFailureKeepsTheListAndFlagsLeftOutKeepTheirValues() {
		Context context = RuntimeEnvironment.getApplication();
		AdSettings.exitAdsEnabled = false;
		// The first load reads three entries and sets startupEnabled, while exitAdsEnabled keeps
		// its false because the file leaves it out. The missing file then fails, is logged, and
		// leaves both as they are.
		AdSettings.loadAds(context, ADS);
		AdSettings.loadAds(context, "file:src/test/resources/ads/missing.json");
		assertEquals(3, AdSettings.adEntries.size());
		assertFalse(AdSettings.exitAdsEnabled);
		assertTrue(AdSettings.startupEnabled);
	}

	@Test
	public void pushMessageShowsANotification() {
		Intent push = new Intent().putExtra("body", "{\"title\":\"News\",\"text\":\"A new channel\"}");
		// handleIntent runs onHandleIntent at once on this thread, so the notification exists when
		// the next line reads it.
		Robolectric.buildIntentService(MyService.class, push).create().handleIntent();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		android.app.Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("News", shadowOf(shown).getContentTitle());
		assertEquals("A new channel", shadowOf(shown).getContentText());
	}
}
