/*
 * Shows a full-screen image ad as an overlay view instead of a separate activity. The constructor
 * inflates "fscreen" into this view and takes focus so it receives key events. showImage fits the
 * bitmap into 80% of the screen, centers it, computes the close hit box and fades in, and
 * attachToActivity counts the impression and adds the view over the content. showImage must run
 * before touches arrive, because the touch handling reads the close box it sets. A back-key
 * release or a tap in the close box posts 105 to the handler. A tap elsewhere records a click,
 * opens the store and also posts 105.
 */
package com.dorritia.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * This class is simply an alternative to launching a full size activity; a view
 * that can be layered over everything, like a dialog, with the logic code for
 * the full-screen ad.
 */

public final class FullScreenAdView extends FrameLayout {

	// construction and setup

	private AdInfo adInfo;
	private Activity activity;
	private Bitmap adBitmap = null;
	private Handler eventHandler;
	private DisplayMetrics displayMetrics;

	FrameLayout rootLayout;
	/**
	 * Null until showImage sets it. onTouchEvent reads it on every release.
	 */
	private Rect closeBounds;

	public FullScreenAdView(Activity act, Handler handler, AdInfo adInfo,
			Bitmap adBitmap) {

		super(act);

		// Inflating with this view as the root attaches the layout directly under it.
		rootLayout = (FrameLayout) ((LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				PrefsUtil.getLayoutId(act, "fscreen"), this);

		eventHandler = handler;

		activity = act;
		this.adInfo = adInfo;
		this.adBitmap = adBitmap;

		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Focus lets the back key reach onKeyDown and onKeyUp here.
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	/**
	 * The comparisons are strict, so a touch exactly on an edge counts as outside.
	 */
	private static boolean isInsideRect(MotionEvent event, Rect rect) {

		return event.getX() > rect.left && event.getX() < rect.right
				&& event.getY() > rect.top && event.getY() < rect.bottom;
	}

	public final FullScreenAdView showImage() {

		ImageView iView = (ImageView) findViewById(PrefsUtil.getId(activity,
				"fullimage"));

		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int wWidth = displayMetrics.widthPixels;
		int wHeight = displayMetrics.heightPixels;

		// Example: a 1080x1920 screen gives an 864x1536 box. A 600x400 bitmap fits to width as
		// 864x(400*864/600 = 576). Because 576 < 1536 it stays 864x576, with margins (1080-864)/2
		// = 108 and (1920-576)/2 = 672. Integer division truncates.
		int wScaledWidth = (int) (wWidth * 0.8);
		int wScaledHeight = (int) (wHeight * 0.8);
		int imgScaledWidth = wScaledWidth;
		int imgScaledHeight = wScaledHeight;

		if (adBitmap != null) {

			iView.setImageBitmap(adBitmap);

			int resizeWidth = wScaledWidth;
			int resizeHeight = adBitmap.getHeight() * resizeWidth
					/ adBitmap.getWidth();

			// A bitmap that is too tall for the box is refitted to the box height, and its width
			// is scaled down in proportion.
			if (resizeHeight >= wScaledHeight) {
				resizeHeight = wScaledHeight;
				resizeWidth = adBitmap.getWidth() * resizeHeight
						/ adBitmap.getHeight();
			}

			imgScaledWidth = resizeWidth;
			imgScaledHeight = resizeHeight;
		}

		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				imgScaledWidth, imgScaledHeight);
		// Gravity is TOP with explicit margins, which centers the image by the margins computed
		// below.
		lParams.gravity = Gravity.TOP;

		lParams.leftMargin = (wWidth - imgScaledWidth) / 2;
		lParams.topMargin = (wHeight - imgScaledHeight) / 2;
		iView.setLayoutParams(lParams);

		boolean isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;

		if (isLandscape) {

			// The close box sits at the image's bottom-left corner, with a side of 13% of the
			// image width in landscape or 12.5% of the image height in portrait. Continuing the
			// example (portrait, height 576): 72 px, giving Rect(108, 1176, 180, 1248).
			closeBounds = new Rect(
					lParams.leftMargin,
					(int) (lParams.topMargin + imgScaledHeight - 0.13f * imgScaledWidth),
					(int) (lParams.leftMargin + 0.13f * imgScaledWidth),
					lParams.topMargin + imgScaledHeight);
		} else {

			int buttonLeft = lParams.leftMargin;
			int buttonTop = (int) (lParams.topMargin + imgScaledHeight - 0.125f * imgScaledHeight);
			int buttonRight = (int) (lParams.leftMargin + imgScaledHeight * 0.125f);
			int buttonBottom = lParams.topMargin + imgScaledHeight;

			closeBounds = new Rect(buttonLeft, buttonTop, buttonRight,
					buttonBottom);
		}

		// show it

		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new AccelerateInterpolator());
		// A 250 ms accelerating fade from transparent to opaque.
		anim.setDuration(250);
		startAnimation(anim);

		return this;
	}

	public final void attachToActivity() {

		// count how often this ad has been shown
		int shownCount = PrefsUtil.getInt(activity, "hasShowed" + adInfo.packageName);
		// Each attach adds one to the per-package "hasShowed" count, before the view is added.
		PrefsUtil.putInt(activity, "hasShowed" + adInfo.packageName, shownCount + 1);

		this.setVisibility(View.VISIBLE);

		// FILL_PARENT makes the overlay cover the whole content area.
		activity.addContentView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	// event handling

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The back press is consumed on key-down so that only the key-up posts the removal.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// 105: remove the full-screen ad
			eventHandler.sendEmptyMessage(105);

			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		// Only a finger release acts, whether as a close or as a click.
		if (event.getAction() == MotionEvent.ACTION_UP) {

			if (isInsideRect(event, closeBounds)) {

				eventHandler.sendEmptyMessage(105);

				PrefsUtil.logEvent(activity, "adcount", "fs_close_" + adInfo.packageName);

				return true;
			}

			// The click is recorded before opening the store, so it is kept even if opening fails.
			PrefsUtil.putBoolean(activity, "hasclicked" + adInfo.packageName, true);

			try {
				PrefsUtil.openStore(activity, adInfo.packageName, false);
				// The view is hidden immediately. Message 105 then detaches it and recycles the
				// bitmap.
				setVisibility(View.GONE);
				eventHandler.sendEmptyMessage(105);
				PrefsUtil.logEvent(activity, "adcount", "fs_open_" + adInfo.packageName);
			} catch (Exception e) {
				// If opening the store throws, a toast is shown and the ad stays up.
				Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
			}

		} else if (AdConfig.touchMoveEnabled) {

			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				isInsideRect(event, closeBounds);
			}
		}
		// Every touch is consumed, so views under the overlay receive none.
		return true;
	}

}
