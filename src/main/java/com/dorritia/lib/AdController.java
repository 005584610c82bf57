/*
 * Runs the ads for one activity. The constructor sets up a JSONObject result handler and
 * initializes MobileCore, then integer messages on the handler drive every later step: launch
 * checks, exit ads, promo dialogs and the ad wall, the full-screen ad fetch and its removal, and
 * pings. processStartupFlags turns a mode string into follow-up messages 101, 102 and 104. The
 * result handler and processStartupFlags share initialCheckPending, so only the first of them acts
 * on the launch check. adInProgress blocks a second exit ad until resetAdInProgress clears it.
 */
package com.dorritia.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public final class AdController {

	Activity activity;
	/**
	 * Set when message 3 starts an exit flow. While it is true, later exit messages skip the ad
	 * and leave at once. Only resetAdInProgress clears it.
	 */
	private boolean adInProgress = false;
	/**
	 * Created by message 104 and stopped and cleared by message 105, so at most one tracked fetch
	 * exists at a time.
	 */
	AdFetchTask fetchTask = null;
	/**
	 * Whichever of processStartupFlags or the null-result branch in the constructor's handler
	 * flips this to false first claims the launch check, and the other then shows nothing.
	 */
	public boolean initialCheckPending = true;

	/**
	 * Type-0 promo dialog. Its button listeners dismiss it through this field rather than through
	 * their dialog argument, so the field is assigned before show.
	 */
	AlertDialog currentDialog = null;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the AdController.
	 * The dialog and view work below therefore needs that to be the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			// Messages that arrive after finish() are dropped, so no dialog or ad is attached to a
			// closing window.
			if (activity.isFinishing()) {
				return;
			}

			switch (msg.what) {

			// on-launch
			case 0: {

				processStartupFlags();
				break;
			}

			// on-exit
			case 9: {

				// arg1 == 1 means send the user to the home screen; any other value means finish
				// the activity.
				boolean terminate = msg.arg1 == 1;
				// appExitTrigger is false, so with exit ads enabled this shows a plain
				// interstitial and does not leave the activity.
				showExitInterstitial(false, terminate);
				break;
			}
			case 3: {

				boolean terminate = msg.arg1 == 1;

				// Trace: if no exit is already running, ads are allowed and the device is online,
				// then either get_success is false, or it is true and the exit promo is hidden or
				// locked. Both of those cases show the MobileCore exit interstitial and leave once
				// it confirms. get_success true with the promo visible leaves at once.
				// adInProgress is set in both branches so a repeated back press cannot start a
				// second ad.
				if (!adInProgress && PrefsUtil.isAdAllowed(activity)
						&& PrefsUtil.isOnline(activity)) {

					if (!PrefsUtil.getBoolean(activity, "get_success", false)) {
						adInProgress = true;
						showExitInterstitial(true, terminate);

					} else {

						adInProgress = true;
						if (AdSettings.exitPromoHidden
								|| AdSettings.exitPromoLocked) {
							showExitInterstitial(true, terminate);
						} else {
							goHomeOrFinish(terminate);
						}
					}

				} else {

					goHomeOrFinish(terminate);
				}
				break;
			}
			case 103: {

				// Queued in order, so the launch check (0) is handled before the background ad
				// load (106).
				sendEmptyMessage(0);
				sendEmptyMessage(106);
				break;
			}
			// promo dialog on startup
			case 101: {
				showPromoDialog(true);
				break;
			}
			case 102: {

				// Message 102 branches on the entry count: one entry gets the single promo dialog,
				// two or more get the list wall, and none falls back to a MobileCore interstitial
				// if that is enabled.
				if (AdSettings.adEntries != null
						&& AdSettings.adEntries.size() > 0) {

					if (AdSettings.adEntries.size() == 1) {
						showPromoDialog(false);
					} else {

						LayoutInflater li = (LayoutInflater) activity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

						View v = li.inflate(
								PrefsUtil.getLayoutId(activity, "ad_wall"),
								null);

						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								activity);

						alertBuilder.setView(v);

						alertBuilder.setTitle(PrefsUtil.getResString(activity,
								"ad_enter_appwall_title"));

						// The wall is not cancelable, so only its exit button closes it.
						alertBuilder.setCancelable(false);

						alertBuilder
								.setPositiveButton(PrefsUtil.getResString(
										activity, "ad_enter_appwall_exit_btn"),
										new DialogInterface.OnClickListener() {
											@Override
											public final void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												if (AdSettings.showOnDismiss) {
													showInterstitial();
												}
											}
										});

						// The tag becomes the prefix of the rows' click events, for example
						// "enterwall_open_" followed by the package name.
						AdListAdapter adapter = new AdListAdapter(activity, AdSettings.adEntries, "enterwall");

						ListView lv = (ListView) v.findViewById(PrefsUtil
								.getId(activity, "alist"));

						lv.setAdapter(adapter);
						// Exceptions from create or show are swallowed so a window failure does
						// not crash message handling.
						try {
							if (!activity.isFinishing()) {
								final AlertDialog dialog = alertBuilder
										.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							}
						} catch (Exception e) {
						}
					}
				} else {

					// no ads, show mobilecore

					if (AdSettings.fallbackInterstitial) {
						showInterstitial();
					}
				}
				break;
			}
			// start the full-screen ad fetch
			case 104: {

				if (PrefsUtil.isAdAllowed(activity)) {
					// The task gets this handler and an empty parameter array. Message 105 later
					// stops it through fetchTask.
					fetchTask = new AdFetchTask(activity, handler);
					fetchTask.execute(new NameValuePair[0]);
				}
				break;
			}
			case 105: {

				// Both a back-key release and a touch in FullScreenAdView can post 105, so queued
				// duplicates are dropped before teardown.
				handler.removeMessages(105);

				if (fetchTask != null) {
					fetchTask.stopLoading();
				}

				if (AdDisplayState.fullScreenAd != null) {

					AdDisplayState.fullScreenAd.setVisibility(View.GONE);

					// attachToActivity added the view with addContentView, so its parent is cast
					// to ViewManager to detach it.
					ViewManager manager = (ViewManager) AdDisplayState.fullScreenAd.getParent();

					manager.removeView(AdDisplayState.fullScreenAd);

					AdDisplayState.fullScreenAd = null;
				}
				// The bitmap is recycled only if it is not already recycled. Both static
				// references are cleared either way, so the next fetch starts empty.
				if (AdDisplayState.adImage != null
						&& !AdDisplayState.adImage.isRecycled()) {
					AdDisplayState.adImage.recycle();
				}
				AdDisplayState.adImage = null;
				fetchTask = null;

				if (AdSettings.showOnDismiss) {
					// Message 8 shows a MobileCore interstitial only when online.
					handler.sendEmptyMessage(8);
				}

				break;
			}
			case 8: {

				if (PrefsUtil.isOnline(activity)) {
					showInterstitial();
				}
				break;
			}
			case 106: {

				(new Thread(new Runnable() { public final void run() {
					 String el = com.umeng.a.c.a(
								activity, "el");

						if ((el != null) && !el.equals("")) {
							AdSettings.prepare();
							AdSettings.loadAds(
									activity, el);
						}
				} })).start();

				break;
			}
			// ping
			case 5: {

				PrefsUtil.ping(activity);
				break;
			}
			}
		}
	};

	// lifecycle

	public AdController(Activity act) {

		// Re-armed so the first launch check of this controller can claim it.
		this.activity = act;
		initialCheckPending = true;

		com.umeng.a.c.c(activity);

		com.umeng.a.c.a(new com.umeng.a.a.a_2() {
			@Override
			public void a(JSONObject res) {
				// A non-null result marks get_success and stores "v". A null result, with no
				// earlier success and the launch check still pending, claims that check and queues
				// message 8 in its place. Either way the cache is refreshed, and a non-empty "fa"
				// string starts an ad load that receives this handler.
				if (res != null) {
					Log.v("AADD", "received!!");
					PrefsUtil.putBoolean(activity, "get_success", true);
					PrefsUtil.putString(activity, "v",
							com.umeng.a.c.a(activity, "v"));

				} else {
					Log.v("AADD", "receive null!!");
					if (!PrefsUtil.getBoolean(activity, "get_success", false)
							&& initialCheckPending) {
						initialCheckPending = false;
						handler.sendEmptyMessage(8);
					}
				}

				PrefsUtil.refreshCache(activity);
				String fa = com.umeng.a.c.a(activity, "fa");
				if (PrefsUtil.isOnline(activity) && fa != null && !fa.equals("")) {
					AdSettings.prepare();
					AdSettings.loadAds(activity, fa, handler);
				}
			}
		});

		// The fifteen AdConfig parts are joined in field order into one key string.
		String check = AdConfig.keyPart1 + AdConfig.keyPart2
				+ AdConfig.keyPart3 + AdConfig.keyPart4 + AdConfig.keyPart5
				+ AdConfig.keyPart6 + AdConfig.keyPart7 + AdConfig.keyPart8
				+ AdConfig.keyPart9 + AdConfig.keyPart10 + AdConfig.keyPart11
				+ AdConfig.keyPart12 + AdConfig.keyPart13 + AdConfig.keyPart14
				+ AdConfig.keyPart15;
		// Only the interstitial unit is initialized, with production logging.
		MobileCore.init(act, check, MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.INTERSTITIAL);
	}

	// public ad methods

	/**
	 * On-exit ad
	 * 
	 * @param appExitTrigger
	 *            TRUE shows the MobileCore exit interstitial, FALSE a plain
	 *            interstitial
	 * @param terminate
	 *            after the exit interstitial, TRUE launches the home screen,
	 *            FALSE finishes the activity
	 */
	private void showExitInterstitial(boolean appExitTrigger,
			final boolean terminate) {

		// With exit ads disabled, nothing is shown and the activity leaves at once.
		if (AdSettings.exitAdsEnabled) {
			if (appExitTrigger) {
				try {
					MobileCore.showInterstitial(activity,
							MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT,
							new CallbackResponse() {
								@Override
								public final void onConfirmation(
										TYPE confirmation) {

									// The activity leaves only from this callback, whatever
									// confirmation type MobileCore reports.
									goHomeOrFinish(terminate);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// do a classic on-dismiss ad
				this.showInterstitial();
			}
		} else {
			goHomeOrFinish(terminate);
		}
	}

	final void goHomeOrFinish(boolean terminate) {

		// Going home leaves this activity running in the background, while finish() closes it.
		if (terminate) {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			activity.startActivity(startMain);

		} else {

			activity.finish();
		}
	}

	/**
	 * Synchronized so that the check and clearing of initialCheckPending happen as one step.
	 */
	private synchronized void processStartupFlags() {

		String ae = com.umeng.a.c.a(activity, "ae");

		// if normal ad and got ok
		if (AdSettings.startupEnabled && PrefsUtil.getBoolean(activity, "get_success", false)
				&& initialCheckPending) {

			initialCheckPending = false;

			if (PrefsUtil.isAdAllowed(activity)) {
				// Null, empty, or a lone ASCII or full-width semicolon all mean no modes.
				if ((ae == null) || ae.equals("") || ae.equals(";") || ae.equals("；")) {
					ae = "";
				}
				// Modes are matched by substring, and several can fire. "md" takes precedence over
				// "mw". For example, "mcore;mw;mf" shows an interstitial and queues 102 and 104,
				// while "md;mw" queues only 101.
				if (ae.contains("mcore") && PrefsUtil.isOnline(activity)) {
					showInterstitial();
				}
				if (ae.contains("md") && PrefsUtil.isOnline(activity)) {
					handler.sendEmptyMessage(101);
				} else if (ae.contains("mw") && PrefsUtil.isOnline(activity)) {
					handler.sendEmptyMessage(102);
				}
				if (ae.contains("mf") && PrefsUtil.isOnline(activity)) {
					handler.sendEmptyMessage(104);
				}
			}
		}
	}

	private void showPromoDialog(boolean pendingExit) {

		// pick the first eligible ad
		AdEntry adInfo = null;

		String alreadyShowed = PrefsUtil.getString(activity, "AlreadyShowedApp_Begin", "");

		// With pendingExit true, entries whose package already appears in AlreadyShowedApp_Begin
		// are skipped. wasShown filters in both modes, and the first entry that passes is chosen.
		for (int i = 0; i < AdSettings.adEntries.size(); i++) {
			AdEntry candidate = AdSettings.adEntries.get(i);
			if (!pendingExit || !alreadyShowed.contains(candidate.packageName)) {
				if (!PrefsUtil.wasShown(activity, candidate.packageName)) {
					adInfo = candidate;
					break;
				}
			}
		}

		// No unshown ads left, just show mCore
		if (adInfo == null) {
			if (AdSettings.fallbackInterstitial) {
				showInterstitial();
			}
			return;
		}
		final AdEntry selected = adInfo;
		// The record grows with a ";" separator on each pick. Starting from "", picking com.a
		// gives ";com.a". The contains check above is a plain substring match.
		PrefsUtil.putString(activity, "AlreadyShowedApp_Begin", alreadyShowed + ";"
				+ selected.packageName);
		// build the dialog for the entry's layout type
		switch (adInfo.type) {

			case 0 : {

				LayoutInflater factory = LayoutInflater.from(activity);
				final View myView = factory.inflate(PrefsUtil.getLayoutId(
						activity, "enter_icon"), null);

				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity);
				alertbox.setView(myView);

				String desc = adInfo.description;

				TextView t = (TextView) myView.findViewById(PrefsUtil.getId(
						activity, "enter_description"));

				t.setText(desc);

				ImageView iv = (ImageView) myView.findViewById(PrefsUtil
						.getId(activity, "enter_image"));

				iv.setImageBitmap(adInfo.image);

				alertbox.setCancelable(false);

				alertbox.setTitle(adInfo.title);

				alertbox.setPositiveButton(adInfo.positiveText,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								currentDialog.dismiss();
								PrefsUtil.openStore(activity, selected.packageName, false);

								if (AdSettings.showOnDismiss) {
									showInterstitial();
								}
							}
						});

				alertbox.setNegativeButton(adInfo.negativeText,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								currentDialog.dismiss();

								if (AdSettings.showOnDismiss) {
									showInterstitial();
								}
							}
						});

				try {
					if (!activity.isFinishing()) {
						currentDialog = alertbox.create();

						currentDialog.setCanceledOnTouchOutside(false);
						currentDialog.show();

						// getButton is called after show, when the dialog's buttons exist, to tint
						// the positive button green.
						currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
								.getBackground()
								.setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
					}
				} catch (Exception e) {
				}
				break;
			}
			case 1 : {

				final Dialog myDialog = new Dialog(activity, PrefsUtil
						.getStyleId(activity, "eDialog"));

				LayoutInflater factory = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout myView = (RelativeLayout) factory.inflate(
						PrefsUtil.getLayoutId(activity, "enter_1"), null);

				TextView title = ((TextView) myView.findViewById(PrefsUtil
						.getId(activity, "dialog_title")));
				title.setText(adInfo.title);

				((TextView) myView.findViewById(PrefsUtil.getId(activity,
						"dialog_content"))).setText(adInfo.description);

				Button b = (Button) myView.findViewById(PrefsUtil.getId(
						activity, "dialog_ok"));

				b.setText(adInfo.positiveText);

				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						PrefsUtil.openStore(activity, selected.packageName, false);

						if (AdSettings.showOnDismiss) {
							showInterstitial();
						}
					}
				});

				ImageButton ib = (ImageButton) myView.findViewById(PrefsUtil
						.getId(activity, "dialog_exit"));

				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();

						if (AdSettings.showOnDismiss) {
							showInterstitial();
						}
					}
				});

				// Not cancelable, so only the ok or exit button closes it.
				myDialog.setCancelable(false);
				myDialog.setContentView(myView);

				try {
					if (!activity.isFinishing()) {
						myDialog.show();
					}
				} catch (Exception e) {
				}
				break;
			}
			case 2 : {

				final Dialog myDialog = new Dialog(activity, PrefsUtil
						.getStyleId(activity, "eDialog"));

				LayoutInflater factory = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				RelativeLayout myView = (RelativeLayout) factory.inflate(
						PrefsUtil.getLayoutId(activity, "enter_2"), null);

				TextView title = ((TextView) myView.findViewById(PrefsUtil
						.getId(activity, "dialog_title")));
				title.setText(adInfo.title);

				((TextView) myView.findViewById(PrefsUtil.getId(activity,
						"dialog_content"))).setText(adInfo.description);

				ImageView iv = (ImageView) myView.findViewById(PrefsUtil
						.getId(activity, "enter_image"));

				iv.setImageBitmap(adInfo.image);

				Button b = (Button) myView.findViewById(PrefsUtil.getId(
						activity, "dialog_ok"));

				b.setText(adInfo.positiveText);

				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();
						PrefsUtil.openStore(activity, selected.packageName, false);

						if (AdSettings.showOnDismiss) {
							showInterstitial();
						}
					}
				});

				ImageButton ib = (ImageButton) myView.findViewById(PrefsUtil
						.getId(activity, "dialog_exit"));

				ib.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myDialog.dismiss();

						if (AdSettings.showOnDismiss) {
							showInterstitial();
						}
					}
				});

				
				myDialog.setCancelable(false);
				myDialog.setContentView(myView);

				try {
					if (!activity.isFinishing()) {
						myDialog.show();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	/**
	 * Shows a MobileCore interstitial; errors are logged and ignored.
	 */
	public final void showInterstitial() {
		try {
			// The BUTTON_CLICK trigger is used with no callback, so nothing runs after the
			// interstitial closes.
			MobileCore.showInterstitial(activity,
					MobileCore.AD_UNIT_SHOW_TRIGGER.BUTTON_CLICK, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets the activity post codes such as 3 or 9, with arg1 as the terminate flag.
	 */
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Mark last pending exit ad as dismissed
	 */
	public final void resetAdInProgress() {
		adInProgress = false;
	}

	public final void cancelPendingMessages() {
		// Covers every code the handler dispatches, plus 6 and 7.
		int[] messages = { 0, 3, 5, 6, 7, 101, 102, 103, 104, 105, 8, 106, 9 };
		for (int i = 0; i < messages.length; i++) {
			handler.removeMessages(messages[i]);
		}
	}

}
