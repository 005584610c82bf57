package com.dorritia.lib;

import android.graphics.Bitmap;

/**
 * Holds the full-screen ad view currently shown and its bitmap.
 */

public final class AdDisplayState {

	/**
	 * Static, so only one full-screen ad is tracked at a time. Message 105 clears both fields.
	 */
	public static FullScreenAdView fullScreenAd = null;
	public static Bitmap adImage = null;
}
