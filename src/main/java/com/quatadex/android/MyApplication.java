/*
 * Holds the SDK's shared objects in static fields: the configuration and the client, plus the app
 * info, storage and uploader that init creates. Logger and the screenshot editor read these fields
 * directly. They stay null until set, so init and the session start must come before any of them
 * is used.
 */
package com.quatadex.android;

import android.content.Context;

import com.quatadex.android.config.Configuration;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.session.Storage;
import com.quatadex.android.session.packet.PacketUploader;
import com.quatadex.android.util.SystemMy;

/**
 * The SDK's process-wide state, set by QuataDex.startNewSession.
 */
public class MyApplication {

	public static Configuration mConfiguration;
	public static QaClient mClient;
	public static AppInfo appInfo;
	public static Storage mStorage;
	public static PacketUploader mPacketUploader;

	/**
	 * Reads the app's name and version and creates the one Storage and PacketUploader.
	 */
	public static void init(Context context) {
		CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		appInfo = new AppInfo(label.toString(), SystemMy.getApplicationVersion(context).getName());
		mStorage = new Storage(context);
		mPacketUploader = new PacketUploader(context, mStorage);
	}

	public static class AppInfo {
		private final String label;
		private final String versionName;

		AppInfo(String label, String versionName) {
			this.label = label;
			this.versionName = versionName;
		}

		public String getFullName() {
			// With label "Example" and version "1.2" this gives "Example 1.2".
			return label + " " + versionName;
		}
	}
}
