package com.dorritia.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The library's preferences, one SharedPreferences file opened by init, and the helpers the ad
 * flows share.
 */
public final class PrefsUtil {

	private static final String PREFS_NAME = "dorritia_prefs";
	private static SharedPreferences prefs;

	public static void init(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Reloads the preferences from disk, so that values another process wrote are seen. */
	@SuppressWarnings("deprecation")
	public static void refreshCache(Context ctx) {
		prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static void putString(Context ctx, String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public static int getInt(Context ctx, String key) {
		return prefs.getInt(key, 0);
	}

	public static void putInt(Context ctx, String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public static int getLayoutId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static int getStyleId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "style", ctx.getPackageName());
	}

	public static String getResString(Context ctx, String name) {
		return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
	}

	@SuppressWarnings("deprecation")
	public static boolean isOnline(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The full-screen ad of pkg was shown or clicked before. */
	public static boolean wasShown(Context ctx, String pkg) {
		return getInt(ctx, "hasShowed" + pkg) > 0 || getBoolean(ctx, "hasclicked" + pkg, false);
	}

	/** Opens the store page of pkg; a failure to start reaches the caller. */
	public static void openStore(Context ctx, String pkg, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	public static void logEvent(Context ctx, String id, String value) {
		com.umeng.a.c.a(ctx, id, value);
	}

	/** Reports the app as alive. */
	public static void ping(Context ctx) {
		logEvent(ctx, "ping", AdConfig.trackingId);
	}

	public static void onLaunch(Activity activity) {
		ping(activity);
	}

	/** No ads while the version under review, "v" of the online config, is this app's version. */
	public static boolean isAdAllowed(Context ctx) {
		try {
			String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return !getString(ctx, "v", "").equals(version);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean shouldShowAd(Context ctx) {
		return isAdAllowed(ctx) && isOnline(ctx);
	}
}
