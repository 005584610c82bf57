/*
 * Picks, on a background thread, the first entry of AdSettings.adEntries whose package
 * PrefsUtil.wasShown reports as neither shown nor clicked, and downloads its image again. Back on
 * the main thread, it stores the bitmap in AdDisplayState and attaches a FullScreenAdView built
 * from it. The chosen entry passes between the two steps in a field.
 */
package com.dorritia.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import org.apache.http.NameValuePair;

/**
 * Fetches the image of the first ad not shown before and shows it as the full-screen ad.
 */
@SuppressWarnings("deprecation")
public final class AdFetchTask extends AsyncTask<NameValuePair, Void, Bitmap> {

	private final Activity activity;
	private final Handler handler;
	private AdEntry entry;
	private volatile boolean stopped = false;

	public AdFetchTask(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	protected Bitmap doInBackground(NameValuePair... params) {
		// Only the first unshown entry is tried: a failed download ends the search with null
		// rather than moving on to the next entry.
		for (AdEntry candidate : AdSettings.adEntries) {
			if (!PrefsUtil.wasShown(activity, candidate.packageName)) {
				entry = candidate;
				try {
					return AdSettings.readImage(candidate.imageUrl);
				} catch (Exception e) {
					Log.w("AdFetchTask", "no image at " + candidate.imageUrl, e);
					return null;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (stopped || activity.isFinishing() || bitmap == null) {
			return;
		}
		AdDisplayState.adImage = bitmap;
		AdDisplayState.fullScreenAd = new FullScreenAdView(activity, handler, entry, bitmap).showImage();
		AdDisplayState.fullScreenAd.attachToActivity();
	}

	public void stopLoading() {
		stopped = true;
		cancel(true);
	}
}
