/*
 * Holds the one report being put together in the process: description, contact, rating, screenshot
 * items and screenshot callbacks that fire once. getInstance creates the single instance on first
 * use. Callers add or remove ReportItems and register ScreenshotDoneCallbacks, and broadcast
 * notifies those callbacks once and then drops them. The two getIssueMessage methods turn the
 * collected state into an IssueMessage of PROBLEM or FEEDBACK type, and clear resets every field
 * for the next report.
 */
package com.quatadex.android.messages;

import com.quatadex.android.instrumentations.ScreenshotDoneCallback;
import com.quatadex.android.util.Protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Report  {

	private static Report mInstance;

	public String description;
	public String contact;
	public int rating;
	public List reportItems;
	Set callbacks = new HashSet();
	
	/**
	 * Two items are equal when their screenshot paths match, so remove() drops the first item with
	 * that screenshot path whatever its overlay; hashCode uses the same field.
	 */
	public static class ReportItem {
		public String screenshotPath = "";
		public String overlayPath = "";

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ReportItem that = (ReportItem) o;

			if (!screenshotPath.equals(that.screenshotPath)) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			return screenshotPath.hashCode();
		}

	}
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static Report getInstance() {
		if (mInstance == null) {
			mInstance = new Report();
		}
		return mInstance;
	}
	
	private Report() {
		description = "";
		contact = "";
		reportItems = new ArrayList();
	}

	public void add(ReportItem item) {
		reportItems.add(item);
	}

	public boolean remove(ReportItem item) {
		return reportItems.remove(item);
	}

	public void clear() {
		description = "";
		contact = "";
		rating = 0;
		reportItems.clear();
		callbacks.clear();
	}

	public void register(ScreenshotDoneCallback callback) {
		callbacks.add(callback);
	}

	public void unregister(ScreenshotDoneCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Each registered callback gets the path once and the set is emptied afterwards, so a callback
	 * must register again to hear of the next screenshot. The callbacks are called in HashSet
	 * order, not in the order they registered.
	 */
	public void broadcast(String screenshotPath) {
		for (Iterator i = callbacks.iterator(); i.hasNext(); )
		{
			ScreenshotDoneCallback callback = (ScreenshotDoneCallback) i.next();
			callback.refresh(screenshotPath);
		}
		callbacks.clear();
	}

	/**
	 * A null overlayPath gives a null overlay file, but an empty string still becomes a File.
	 */
	public IssueMessage getIssueMessageForProblem() {
		IssueMessage message = new IssueMessage(Protocol.MC.MessageType.PROBLEM);
		message.setMessage(description);
		message.setContact(contact);
		for (Iterator i = reportItems.iterator(); i.hasNext();) {
			ReportItem item = (ReportItem) i.next();
			message.addAttachment(new File(item.screenshotPath),
					item.overlayPath == null ? null : new File(item.overlayPath));
		}
		return message;
	}

	/**
	 * When needScreenshot is true, reportItems must hold at least one item, or get(0) throws
	 * IndexOutOfBoundsException. Only that first screenshot is attached, with no overlay, and the
	 * contact is not copied.
	 */
	public IssueMessage getIssueMessageForFeedback(boolean needScreenshot) {
		IssueMessage message = new IssueMessage(Protocol.MC.MessageType.FEEDBACK);
		message.setMessage(description);
		message.setRating(rating);
		if (needScreenshot) {
			message.addAttachment(new File(((ReportItem)reportItems.get(0)).screenshotPath), null);
		}
		return message;
	}
}
