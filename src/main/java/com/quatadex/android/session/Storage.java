/*
 * Lays out the SDK's files under filesDir/quatadex: session.json, log.packet, packets/<local id>
 * per issue and attachments/<local id>/ for its screenshots. saveIssue moves an issue's files in
 * and writes its packet. getAttachments rebuilds the screenshot and overlay pairs by file name.
 * The delete methods remove files after use.
 */
package com.quatadex.android.session;

import android.content.Context;

import com.quatadex.android.QuataDex;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.util.Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's files under the app's files dir: the session, the log packet, issue packets and the
 * attachments of each issue, kept under its local id.
 */
public class Storage {

	private static final String TAG = Storage.class.getSimpleName();
	/**
	 * An overlay is stored under its screenshot's name plus this suffix, e.g. screenshot1.png and
	 * screenshot1.png.overlay; getAttachments pairs the files by that rule.
	 */
	private static final String OVERLAY_SUFFIX = ".overlay";

	private final File root;

	public Storage(Context context) {
		root = new File(context.getFilesDir(), "quatadex");
	}

	public void writeSessionInfoToDisk(SessionInfo sessionInfo) {
		JSONObject json = new JSONObject();
		JsonUtils.safePut(json, "session_key", sessionInfo.getSessionKey());
		JsonUtils.safePut(json, "test_cycle_id", sessionInfo.getTestCycle().getId());
		JsonUtils.safePut(json, "local", sessionInfo.isLocal());
		JsonUtils.safePut(json, "mode", sessionInfo.getMode().name());
		// false replaces the file, so only the latest session is kept.
		Files.writeFile(new File(root, "session.json"), json.toString(), false);
	}

	/**
	 * The session last written; a local QA session on the default test cycle when none was.
	 */
	public SessionInfo readSessionInfoFromDisk() {
		String text = Files.readFile(new File(root, "session.json"), 0L);
		if (text != null) {
			try {
				JSONObject json = new JSONObject(text);
				// A missing key or a wrong type throws JSONException and falls back to the default
				// below; a missing session_key alone gives null instead.
				return new SessionInfo(json.optString("session_key", null), new TestCycle(json.getLong("test_cycle_id")),
						json.getBoolean("local"), QuataDex.Mode.valueOf(json.getString("mode")));
			} catch (JSONException e) {
				LibLog.e(TAG, "Unreadable session: " + e.getMessage());
			}
		}
		return new SessionInfo(null, TestCycle.getDefault(), true, QuataDex.Mode.QA);
	}

	public File getLogPacket() {
		return new File(root, "log.packet");
	}

	/**
	 * Writes the issue as a packet (its JSON and a ",") and moves its screenshots and overlays
	 * under its local id. Returns the packet file.
	 */
	public File saveIssue(IssueMessage message) {
		File folder = attachmentFolder(message.getLocalIssueId());
		folder.mkdirs();
		for (Attachment attachment : message.getAttachments()) {
			File screenshot = attachment.getScreenshot();
			move(screenshot, new File(folder, screenshot.getName()));
			// When no overlay exists, getAttachments later pairs the screenshot with a file that
			// does not exist, and mergeOverlay treats that as no overlay.
			if (attachment.getOverlay() != null && attachment.getOverlay().exists()) {
				move(attachment.getOverlay(), new File(folder, screenshot.getName() + OVERLAY_SUFFIX));
			}
		}
		File packet = new File(new File(root, "packets"), message.getLocalIssueId());
		// Written after the moves; false replaces any earlier packet for the same id.
		Files.writeFile(packet, message.toJson() + ",", false);
		return packet;
	}

	/**
	 * The attachments kept under the issue's local id, by file name; empty when there are none.
	 */
	public List<Attachment> getAttachments(String localIssueId) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		File folder = attachmentFolder(localIssueId);
		String[] names = folder.list();
		// list() returns null when the folder does not exist or cannot be read.
		if (names == null) return attachments;
		// Sorting makes the order follow the file names rather than the file system's listing
		// order.
		Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith(OVERLAY_SUFFIX)) {
				attachments.add(new Attachment(new File(folder, name), new File(folder, name + OVERLAY_SUFFIX)));
			}
		}
		return attachments;
	}

	public void deleteMessageAttachments(List<Attachment> attachments) {
		for (Attachment attachment : attachments) {
			attachment.delete();
		}
	}

	public void discardPackets(File packetFile) {
		packetFile.delete();
	}

	private File attachmentFolder(String localIssueId) {
		return new File(new File(root, "attachments"), localIssueId);
	}

	private static void move(File from, File to) {
		try {
			// REPLACE_EXISTING lets a second save of the same name overwrite; a failed move leaves
			// the file where it was and is only logged.
			java.nio.file.Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LibLog.e(TAG, "Unable to keep " + from + ": " + e);
		}
	}
}
