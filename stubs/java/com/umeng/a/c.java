package com.umeng.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.a.a.a_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the analytics and online-config SDK, which no registry serves. It sends nothing: it
 * logs what it is told, and its online parameters are the system properties named umeng.&lt;key&gt;
 * (for instance -Dumeng.ae=md).
 */
public class c {

	private static final String TAG = "umeng";
	private static a_2 listener;

	/** Session pause. */
	public static void a(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/** Session resume. */
	public static void b(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	/** Asks for the online parameters; the listener gets them later on the main thread, or null when none is set. */
	public static void c(Context context) {
		Log.i(TAG, "update online config");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject params = new JSONObject();
				try {
					for (String name : System.getProperties().stringPropertyNames()) {
						if (name.startsWith("umeng.")) {
							params.put(name.substring(6), System.getProperty(name));
						}
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				if (listener != null) {
					listener.a(params.length() == 0 ? null : params);
				}
			}
		});
	}

	/** Sets the listener of the online parameters. */
	public static void a(a_2 onlineConfigListener) {
		listener = onlineConfigListener;
	}

	/** One online parameter, "" when unset. */
	public static String a(Context context, String key) {
		return System.getProperty("umeng." + key, "");
	}

	/** Reports an event. */
	public static void a(Context context, String eventId, String value) {
		Log.i(TAG, "event " + eventId + " " + value);
	}
}
