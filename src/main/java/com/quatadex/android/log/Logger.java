/*
 * Turns an app log call into a JSON object with a level, tag, message, an optional stack trace and
 * a time, and appends it to the log packet file. Anything is written only when MyApplication's
 * client has an active session in QA mode. putLog is synchronized, so entries from different
 * threads are appended one at a time.
 */
package com.quatadex.android.log;

import android.util.Log;

import com.quatadex.android.MyApplication;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Protocol;

import org.json.JSONObject;

/**
 * Records the app's log lines in Storage's log packet, one JSON object and a "," each, the form
 * PacketUploader.formatMessagesArray reads back.
 */
public class Logger {

	/**
	 * Nothing is recorded before a start, or while the active session cannot log.
	 */
	public static synchronized void putLog(String level, String tag, String msg, Throwable tr) {
		if (!canLog()) return;
		JSONObject entry = new JSONObject();
		JsonUtils.safePut(entry, "level", level);
		JsonUtils.safePut(entry, "tag", tag);
		JsonUtils.safePut(entry, "msg", msg);
		if (tr != null) {
			// getStackTraceString gives the whole trace as one string, so the entry stays a plain
			// JSON value.
			JsonUtils.safePut(entry, "tr", Log.getStackTraceString(tr));
		}
		JsonUtils.safePut(entry, "time", System.currentTimeMillis());
		// true appends to the file. mStorage is read directly; it exists once a session is active,
		// because scheduleLogin writes through it too.
		Files.writeFile(MyApplication.mStorage.getLogPacket(), entry + ",", true);
	}

	/**
	 * Maps an android Log priority to a level; any value that is no priority throws.
	 */
	public static Protocol.MC.LogLevel mapLogLevelFromInt(int priority) {
		switch (priority) {
			case Log.VERBOSE:
			// DEBUG falls through to VERBOSE, so both priorities map to one level.
			case Log.DEBUG:
				return Protocol.MC.LogLevel.VERBOSE;
			case Log.INFO:
				return Protocol.MC.LogLevel.INFO;
			case Log.WARN:
				return Protocol.MC.LogLevel.WARNING;
			case Log.ERROR:
				return Protocol.MC.LogLevel.ERROR;
			case Log.ASSERT:
				return Protocol.MC.LogLevel.FATAL;
			default:
				throw new IllegalArgumentException("Unknown log priority " + priority);
		}
	}

	public static boolean isLoggable(String tag, int level) {
		return canLog();
	}

	private static boolean canLog() {
		SessionInfo session = MyApplication.mClient == null ? null : MyApplication.mClient.getActiveSession();
		return session != null && session.canLog();
	}
}
