package com.umeng.message;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK, which no registry serves. There is no push server, so it delivers no
 * message; it logs what it is told.
 */
public class PushAgent {

	private static final String TAG = "PushAgent";
	private static final PushAgent instance = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return instance;
	}

	public void enable() {
		Log.i(TAG, "enable");
	}

	public void setPushIntentServiceClass(Class<?> serviceClass) {
		Log.i(TAG, "push intent service " + serviceClass.getName());
	}

	public void onAppStart() {
		Log.i(TAG, "onAppStart");
	}
}
