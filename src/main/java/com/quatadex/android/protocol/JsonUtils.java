/*
 * Helpers that put values into org.json objects and arrays without throwing checked exceptions,
 * logging through LibLog instead.
 */
package com.quatadex.android.protocol;

import com.quatadex.android.log.LibLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static final String TAG = JsonUtils.class.getSimpleName();

	/**
	 * Puts the value, logging instead of throwing when JSONObject refuses it (a NaN, say).
	 */
	public static void safePut(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			LibLog.w(TAG, "Unable to put " + key + ": " + e.getMessage());
		}
	}

	public static void safePut(JSONArray array, Object value) {
		// JSONArray.put(Object) declares no checked exception, so nothing needs catching here.
		array.put(value);
	}
}
