/*
 * An immutable record of one session: its key, its test cycle, whether it is local, and its mode,
 * which decides whether logging happens. Storage writes and reads these four values as JSON.
 */
package com.quatadex.android.common;

import com.quatadex.android.QuataDex;
import com.quatadex.android.session.TestCycle;

public class SessionInfo {

	private final String sessionKey;
	private final TestCycle testCycle;
	private final boolean local;
	private final QuataDex.Mode mode;

	/**
	 * sessionKey may be null, because Storage builds such a session when none can be read from
	 * disk.
	 */
	public SessionInfo(String sessionKey, TestCycle testCycle, boolean local, QuataDex.Mode mode) {
		this.sessionKey = sessionKey;
		this.testCycle = testCycle;
		this.local = local;
		this.mode = mode;
	}

	public boolean isLocal() {
		return local;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public TestCycle getTestCycle() {
		return testCycle;
	}

	public QuataDex.Mode getMode() {
		return mode;
	}

	/**
	 * Only a QA session logs and reports; a MARKET session stays silent.
	 */
	public boolean canLog() {
		return mode == QuataDex.Mode.QA;
	}
}
