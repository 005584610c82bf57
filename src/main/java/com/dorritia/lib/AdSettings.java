package com.dorritia.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad list and the flags that steer the ad flows, loaded from a JSON document: the flags under
 * their own names and "ads", an array of entries under the AdEntry field names.
 */
public final class AdSettings {

	public static ArrayList<AdEntry> adEntries;

	public static boolean startupEnabled;
	public static boolean exitAdsEnabled;
	public static boolean exitPromoHidden;
	public static boolean exitPromoLocked;
	public static boolean showOnDismiss;
	public static boolean fallbackInterstitial;

	static {
		reset();
	}

	public static void prepare() {
		adEntries = new ArrayList<AdEntry>();
	}

	/** Loads the list at address; it blocks. A failure is logged and leaves the list as it is. */
	public static void loadAds(Context ctx, String address) {
		try {
			JSONObject json = new JSONObject(new String(read(address), "UTF-8"));
			startupEnabled = json.optBoolean("startupEnabled", startupEnabled);
			exitAdsEnabled = json.optBoolean("exitAdsEnabled", exitAdsEnabled);
			exitPromoHidden = json.optBoolean("exitPromoHidden", exitPromoHidden);
			exitPromoLocked = json.optBoolean("exitPromoLocked", exitPromoLocked);
			showOnDismiss = json.optBoolean("showOnDismiss", showOnDismiss);
			fallbackInterstitial = json.optBoolean("fallbackInterstitial", fallbackInterstitial);
			JSONArray ads = json.optJSONArray("ads");
			ArrayList<AdEntry> loaded = new ArrayList<AdEntry>();
			for (int i = 0; ads != null && i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				AdEntry entry = new AdEntry();
				entry.packageName = ad.getString("packageName");
				entry.imageUrl = ad.optString("imageUrl", null);
				entry.title = ad.optString("title");
				entry.description = ad.optString("description");
				entry.positiveText = ad.optString("positiveText");
				entry.negativeText = ad.optString("negativeText");
				entry.type = ad.optInt("type");
				if (entry.imageUrl != null) {
					entry.image = readImage(entry.imageUrl);
				}
				loaded.add(entry);
			}
			adEntries.addAll(loaded);
		} catch (Exception e) {
			Log.w("AdSettings", "ad list not loaded from " + address, e);
		}
	}

	/** Loads the list on a new thread, then sends message 103 to the handler. */
	public static void loadAds(final Context ctx, final String address, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				loadAds(ctx, address);
				handler.sendEmptyMessage(103);
			}
		}).start();
	}

	/** The image at address, decoded. */
	static Bitmap readImage(String address) throws Exception {
		byte[] image = read(address);
		return BitmapFactory.decodeByteArray(image, 0, image.length);
	}

	static byte[] read(String address) throws Exception {
		InputStream in = new URL(address).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void reset() {
		adEntries = new ArrayList<AdEntry>();
		startupEnabled = false;
		exitAdsEnabled = true;
		exitPromoHidden = false;
		exitPromoLocked = false;
		showOnDismiss = false;
		fallbackInterstitial = false;
	}
}
