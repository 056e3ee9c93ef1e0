/*
 * Keeps the process's active session in a lazily created singleton, tied to the first context it
 * receives. scheduleLogin makes a new session with a random key, saves it through Storage, and
 * then starts identification with a Handler on the main looper.
 */
package com.quatadex.android.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.MyApplication;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.TestCycle;

import java.util.UUID;

/**
 * Holds the active session; one per process, on the context the SDK was started with.
 */
public class QaClient {

	private static QaClient instance;

	private final Context mContext;
	private SessionInfo activeSession;

	private QaClient(Context context) {
		mContext = context;
	}

	public static synchronized QaClient getInstance(Context context) {
		if (instance == null) {
			instance = new QaClient(context);
		}
		return instance;
	}

	/**
	 * Opens a local session in the configured mode, stores it, then identifies on its own thread.
	 */
	public void scheduleLogin(String apiKey, Version version) {
		// A new random UUID on each call gives every login a distinct session. MyApplication must
		// be initialised first, because its configuration and storage are read here.
		activeSession = new SessionInfo(UUID.randomUUID().toString(), TestCycle.getDefault(), true, MyApplication.mConfiguration.mode);
		MyApplication.mStorage.writeSessionInfoToDisk(activeSession);
		new QaIdentifyHandler(mContext, new Notifier(mContext), new Handler(Looper.getMainLooper())).identify();
	}

	public SessionInfo getActiveSession() {
		return activeSession;
	}
}
