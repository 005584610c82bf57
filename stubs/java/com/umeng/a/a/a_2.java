package com.umeng.a.a;

import org.json.JSONObject;

/** Stand-in for the online-config SDK's listener: it is handed the online parameters, or null. */
public interface a_2 {
	void a(JSONObject result);
}
