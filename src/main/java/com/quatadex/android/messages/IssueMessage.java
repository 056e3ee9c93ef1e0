/*
 * Collects a report's text, contact, rating and attachments. It gets a random local id, which
 * Storage uses to name its packet and its attachment folder, and it gathers one key per uploaded
 * screenshot. Recording keys, the finish check and JSON output share one lock, so an upload answer
 * cannot change the keys while they are read or serialised.
 */
package com.quatadex.android.messages;

import com.quatadex.android.protocol.JsonUtils;
import com.quatadex.android.session.Attachment;
import com.quatadex.android.util.Protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A problem report or a feedback, with its screenshots; the keys of the uploaded screenshots
 * are recorded as their uploads answer.
 */
public class IssueMessage extends BaseMessage {

	private final String localIssueId = UUID.randomUUID().toString();
	private String message;
	private String contact;
	private int rating;
	private final List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * One object per upload: its key and whether that screenshot carried an overlay.
	 */
	private final JSONArray keys = new JSONArray();

	public IssueMessage(Protocol.MC.MessageType type) {
		super(type);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void addAttachment(File screenshot, File overlay) {
		attachments.add(new Attachment(screenshot, overlay));
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public String getLocalIssueId() {
		return localIssueId;
	}

	public synchronized void addMessageKeys(String key, boolean hasOverlay) {
		JSONObject entry = new JSONObject();
		JsonUtils.safePut(entry, "key", key);
		JsonUtils.safePut(entry, "overlay", hasOverlay);
		JsonUtils.safePut(keys, entry);
	}

	/**
	 * True once as many keys are recorded as there are attachments to upload.
	 */
	public synchronized boolean isFinishSend(int total) {
		// E.g. with two attachments, isFinishSend(2) is false after one key and true after the
		// second; a total of 0 is true at once.
		return keys.length() >= total;
	}

	public synchronized JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.safePut(json, "type", type.name());
		JsonUtils.safePut(json, "id", localIssueId);
		JsonUtils.safePut(json, "message", message);
		JsonUtils.safePut(json, "contact", contact);
		JsonUtils.safePut(json, "rating", rating);
		JsonUtils.safePut(json, "keys", keys);
		return json;
	}
}
