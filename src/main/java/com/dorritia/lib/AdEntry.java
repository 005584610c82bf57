package com.dorritia.lib;

import android.graphics.Bitmap;

/** An entry of the ad list, with the texts of its promo dialog, its layout type (0, 1 or 2) and its image. */
public class AdEntry extends AdInfo {

	public String title;
	public String description;
	public String positiveText;
	public String negativeText;
	public int type;
	public Bitmap image;
}
