/*
 * Carries the SDK settings as public fields: the API key, device ID, server URL, mode and a flag.
 * The Builder fills in the device ID and server URL from the system and the manifest, and the
 * caller sets the key. build returns the same object, so its fields can still change afterwards,
 * as the example does with the server URL.
 */
package com.quatadex.android.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quatadex.android.QuataDex;

public class Configuration {

	/**
	 * The app manifest's meta-data that names the report server, such as http://127.0.0.1:8080.
	 */
	public static final String SERVER_URL_META_DATA = "com.quatadex.android.SERVER_URL";

	public String apiKey;
	public String deviceID;
	public String serverURL;
	public boolean withUTest;
	/**
	 * Defaults to QA, the only mode in which SessionInfo.canLog is true.
	 */
	public QuataDex.Mode mode = QuataDex.Mode.QA;

	public boolean isValid() {
		return !TextUtils.isEmpty(apiKey);
	}

	public static class Builder {
		private final Configuration configuration = new Configuration();

		/**
		 * The device ID defaults to ANDROID_ID and the server URL comes from the manifest.
		 */
		public Builder(Context context) {
			configuration.deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null) {
					configuration.serverURL = info.metaData.getString(SERVER_URL_META_DATA);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Looking up the app's own package turns the checked exception into an unchecked
				// one.
				throw new IllegalStateException(e);
			}
		}

		public Builder withAPIKey(String apiKey) {
			configuration.apiKey = apiKey;
			return this;
		}

		public Builder withDeviceID(String deviceID) {
			configuration.deviceID = deviceID;
			return this;
		}

		public Configuration build() {
			return configuration;
		}
	}
}
