package com.dorritia.lib;

import android.graphics.Bitmap;

/** Releases the bitmaps that the library holds in static fields. */
public final class ResourceCleaner {

	public static void release() {
		recycle(AdDisplayState.adImage);
		for (AdEntry entry : AdSettings.adEntries) {
			recycle(entry.image);
		}
		AdDisplayState.adImage = null;
		AdDisplayState.fullScreenAd = null;
	}

	private static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
