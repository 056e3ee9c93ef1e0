/*
 * Reads the server username and password from a private SharedPreferences file through one shared
 * instance; nothing here writes them.
 */
package com.quatadex.android.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The credentials for the server, kept in the SDK's SharedPreferences; null when unset.
 */
public class AuthStorage {

	private static final String PREFERENCES = "quatadex_auth";
	private static AuthStorage instance;

	private final SharedPreferences preferences;

	private AuthStorage(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context opens the preferences, and later contexts are ignored.
	 */
	public static synchronized AuthStorage getInstance(Context context) {
		if (instance == null) {
			instance = new AuthStorage(context);
		}
		return instance;
	}

	public String getUsername() {
		return preferences.getString("username", null);
	}

	public String getPassword() {
		return preferences.getString("password", null);
	}
}
