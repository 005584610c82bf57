/*
 * Holds static ad settings read across the library. FullScreenAdView reads touchMoveEnabled on
 * each touch event. The AdController constructor concatenates the fifteen key parts into a single
 * string and passes it to MobileCore.init.
 */
package com.dorritia.lib;

public final class AdConfig {

	public static String trackingUrl = "";
	public static String trackingId = "";

	public static boolean touchMoveEnabled = false;

	public static final String[] excludedApps = {};

	// parts of the MobileCore developer hash, joined in order
	static String keyPart1 = "YOUR_MOBILECORE_DEV_HASH";
	static String keyPart2 = "";
	static String keyPart3 = "";
	static String keyPart4 = "";
	static String keyPart5 = "";
	static String keyPart6 = "";
	static String keyPart7 = "";
	static String keyPart8 = "";
	static String keyPart9 = "";
	static String keyPart10 = "";
	static String keyPart11 = "";
	static String keyPart12 = "";
	static String keyPart13 = "";
	static String keyPart14 = "";
	static String keyPart15 = "";

}
