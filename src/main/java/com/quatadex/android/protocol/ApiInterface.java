/*
 * The contract for sending a message packet with credentials and getting the server's JSON answer,
 * with failures wrapped in ApiException.
 */
package com.quatadex.android.protocol;

import android.content.Context;

import org.json.JSONObject;

public interface ApiInterface {

	JSONObject messages(Context context, String packetJson, String username, String password) throws ApiException;

	class ApiException extends Exception {
		public ApiException(Throwable cause) {
			super(cause);
		}
	}
}
