/*
 * Uploads queued issue packets and their screenshot attachments to the server. put queues an
 * UploadTask on a single-thread executor, so packets are handled one at a time in call order. The
 * task uploads each attachment, and once all of them are done it sends the issue with device
 * details as feedback through postFeedback on a thread of its own. A second path reads a packet
 * file of comma-separated JSON messages, wraps them with the session key into a request, sends it
 * through ApiAdapter and then uploads any attachments listed under upload_urls. Storage owns the
 * packet files and attachments; a packet file is discarded once the server accepts it or when no
 * request can be built from it.
 */
package com.quatadex.android.session.packet;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.quatadex.android.MyApplication;
import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.common.SessionInfo;
import com.quatadex.android.log.LibLog;
import com.quatadex.android.messages.BaseMessage;
import com.quatadex.android.messages.IssueMessage;
import com.quatadex.android.protocol.ApiAdapter;
import com.quatadex.android.protocol.ApiInterface;
import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.protocol.model.Version;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.session.Storage;
import com.quatadex.android.session.TestCycle;
import com.quatadex.android.util.Files;
import com.quatadex.android.util.Network;
import com.quatadex.android.util.Protocol;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.TUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketUploader {

	private static final String TAG = PacketUploader.class.getSimpleName();

	private Context mContext;
	Storage storage;
	/**
	 * Set by the credential-based sendPacket before formatRequestJson reads it, and shared across
	 * calls.
	 */
	SessionInfo sessionInfo = null;

	/**
	 * A single worker thread, so queued packets never upload at the same time.
	 */
	private ExecutorService executorService;

	public PacketUploader(Context context, Storage storage) {
		this.mContext = context;
		this.storage = storage;
		executorService = Executors.newSingleThreadExecutor();
	}

	public void put(File packetFile, BaseMessage message) {
		// The credentials are read from AuthStorage now, when the task is queued, not when it
		// runs.
		executorService.execute(new UploadTask(mContext, AuthStorage.getInstance(mContext).getUsername(), AuthStorage.getInstance(mContext).getPassword(), packetFile, message));
	}

	/**
	 * Carries the credentials but runs the IssueMessage variant of sendPacket, which does not use
	 * them.
	 */
	class UploadTask implements Runnable {
		File file;
		String username;
		String password;
		BaseMessage message;
		private Context context;

		UploadTask(Context context, String username, String password,
				File file, BaseMessage message) {
			this.username = username;
			this.password = password;
			this.file = file;
			this.message = message;
			this.context = context;
		}

		@Override
		public void run() {
			sendPacket(context, file, message);
		}

	}

	/**
	 * Reads the session info first because formatRequestJson needs sessionInfo, and a local
	 * session skips sending. A packet that cannot be built into a request is discarded, while a
	 * null response keeps the file for a later try.
	 */
	private boolean sendPacket(Context context, File packetFile, String username, String password) {
		if (packetFile == null) return false;

		sessionInfo = storage.readSessionInfoFromDisk();
		if (sessionInfo.isLocal()) {
			LibLog.e(TAG, "Skipping packet " + packetFile + " because session is local");
			return false;
		}

		String json = buildPacketRequest(packetFile);
		if (json == null) {
			LibLog.e(TAG, "Unable to build packet request for " + packetFile);
			storage.discardPackets(packetFile);
			return false;
		}

		JSONObject response = sendPacketRequest(context, json, username, password);

		if (response == null) {
			LibLog.e(TAG, "Error while sending packet " + packetFile + "; will try again later");
			return false;
		} else {
			boolean result = processPacketResponse(response, packetFile);
			if (result) {
				// the local packet file is only discarded once the server processed it successfully
				storage.discardPackets(packetFile);
			}
			return result;
		}
	}

	/**
	 * Returns false for a null file or a message that is not an IssueMessage; otherwise it returns
	 * true as soon as the uploads are started, before any of them finish. The attachments are
	 * looked up in storage by the issue's local id.
	 */
	private boolean sendPacket(Context context, File packetFile, final BaseMessage message) {
		if (packetFile == null) return false;
		if (!(message instanceof IssueMessage)) return false;

		final IssueMessage issueMessage = (IssueMessage)message;
		final List<Attachment> localAttachments = storage.getAttachments(issueMessage.getLocalIssueId());
		final int totalAttachments = localAttachments.size();
		final String packetId = packetFile.getName();

		LibLog.d(TAG, "Uploading " + totalAttachments + " attachments(s)");
		if (!localAttachments.isEmpty()) {
			for (Attachment attachment : localAttachments) {
				attachment.mergeOverlay();
			}
			for (final Attachment attachment : localAttachments) {
				// hasOverlay takes the result of this merge call and is recorded together with the
				// upload key.
				final boolean hasOverlay = attachment.mergeOverlay();
				File f = attachment.getScreenshot();
				try {
					// Each upload reports back through its own callback; a null res records no
					// key, keeps the attachment and skips the isFinishSend check.
					new Network().doUploadFile(f.getName(), f.getAbsolutePath(), new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject res) {
							if (null != res) {
								issueMessage.addMessageKeys(key, hasOverlay);
								attachment.delete();
								// Feedback is sent from whichever callback's isFinishSend check
								// passes against the totalAttachments counted above.
								if(issueMessage.isFinishSend(totalAttachments)) {
									sendFeedBack(issueMessage, packetId, packetFile);
								}
							}
						}
					});
				} catch (Exception e) {
					// An exception while starting one upload is logged, and the loop goes on to
					// the next attachment.
					LibLog.d(TAG, "Error while uploading attachments", e);
				}

			}
		} else {
			sendFeedBack(issueMessage, packetId, packetFile);
		}
		// With no attachments, the feedback request is sent at once. The packet file is discarded
		// only once the server took that request; after a failed upload it stays on disk.
		return true;
	}

	/**
	 * The request carries version_code as a string, app_version, appkey, packetid and a messages
	 * array with one element, the issue's JSON; device details are added before it is posted.
	 */
	private void sendFeedBack(IssueMessage issueMessage, String packetId, File packetFile) {
		if (null == issueMessage) { return; }
		Version version = SystemMy.getApplicationVersion(mContext);
		JSONObject requestJObj = new JSONObject();
		JsonUtils.safePut(requestJObj, "version_code", version.getNumber() + "");
		JsonUtils.safePut(requestJObj, "app_version", version.getName());
		JsonUtils.safePut(requestJObj, "appkey", MyApplication.mConfiguration.apiKey);
		JsonUtils.safePut(requestJObj, "packetid", packetId);
		JSONArray messages = new JSONArray();
		JsonUtils.safePut(messages, issueMessage.toJson());
		JsonUtils.safePut(requestJObj, "messages", messages);

		putDeviceInfo(requestJObj);
		postFeedback(requestJObj, packetFile);
	}

	/**
	 * Runs on a fresh thread. optInt returns 0 when "code" is missing, so such a response is also
	 * taken as success, and the packet file is discarded. A failure only logs and keeps the packet
	 * file; nothing retries it.
	 */
	private void postFeedback(final JSONObject params, final File packetFile) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					JSONObject jObj = new Network().sendRequest("/api/apm/feedback", params.toString(), null, null);
					int code = jObj.optInt("code");
					if (0 == code) {
						LibLog.d(TAG, "send feedback data successfully");
						storage.discardPackets(packetFile);
					} else {
						LibLog.d(TAG, "send feedback data failed");
					}
				} catch (Exception e) {
					LibLog.d(TAG, "send feedback data with Exception: " + e.toString());
				}
			}
		};
		thread.start();
	}
	/**
	 * Builds the object under "device": ids, model and OS release, RAM, ROM and SD sizes, network,
	 * battery, charging state, root and rotation, plus the location when one is known. Each ROM
	 * and SD value sits in its own try, so one failed read or parse leaves out only that key.
	 */
	private void putDeviceInfo(JSONObject requestJObj) {
		if (requestJObj == null) return;
		JSONObject diObj = new JSONObject();
		JsonUtils.safePut(diObj, "und", MyApplication.mConfiguration.deviceID);
		JsonUtils.safePut(diObj, "model", Build.MODEL);
		JsonUtils.safePut(diObj, "sysver", Build.VERSION.RELEASE);
		JsonUtils.safePut(diObj, "sysname", 2);
		JSONObject ramObj = new JSONObject();

		String totalram = TUtils.getTotalMemory();
		if (!TextUtils.isEmpty(totalram)) {
			JsonUtils.safePut(ramObj, "total", Float.parseFloat(totalram));
		}
		JsonUtils.safePut(ramObj, "free", TUtils.getAvailMemory(mContext));
		JsonUtils.safePut(diObj, "ram", ramObj);

		JSONObject romObj = new JSONObject();
		try {
			String totalrom = TUtils.getDiskTotalSpace();
			if (!TextUtils.isEmpty(totalrom)) {
				JsonUtils.safePut(romObj, "total", Float.parseFloat(totalrom));
			}
		} catch (Exception e) {
		}
		try {
			String freerom = TUtils.getDiskFreeSpace();
			if (!TextUtils.isEmpty(freerom)) {
				JsonUtils.safePut(romObj, "free", Float.parseFloat(freerom));
			}
		} catch (Exception e) {
		}
		JsonUtils.safePut(diObj, "rom", romObj);

		JSONObject sdObj = new JSONObject();
		try {
			String totalsd = TUtils.getSdCardTotalSpace();
			if (!TextUtils.isEmpty(totalsd)) {
				JsonUtils.safePut(sdObj, "total", Float.parseFloat(totalsd));
			}
		} catch (Exception e) {
		}
		try {
			String freesd = TUtils.getSdCardFreeSpace();
			if (!TextUtils.isEmpty(freesd)) {
				JsonUtils.safePut(sdObj, "free", Float.parseFloat(freesd));
			}
		} catch (Exception e) {
		}
		JsonUtils.safePut(diObj, "sd", sdObj);

		JSONObject networkObj = new JSONObject();
		int type = TUtils.getNetworkMainType(mContext);
		// The network type is written only when it is not zero.
		if (type != 0) {
			JsonUtils.safePut(networkObj, "type", type);
		}
		JSONObject carrierObj = new JSONObject();
		JsonUtils.safePut(carrierObj, "isp", TUtils.getNetWorkOperatorCode(mContext));
		JsonUtils.safePut(carrierObj, "type", TUtils.getNetWorkType(mContext));
		JsonUtils.safePut(networkObj, "carrier", carrierObj);
		JsonUtils.safePut(diObj, "network", networkObj);

		JsonUtils.safePut(diObj, "battery", (float) TUtils.getLastBattery(mContext));
		JsonUtils.safePut(diObj, "power", TUtils.isCharging(mContext));

		JsonUtils.safePut(diObj, "root", TUtils.isRooted());
		JsonUtils.safePut(diObj, "rotate", TUtils.getShakeOrientation(mContext));

		JSONObject locationObj = new JSONObject();
		Location location = TUtils.getLocation(mContext);
		// The location key is left out entirely when no location is available.
		if (location != null) {
			JsonUtils.safePut(locationObj, "lot", location.getLongitude());
			JsonUtils.safePut(locationObj, "lat", location.getLatitude());
			JsonUtils.safePut(diObj, "location", locationObj);
		}
		JsonUtils.safePut(requestJObj, "device", diObj);
	}

	/**
	 * Returns null for an empty packet file, and sendPacket then discards the file.
	 */
	private String buildPacketRequest(File packetFile) {
		String packetString = Files.readFile(packetFile, 0L);
		if (TextUtils.isEmpty(packetString)) {
			return null;
		} else {
			JSONArray jsonMessages = formatMessagesArray(packetString, packetFile);
			if (jsonMessages == null) {
				return null;
			} else {
				return formatRequestJson(jsonMessages, packetFile);
			}
		}
	}

	JSONObject sendPacketRequest(Context context, String packetString, String username, String password) {
		try {
			return ApiAdapter.getInstance().messages(context, packetString, username, password);

		} catch (ApiInterface.ApiException e) {
			return null;
		}
	}

	/**
	 * Turns the packet's comma-terminated messages into an array: '{"a":1},{"b":2},' is trimmed,
	 * loses its last comma, becomes '[{"a":1},{"b":2}]' and parses to two objects. Input shorter
	 * than two characters, or text that does not parse, gives an empty array rather than null.
	 */
	JSONArray formatMessagesArray(String packetString, File packetFile) {
		if (packetString.length() < 2) {
			return new JSONArray();
		}
		String str = packetString.trim();
		if (str.charAt(str.length() - 1) == ',') {
			str = str.substring(0, str.length() - 1);
		}
		str = "[" + str + "]";
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Needs sessionInfo to be set first. ut_test_cycle_id is added only for a non-null cycle that
	 * differs from TestCycle.getDefault(), and any exception gives null, which makes sendPacket
	 * discard the packet.
	 */
	String formatRequestJson(JSONArray messages, File packetFile) {
		try {
			JSONObject result = new JSONObject();
			JsonUtils.safePut(result, "packet_id", packetFile.getName());
			JsonUtils.safePut(result, "session_key", sessionInfo.getSessionKey());
			final TestCycle testCycle = sessionInfo.getTestCycle();
			if (testCycle != null && !TestCycle.getDefault().equals(testCycle)) {
				JsonUtils.safePut(result, "ut_test_cycle_id", testCycle.getId());
			}
			JsonUtils.safePut(result, "messages", messages);
			String data = result.toString();
			Log.i(TAG, "packet ok");
			return data;
		} catch (Exception e) {
			Log.w(TAG, "packet failed", e);
			return null;
		}
	}

	/**
	 * A null response counts as a failure, so the packet file is kept.
	 */
	private boolean processPacketResponse(JSONObject response, File packetFile) {
		if (response == null) {
			LibLog.w(TAG, "Invalid response from the server while sending packet " + packetFile.getName());
			return false;

		} else {
			return processSuccessfulPacketResponse(response);
		}
	}

	/**
	 * A missing status is read as INTERNAL_ERROR's name before it is converted.
	 */
	Protocol.SC.StatusType retrievePacketResponseStatus(JSONObject response) {
		return Protocol.SC.StatusType.fromString(response.optString("status", Protocol.SC.StatusType.INTERNAL_ERROR.name()));
	}

	/**
	 * A response with no upload_urls, or an empty object there, counts as done with nothing left
	 * to upload.
	 */
	boolean processSuccessfulPacketResponse(JSONObject response) {
		JSONObject uploadUrls = response.optJSONObject("upload_urls");
		if ((uploadUrls != null) && (uploadUrls.length() > 0)) {
			return sendAttachments(uploadUrls);

		} else {
			return true;

		}
	}

	/**
	 * An array value is used as it is; a single string is wrapped into a one-element array after a
	 * fixed image-source prefix.
	 */
	protected JSONArray convertUploadUrls(JSONObject response, String key) throws JSONException {
		if (response.get(key) instanceof JSONArray) {
			return response.getJSONArray(key);
		}
		JSONArray urlArray = new JSONArray();

		urlArray.put("Img_src:http://report-img.vendor.example/" + response.getString(key));

		return urlArray;
	}

	protected boolean sendMessageAttachments(JSONObject uploadUrls, String messageId) throws JSONException {
		final JSONArray urlArray = convertUploadUrls(uploadUrls, messageId);
		final List<Attachment> localAttachments = storage.getAttachments(messageId);

		LibLog.d(TAG, "Uploading " + localAttachments.size() + " attachments(s)");
		if (!localAttachments.isEmpty()) {
			for (Attachment attachment : localAttachments) {
				attachment.mergeOverlay();
			}
			// Attachments are deleted from storage only after every upload succeeds; on failure
			// they stay in storage.
			if (!new Network().uploadFiles(urlArray, localAttachments)) {
				LibLog.e(TAG, "Error while uploading attachments");
				return false;
			}
		}
		storage.deleteMessageAttachments(localAttachments);
		return true;
	}

	/**
	 * Messages are handled in key order, and the first failure returns false at once: later
	 * messages are left untouched, while earlier ones have already had their attachments deleted.
	 * A malformed upload_urls entry also returns false.
	 */
	protected boolean sendAttachments(JSONObject uploadUrls) {
		try {
			Iterator messageIdIterator = uploadUrls.keys();
			// upload_urls maps each message id to its upload urls
			while (messageIdIterator.hasNext()) {
				String messageId = messageIdIterator.next().toString();
				if (sendMessageAttachments(uploadUrls, messageId)) {
					LibLog.d(TAG, "Uploaded attachments for message " + messageId);
				} else {
					return false;
				}
			}
			return true;

		} catch (JSONException e) {
			LibLog.e(TAG, "Error while parsing upload_urls section of server response");
			return false;
		}
	}

}
