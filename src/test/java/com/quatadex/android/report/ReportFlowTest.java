/*
 * End-to-end Robolectric tests of the report flow: shaking opens the choice dialog, the editor
 * collects the text, rating and drawing, and sending posts to a local ReportServer. The server
 * writes each accepted feedback request to a numbered file in a temporary folder, and the tests
 * read that file back. Each test gets a fresh folder and a server on a free port, and start must
 * run before any shake so that a session and shake detection exist.
 */
package com.quatadex.android.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import com.quatadex.android.Host;
import com.quatadex.android.QuataDex;
import com.quatadex.android.R;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.ui.ScreenshotEditorActivity;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.stub.ReportServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ReportServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Port 0 lets the system choose a free port, and url() later reports the real one.
		server = ReportServer.start(0, folder.getRoot());
		activity = Host.appActivity().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The mode is set before the session starts, because the tests expect it to decide whether
	 * screenshots are taken. Detection comes up asynchronously, so the helper waits for it.
	 */
	private void start(QuataDex.Mode mode) throws Exception {
		Configuration configuration = Host.configuration(activity, server.url());
		configuration.mode = mode;
		assertTrue(QuataDex.startNewSession(activity, configuration));
		Host.await(() -> Host.shakeOn(activity));
	}

	/**
	 * The upload happens off the test thread, so the helper waits for the server's first stored
	 * feedback file. It checks the app key that Host.configuration set and returns the first
	 * message of the request.
	 */
	private JSONObject receivedMessage() throws Exception {
		File feedback = new File(folder.getRoot(), "feedback-1.json");
		Host.waitForFile(feedback);
		JSONObject request = new JSONObject(new String(Files.readAllBytes(feedback.toPath()), StandardCharsets.UTF_8));
		assertEquals("test-key", request.getString("appkey"));
		return request.getJSONArray("messages").getJSONObject(0);
	}

	@Test
	public void shakeOpensTheDialogOnlyWhileDetectionIsOn() throws Exception {
		start(QuataDex.Mode.QA);
		Host.shake(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The dialog is dismissed first so that the later isShowing check proves no new dialog
		// came up, rather than seeing this one still open.
		dialog.dismiss();

		ShakeDetector.getInstance(activity).disable();
		// Main-looper work due in the next two seconds is run before the second shake, so none of
		// it is still pending when the test checks that shaking no longer opens a dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.shake(activity);
		// The latest dialog is still the same, dismissed object, so the shake built no new one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void problemWithDrawingReachesTheServer() throws Exception {
		start(QuataDex.Mode.QA);
		Host.shake(activity);
		// Entry 0 of the dialog leads to a problem report; the test below uses entry 1 for
		// feedback.
		ScreenshotEditorActivity editor = Host.pickAndOpenEditor(activity, 0);
		Host.drawStroke(editor);
		((EditText) editor.findViewById(R.id.quatadex_description)).setText("The button does nothing");
		((EditText) editor.findViewById(R.id.quatadex_contact)).setText("tester@example.com");
		editor.findViewById(R.id.quatadex_send).performClick();
		// Sending finishes the editor at once; the upload is checked afterwards through the stored
		// file.
		assertTrue(editor.isFinishing());

		JSONObject message = receivedMessage();
		assertEquals("PROBLEM", message.getString("type"));
		assertEquals("The button does nothing", message.getString("message"));
		assertEquals("tester@example.com", message.getString("contact"));
		JSONObject key = message.getJSONArray("keys").getJSONObject(0);
		// The drawn stroke makes the attachment carry an overlay.
		assertTrue(key.getBoolean("overlay"));
		// ReportServer stores each upload under the last segment of its path, which the SDK
		// reports as the key, so the file can be found by that key.
		File upload = new File(folder.getRoot(), "uploads/" + key.getString("key"));
		assertTrue(upload.length() > 0);
	}

	@Test
	public void feedbackWithRatingAndNoScreenshotReachesTheServer() throws Exception {
		start(QuataDex.Mode.QA);
		Host.shake(activity);
		ScreenshotEditorActivity editor = Host.pickAndOpenEditor(activity, 1);
		((EditText) editor.findViewById(R.id.quatadex_description)).setText("Nice app");
		((RatingBar) editor.findViewById(R.id.quatadex_rating)).setRating(4);
		((CheckBox) editor.findViewById(R.id.quatadex_attach_screenshot)).setChecked(false);
		editor.findViewById(R.id.quatadex_send).performClick();

		JSONObject message = receivedMessage();
		assertEquals("FEEDBACK", message.getString("type"));
		assertEquals("Nice app", message.getString("message"));
		assertEquals(4, message.getInt("rating"));
		assertEquals(0, message.getJSONArray("keys").length());
		assertEquals(0, new File(folder.getRoot(), "uploads").list().length);
	}

	@Test
	public void silentModeTakesNoScreenshot() throws Exception {
		// In MARKET mode both report calls start no activity and write no screenshot to the cache
		// directory. Each logs one silent-mode line under the QuataDex tag, so the test expects
		// exactly two.
		start(QuataDex.Mode.MARKET);
		new ReportImpl(activity).reportBug();
		new ReportImpl(activity).reportFeedback();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, activity.getCacheDir().list().length);
		assertEquals(2, ShadowLog.getLogsForTag("QuataDex").stream().filter(l -> l.msg.contains("silent mode")).count());
	}
}
