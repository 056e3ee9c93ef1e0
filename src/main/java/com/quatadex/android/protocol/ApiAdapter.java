/*
 * Posts a packet to the server's messages path through Network with the given credentials, using
 * one shared adapter instance.
 */
package com.quatadex.android.protocol;

import android.content.Context;

import com.quatadex.android.util.Network;

import org.json.JSONObject;

public class ApiAdapter implements ApiInterface {

	private static final String MESSAGES_PATH = "/api/apm/messages";
	private static ApiAdapter instance;

	public static synchronized ApiAdapter getInstance() {
		if (instance == null) {
			instance = new ApiAdapter();
		}
		return instance;
	}

	/**
	 * The server's JSON answer to the packet; a network failure or an answer that is no JSON
	 * becomes an ApiException.
	 */
	@Override
	public JSONObject messages(Context context, String packetJson, String username, String password) throws ApiException {
		try {
			return new Network().sendRequest(MESSAGES_PATH, packetJson, username, password);
		} catch (Exception e) {
			// Any exception, checked or not, is wrapped, so callers handle a single type.
			throw new ApiException(e);
		}
	}
}
