package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the ad SDK, which no registry serves. It shows no ad: it logs what it is asked to
 * show and, where a callback is given, confirms at once as a closed ad would.
 */
public class MobileCore {

	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_EXIT, BUTTON_CLICK
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... units) {
		Log.i(TAG, "init " + logType + " " + Arrays.toString(units));
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		showInterstitial(activity, null, callback);
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger,
			CallbackResponse callback) {
		Log.i(TAG, "showInterstitial " + trigger);
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
		}
	}
}
