/*
 * Turns touches on a single pad image into remote key commands, and swaps the image to show which
 * zone is pressed. Inflation fills the drawable table. The first layout pass with a real size then
 * measures the image and only then attaches the touch listener, so touches are never handled with
 * a zero size. On a press, the listener works out the zone from the touch point relative to the
 * image centre, sends the key name through Nativer, vibrates if enabled and shows that zone's
 * drawable. Lifting or cancelling restores the normal image.
 */
package com.obratix.remote.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorritia.lib.PrefsUtil;

public class CenterPadView extends LinearLayout {
	
	public CenterPadView(Context context) {
		super(context);
	}
	
	public CenterPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ImageView centerPadImage;
	private int padWidth;
	private int padHeight;
	private int centerX;
	private int centerY;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run before onLayout, which reads this image's size and sets its listener, so the
		// inflated layout has to contain a child with this id.
		centerPadImage = (ImageView)findViewById(R.id.center_pad);
		// Each index here equals the keypadId the touch listener assigns for that zone, and index
		// 0 is the released state, so this table and the listener must change together.
		drawables[0] = getResources().getDrawable(R.drawable.control_normal);
		drawables[4] = getResources().getDrawable(R.drawable.control_vol_up);
		drawables[5] = getResources().getDrawable(R.drawable.control_vol_down);
		drawables[2] = getResources().getDrawable(R.drawable.control_ch_up);
		drawables[3] = getResources().getDrawable(R.drawable.control_ch_down);
		drawables[1] = getResources().getDrawable(R.drawable.control_ok);
		drawables[6] = getResources().getDrawable(R.drawable.control_up);
		drawables[7] = getResources().getDrawable(R.drawable.control_down);
		drawables[8] = getResources().getDrawable(R.drawable.control_left);
		drawables[9] = getResources().getDrawable(R.drawable.control_right);
		drawables[10] = getResources().getDrawable(R.drawable.control_exit);
		drawables[11] = getResources().getDrawable(R.drawable.control_chlist);
		drawables[12] = getResources().getDrawable(R.drawable.control_menu);
		drawables[13] = getResources().getDrawable(R.drawable.control_mute);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// padWidth stays 0 until the image has a real width, so measuring and attaching the
		// listener repeat on later layout passes until then, and happen only once after that.
		if(padWidth <= 0){
			padWidth = centerPadImage.getWidth();
			padHeight = centerPadImage.getHeight();
			centerX = padWidth / 2;
			centerY = padHeight / 2;
			centerPadImage.setOnTouchListener(touchListener);
		}
	}
	
	private OnTouchListener touchListener = new OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean consumed = false;
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (view == centerPadImage) {
				consumed = true;
				int keypadId = -1;
				// touch zones are sized relative to the pad image width
				int coreRadius = (int) (padWidth * 0.59f) / 2;
				// Worked numbers for a 310 px wide image: core radius 182/2 = 91, OK radius 100/2
				// = 50, corner band 55. All three come from the width alone, yet the corner band
				// is measured against y and padHeight.
				int okButtonRadius = (int) (padWidth * 0.325f) / 2;
				int valueSetterRadius = (int) (padWidth * 0.178f);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int relativeX = x - centerX;
					int relativeY = y - centerY;
					// The circle test compares |dy| with the half-chord sqrt(r² − dx²), and the
					// first check keeps the root's argument from going negative. With r = 50, a
					// touch at dx 45, dy 5 gives sqrt(475) → 21, and 5 ≤ 21 selects OK.
					if (Math.abs(relativeX) <= okButtonRadius
							&& Math.abs(relativeY) <= (int) Math.sqrt(okButtonRadius * okButtonRadius - relativeX  * relativeX )) {
						keypadId = 1;// ok
						Nativer.sendKeyByName(0, "cpad_ok");
					} else if (Math.abs(relativeX) <= coreRadius
							&& Math.abs(relativeY) <= (int) Math.sqrt(coreRadius * coreRadius - relativeX  * relativeX )) {
						// Touch On Core
						if (relativeX < 0) {
							// Inside the ring around OK the larger offset decides: horizontal when
							// |dy| < |dx|, otherwise up or down by the sign of dy, so exact
							// diagonals fall to up or down. With radius 91, dx −75 and dy 5 pass
							// the core test (5 ≤ 51) and send left.
							if (Math.abs(relativeY) < Math.abs(relativeX)) {
								keypadId = 8;
								Nativer.sendKeyByName(0, "cpad_btnleft");
							} else if (relativeY >= 0) {
								keypadId = 7;// btn_down
								Nativer.sendKeyByName(0, "cpad_btndown");
							} else if (relativeY < 0) {
								keypadId = 6;// btn_up
								Nativer.sendKeyByName(0, "cpad_btnup");
							}
						} else {
							// Mirror of the left half: dx 75 and dy 5 send right.
							if (Math.abs(relativeY) < Math.abs(relativeX)) {
								// btn_right
								keypadId = 9;
								Nativer.sendKeyByName(0, "cpad_btnright");
							} else if (relativeY >= 0) {
								keypadId = 7;// btn_down
								Nativer.sendKeyByName(0, "cpad_btndown");
							} else if (relativeY < 0) {
								// btn_up
								keypadId = 6;
								Nativer.sendKeyByName(0, "cpad_btnup");
							}
						}
					} else {
						// Outside both circles the pad splits into quadrants around the centre,
						// with a band of valueSetterRadius at the top and bottom edges. From top
						// to bottom, the left side gives exit, channel up, channel down and
						// channel list.
						if (x < centerX) {
							if (y < centerY) {
								if (y < valueSetterRadius){
									keypadId = 10;// EXIT
									Nativer.sendKeyByName(0, "cpad_exit");
								}
								else{
									keypadId = 2;// cpad_channelup
									Nativer.sendKeyByName(0, "cpad_channelup");
								}
							} else {
								if (y < padHeight - valueSetterRadius){
									keypadId = 3;// cpad_channeldown
									Nativer.sendKeyByName(0, "cpad_channeldown");
								}
								else{
									keypadId = 11;// cpad_channellist
									Nativer.sendKeyByName(0, "cpad_channellist");
								}
							}
						} else { // right half
							// From top to bottom, the right side gives menu, volume up, volume
							// down and mute. A touch exactly on centerY counts as the lower half.
							if (y < centerY) { // upper half
								if (y < valueSetterRadius){
									keypadId = 12;
									Nativer.sendKeyByName(0, "cpad_menu");
								}
								else{
									keypadId = 4;// cpad_volumeup
									Nativer.sendKeyByName(0, "cpad_volumeup");
								}
							} else if (y < padHeight - valueSetterRadius) {
								keypadId = 5;// cpad_volumedown
								Nativer.sendKeyByName(0, "cpad_volumedown");
							} else { // cpad_volumemute
								keypadId = 13;
								Nativer.sendKeyByName(0, "cpad_volumemute");
							}
						}
					}
					// Vibration follows the key_vibration preference, which defaults to true and
					// is written by the Settings screen.
					if (keypadId != -1 && PrefsUtil.getBoolean(getContext(), "key_vibration", true)) {
						Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(200);
					}
					// Every branch above sets keypadId, so it indexes a filled slot. Other
					// actions, such as moves, leave the image unchanged.
					centerPadImage.setImageDrawable(drawables[keypadId]);
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					centerPadImage.setImageDrawable(drawables[0]);
					break;
				}
			}
			// Returning true for the pad image after a down event is what makes it keep receiving
			// the rest of the gesture, including the up event that restores the image.
			return consumed;
		}
	};
	
	/**
	 * Filled in onFinishInflate, with 14 slots covering keypadId 0 to 13.
	 */
	Drawable [] drawables = new Drawable[14]; 
}
