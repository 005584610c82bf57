/*
 * Hosts the remote's main screen: a container that shows one of three pad layouts at a time, plus
 * shared click handling for their buttons. Clicks arrive in onClick, which vibrates when enabled
 * and then maps each view id to a key name sent through Nativer, a pad switch, or the Settings
 * screen. The power key also checks whether a TV model has been stored and, if not, offers to open
 * Settings. onCreate builds the container and the ad controller that the back key and the later
 * lifecycle methods use, so they rely on it having run first.
 */
package com.obratix.remote.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.dorritia.lib.AdConfig;
import com.dorritia.lib.AdController;
import com.dorritia.lib.AdSettings;
import com.dorritia.lib.MyService;
import com.dorritia.lib.PrefsUtil;
import com.dorritia.lib.ResourceCleaner;
import com.umeng.a.c;
import com.umeng.message.PushAgent;

public class MainActivity extends Activity {
	

	static {
		
		AdConfig.trackingUrl = ".temp";
		AdConfig.trackingId =  "Example Brand - REMOTE CONTROL";
	
		
		AdConfig.touchMoveEnabled = false;
	}
	
	/**
	 * Each pad is paired with the layout it inflates. invalid marks that nothing is shown yet and
	 * has no layout.
	 */
	private enum PadType {
		centerPadView(R.layout.center_pad),
		numpadView(R.layout.keypad_view),
		mediaView(R.layout.video_view),
		invalid(-1);
		
		public int layoutId;
		
		PadType(int id){
			layoutId = id;
		}
	}
	
	/**
	 * Starts as invalid so that the first showView always inflates.
	 */
	private PadType currentView = PadType.invalid;
	private AdController controller;
	
	/**
	 * Passes on only the three real pads; invalid is ignored here.
	 */
	private void selectView(PadType padType){
		if(padType == PadType.numpadView){
			showView(PadType.numpadView);
		} else if(padType == PadType.centerPadView){
			showView(PadType.centerPadView);
		} else if(padType == PadType.mediaView){
			showView(PadType.mediaView);
		}
	}
	
	private ViewGroup mainContainer;
	
	private void showView(PadType pad){
		// Selecting the pad already shown keeps its views instead of inflating them again.
		// Inflating into the container attaches the new layout in place of the cleared one.
		if(pad != PadType.invalid && currentView != pad){
			mainContainer.removeAllViews();
			getLayoutInflater().inflate(pad.layoutId, mainContainer);
		}
		currentView = pad;
	}
	
	@Override
	public void onBackPressed() {
		// Back does not call super, so it never closes the activity by itself here; it only posts
		// message 3 to the ad controller's handler.
		controller.getHandler().sendEmptyMessage(3);
	}
	
	private boolean powerOn = false;
	
	/**
	 * Click target for the pad layouts' buttons. The vibration runs before the id check, so every
	 * click routed here vibrates, even for ids with no case.
	 */
	public void onClick(View view) {
		if (PrefsUtil.getBoolean(this, "key_vibration", true)) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
		switch (view.getId()) {
		case R.id.key_btn1:
			Nativer.sendKeyByName(0, "btn1");
			break;
		case R.id.key_btn2:
			Nativer.sendKeyByName(0, "btn2");
			break;
		case R.id.key_btn3:
			Nativer.sendKeyByName(0, "btn3");
			break;
		case R.id.key_btn4:
			Nativer.sendKeyByName(0, "btn4");
			break;
		case R.id.key_btn5:
			Nativer.sendKeyByName(0, "btn5");
			break;
		case R.id.key_btn6:
			Nativer.sendKeyByName(0, "btn6");
			break;
		case R.id.key_btn7:
			Nativer.sendKeyByName(0, "btn7");
			break;
		case R.id.key_btn8:
			Nativer.sendKeyByName(0, "btn8");
			break;
		case R.id.key_btn9:
			Nativer.sendKeyByName(0, "btn9");
			break;
		case R.id.key_double:
			Nativer.sendKeyByName(0, "btn_double");
			break;
		case R.id.key_btn0:
			Nativer.sendKeyByName(0, "btn0");
			break;
		case R.id.key_ok:
			Nativer.sendKeyByName(0, "btn_ok");
			break;
		case R.id.top_power:
			powerOn = !powerOn;
			Nativer.sendKeyByName(0, "power");
			// Settings writes hassetmodel as true once a TV model is picked. Until then, every
			// power press still sends the key and then shows this prompt.
			if(!PrefsUtil.getBoolean(this, "hassetmodel", false)){
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("Attention");
				dialogBuilder.setMessage("Please set TV model");
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(MainActivity.this, Settings.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				// Showing a dialog for an activity that is finishing fails, so the prompt is
				// skipped in that case.
				if(!isFinishing())
					dialogBuilder.create().show();
			}				
			break;
		case R.id.bottom_center_pad:
			selectView(PadType.centerPadView);
			break;
		case R.id.bottom_num_pad:
			selectView(PadType.numpadView);
			break;
		case R.id.bottom_media_pad:
			selectView(PadType.mediaView);
			break;
		case R.id.bottom_setting_pad:
			Intent setIntent = new Intent(this, Settings.class);
			startActivity(setIntent);
			break;
		case R.id.key_tool:
			Nativer.sendKeyByName(0, "key_tool");
			break;
		case R.id.key_btn3d:
			Nativer.sendKeyByName(0, "key_btn3d");
			break;
		case R.id.key_dvd:
			Nativer.sendKeyByName(0, "key_dvd");
			break;
		case R.id.key_pre:
			Nativer.sendKeyByName(0, "key_pre");
			break;			
		case R.id.key_play:
			Nativer.sendKeyByName(0, "key_play");
			break;
		case R.id.key_next:
			Nativer.sendKeyByName(0, "key_next");
			break;
		case R.id.key_record:
			Nativer.sendKeyByName(0, "key_record");
			break;
		case R.id.key_pause:
			Nativer.sendKeyByName(0, "key_pause");
			break;
		case R.id.key_stop:
			Nativer.sendKeyByName(0, "key_stop");
			break;
		case R.id.key_other_red:
			Nativer.sendKeyByName(0, "key_other_red");
			break;
		case R.id.key_other_green:
			Nativer.sendKeyByName(0, "key_other_green");
			break;
		case R.id.key_other_yellow:
			Nativer.sendKeyByName(0, "key_other_yellow");
			break;
		case R.id.key_other_blue:
			Nativer.sendKeyByName(0, "key_other_blue");
			break;	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be set before mainview is looked up, and mainContainer
		// must be set before showView inflates into it.
		setContentView(R.layout.main_activity);
		PrefsUtil.init(this);
		this.mainContainer = (ViewGroup)findViewById(R.id.mainview);
		showView(PadType.centerPadView);
		// onBackPressed, onResume and onDestroy all use controller, so it has to exist before any
		// of them run.
		controller = new AdController(this);
		PrefsUtil.onLaunch(this);
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		pushAgent.setPushIntentServiceClass(MyService.class);
		PushAgent.getInstance(this).onAppStart();
	}
	@Override
	protected void onDestroy() {
		// Cancels pending controller messages before the activity is torn down.
		controller.cancelPendingMessages();
		ResourceCleaner.release();
		AdSettings.reset();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		c.a(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		c.b(this);
		controller.resetAdInProgress();
	}
}
