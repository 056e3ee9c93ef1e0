/*
 * Robolectric tests of PacketUploader: it turns stored log packets into message arrays and builds
 * the request JSON from the session info. It also posts that request, reads the response status,
 * uploads attachments to the URLs the server gives back, and deletes local files only after the
 * server accepted them. setUp starts a local ReportServer and a session pointing at it, then
 * shares the session's Storage with a fresh uploader.
 */
package com.quatadex.android.session.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quatadex.android.Host;
import com.quatadex.android.MyApplication;
import com.quatadex.android.QuataDex;
import com.quatadex.android.QuataDexLog;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.session.Storage;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Protocol;
import com.quatadex.stub.ReportServer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PacketUploaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ReportServer server;
	private Activity activity;
	private Storage storage;
	private PacketUploader uploader;
	private File packet;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		server = ReportServer.start(0, folder.getRoot());
		activity = Host.appActivity().get();
		QuataDex.startNewSession(activity, Host.configuration(activity, server.url()));
		storage = MyApplication.mStorage;
		uploader = new PacketUploader(activity, storage);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void formatMessagesArrayReadsTheLogPacket() throws Exception {
		// A warning and a verbose line are logged so the packet holds two entries at different
		// levels; order in the array follows the order of logging.
		QuataDexLog.w("tag", "one");
		QuataDexLog.v("tag", "two");
		File packet = storage.getLogPacket();
		JSONArray messages = uploader.formatMessagesArray(Files.readFile(packet, 0L), packet);
		assertEquals(2, messages.length());
		assertEquals("WARNING", messages.getJSONObject(0).getString("level"));
		assertEquals("two", messages.getJSONObject(1).getString("msg"));
		// Malformed packet text, whether cut short or with a missing value, gives an empty array
		// rather than an exception.
		assertEquals(0, uploader.formatMessagesArray("{", packet).length());
		assertEquals(0, uploader.formatMessagesArray("{\"a\":,", packet).length());
	}

	@Test
	public void formatRequestJsonNamesOnlyAnotherTestCycle() throws Exception {
		// A session with test cycle 7 must put that id into the request.
		storage.writeSessionInfoToDisk(new SessionInfo("session-1", new TestCycle(7), false, QuataDex.Mode.QA));
		// The uploader's sessionInfo is set directly because formatRequestJson builds the request
		// from it.
		uploader.sessionInfo = storage.readSessionInfoFromDisk();
		JSONObject request = new JSONObject(uploader.formatRequestJson(new JSONArray("[{\"a\":1}]"), new File("packet-1")));
		assertEquals("packet-1", request.getString("packet_id"));
		assertEquals("session-1", request.getString("session_key"));
		assertEquals(7, request.getLong("ut_test_cycle_id"));
		assertEquals(1, request.getJSONArray("messages").length());

		storage.writeSessionInfoToDisk(new SessionInfo("session-2", TestCycle.getDefault(), false, QuataDex.Mode.QA));
		uploader.sessionInfo = storage.readSessionInfoFromDisk();
		// With the default test cycle the request carries no test-cycle field at all.
		assertFalse(new JSONObject(uploader.formatRequestJson(new JSONArray(), new File("p"))).has("ut_test_cycle_id"));
	}

	@Test
	public void sendPacketRequestGivesTheAnswerOrNull() {
		// A well-formed body is stored by the server, which answers code 0; the user name and
		// secret are credentials for the request.
		JSONObject answer = uploader.sendPacketRequest(activity, "{\"packet_id\":\"p\",\"messages\":[]}", "user", "secret");
		assertEquals(0, answer.optInt("code", -1));
		assertEquals(Protocol.SC.StatusType.OK, uploader.retrievePacketResponseStatus(answer));
		// A response without status fields maps to INTERNAL_ERROR.
		assertEquals(Protocol.SC.StatusType.INTERNAL_ERROR, uploader.retrievePacketResponseStatus(new JSONObject()));
		// A body that is not JSON makes the server answer HTTP 400, and the uploader returns null
		// for it as it does when the server is stopped.
		assertNull(uploader.sendPacketRequest(activity, "no json", null, null));
		server.stop();
		assertNull(uploader.sendPacketRequest(activity, "{\"packet_id\":\"p\",\"messages\":[]}", null, null));
	}

	/**
	 * Writes a three-byte screenshot into the cache directory, attaches it without overlay and
	 * saves the issue. The saved packet file is kept in the packet field for the test.
	 */
	private IssueMessage storedIssue(String screenshotName) throws Exception {
		File screenshot = new File(activity.getCacheDir(), screenshotName);
		java.nio.file.Files.write(screenshot.toPath(), new byte[] {1, 2, 3});
		IssueMessage message = new IssueMessage(Protocol.MC.MessageType.PROBLEM);
		message.addAttachment(screenshot, null);
		packet = storage.saveIssue(message);
		return message;
	}

	@Test
	public void thePacketStaysUntilTheServerTookTheIssue() throws Exception {
		IssueMessage sent = storedIssue("sent.png");
		File sentPacket = packet;
		// run() is called on the test thread, but the packet is only deleted once the upload has
		// finished, so the test waits for that.
		uploader.new UploadTask(activity, null, null, sentPacket, sent).run();
		Host.await(() -> !sentPacket.exists());

		IssueMessage kept = storedIssue("kept.png");
		server.stop();
		// With the server stopped the send fails, so both the packet and the issue's attachment
		// must stay for a later attempt.
		uploader.new UploadTask(activity, null, null, packet, kept).run();
		assertTrue(packet.exists());
		assertEquals(1, storage.getAttachments(kept.getLocalIssueId()).size());

		IssueMessage unsent = new IssueMessage(Protocol.MC.MessageType.FEEDBACK);
		File unsentPacket = storage.saveIssue(unsent);
		uploader.new UploadTask(activity, null, null, unsentPacket, unsent).run();
		// A feedback issue without attachments still reaches the sending step, which logs before
		// posting; the server is still down, so its packet also stays.
		Host.await(() -> ShadowLog.getLogsForTag("PacketUploader").stream().anyMatch(l -> l.msg.startsWith("send feedback data with")));
		assertTrue(unsentPacket.exists());
	}

	@Test
	public void sendAttachmentsUploadsToTheGivenUrlsAndDeletesOnlyOnSuccess() throws Exception {
		IssueMessage sent = storedIssue("sent.png");
		// upload_urls maps a local issue id to its upload URLs, each with the Img_src: prefix.
		// ReportServer stores the body under the name at the end of the URL.
		JSONObject urls = new JSONObject().put(sent.getLocalIssueId(), new JSONArray().put("Img_src:" + server.url() + "/upload/sent.png"));
		assertTrue(uploader.processSuccessfulPacketResponse(new JSONObject().put("upload_urls", urls)));
		// All three screenshot bytes arrived, and only after that success are the local
		// attachments of the issue gone.
		assertEquals(3, new File(folder.getRoot(), "uploads/sent.png").length());
		assertTrue(storage.getAttachments(sent.getLocalIssueId()).isEmpty());

		IssueMessage kept = storedIssue("kept.png");
		urls = new JSONObject().put(kept.getLocalIssueId(), new JSONArray().put("Img_src:" + server.url() + "/nowhere/kept.png"));
		// ReportServer serves nothing under that path, so the upload fails, sendAttachments gives
		// false and the attachment stays.
		assertFalse(uploader.sendAttachments(urls));
		assertEquals(1, storage.getAttachments(kept.getLocalIssueId()).size());
		// A successful response with no upload_urls still counts as processed.
		assertTrue(uploader.processSuccessfulPacketResponse(new JSONObject()));
	}
}
