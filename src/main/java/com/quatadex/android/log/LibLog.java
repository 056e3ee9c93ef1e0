/*
 * Thin forwarders to android.util.Log for the SDK's own messages. Unlike Logger, they ignore the
 * session and its mode, so they always write.
 */
package com.quatadex.android.log;

import android.util.Log;

/**
 * The SDK's own lines: to android Log only, never to the log packet.
 */
public class LibLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
