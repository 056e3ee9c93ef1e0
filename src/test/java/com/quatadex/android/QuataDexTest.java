/*
 * Robolectric tests of starting the SDK and of QuataDexLog. Each test resets the SDK statics
 * through Host and starts from a fresh app Activity. The logging checks cover both the Android
 * log, read through ShadowLog, and the log packet file, read whole with Files.readFile.
 */
package com.quatadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.quatadex.android.util.Files;

import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuataDexTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		activity = Host.appActivity().get();
	}

	@Test
	public void startCreatesClientWithSessionAndShakeOnOnlyOnce() throws Exception {
		// The server URL is a local address, so no request leaves the machine.
		assertTrue(QuataDex.startNewSession(activity, Host.configuration(activity, "http://127.0.0.1:9")));
		assertNotNull(MyApplication.mClient.getActiveSession());
		Host.await(() -> Host.shakeOn(activity));
		// A second start, even with another key, returns false.
		assertFalse(QuataDex.startNewSession(activity, "other-key"));
	}

	@Test
	public void emptyApiKeyDoesNotStart() {
		assertFalse(QuataDex.startNewSession(activity, ""));
		assertNull(MyApplication.mClient);
		// As asserted here, an empty key leaves the SDK unable to start even with a valid key
		// afterwards.
		assertFalse(QuataDex.startNewSession(activity, "test-key"));
	}

	@Test
	public void logReachesAndroidLogAndThePacketUnderItsLevel() throws Exception {
		QuataDex.startNewSession(activity, Host.configuration(activity, "http://127.0.0.1:9"));
		QuataDexLog.i("tag", "hello");
		QuataDexLog.e("tag", new IllegalStateException("broken"));
		// The returned count is the UTF-8 bytes of tag and message: "tag" is 3 and "héé" is 5,
		// since each é takes two bytes.
		assertEquals(3 + 5, QuataDexLog.println(Log.WARN, "tag", "héé"));

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("tag");
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals(Log.ERROR, logs.get(1).type);
		assertEquals("broken", logs.get(1).msg);
		assertEquals(Log.WARN, logs.get(2).type);

		String packet = Files.readFile(MyApplication.mStorage.getLogPacket(), 0L);
		// The packet is read as entries each followed by one separator character. Dropping the
		// last character and adding brackets turns it into a JSON array.
		JSONArray entries = new JSONArray("[" + packet.substring(0, packet.length() - 1) + "]");
		assertEquals(3, entries.length());
		assertEquals("INFO", entries.getJSONObject(0).getString("level"));
		assertEquals("ERROR", entries.getJSONObject(1).getString("level"));
		assertTrue(entries.getJSONObject(1).getString("tr").contains("IllegalStateException"));
		assertEquals("WARNING", entries.getJSONObject(2).getString("level"));
	}

	@Test
	public void logLevelsMapFromPriorities() {
		assertEquals(QuataDexLog.QuataDex_VERBOSE, com.quatadex.android.log.Logger.mapLogLevelFromInt(Log.DEBUG).level);
		assertEquals(QuataDexLog.QuataDex_FATAL, com.quatadex.android.log.Logger.mapLogLevelFromInt(Log.ASSERT).level);
		assertFalse(QuataDexLog.isLoggable("tag", Log.INFO));
		try {
			QuataDexLog.println(42, "tag", "msg");
			throw new AssertionError("unknown priority accepted");
		} catch (IllegalArgumentException expected) {
		}
	}
}
