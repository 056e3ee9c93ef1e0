/*
 * Small Context helpers for the app's own package data and for unregistering receivers without an
 * exception.
 */
package com.quatadex.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatadex.android.protocol.model.Version;

public class SystemMy {

	public static Version getApplicationVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return new Version(info.versionName, info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package is installed, so the checked exception is rethrown as
			// an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	public static int getApplicationIconId(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * A receiver that is not registered is ignored.
	 */
	public static void unregisterReceiverSafely(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
