/*
 * Unit test of the Report singleton's draft rules: which items a remove matches, how screenshot
 * callbacks are registered and reached, and what the problem and feedback messages carry. Report
 * is a process-wide instance, so the test clears it first and checks that clear resets it at the
 * end.
 */
package com.quatadex.android.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quatadex.android.instrumentations.ScreenshotDoneCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	private static Report.ReportItem item(String screenshot, String overlay) {
		Report.ReportItem item = new Report.ReportItem();
		item.screenshotPath = screenshot;
		item.overlayPath = overlay;
		return item;
	}

	@Test
	public void draftRules() throws Exception {
		Report report = Report.getInstance();
		report.clear();
		report.add(item("/a.png", "/a.overlay"));
		report.add(item("/b.png", null));
		// Remove matches on the screenshot path alone: the overlay path differs here and the item
		// is still removed, while an unknown path gives false.
		assertTrue(report.remove(item("/a.png", "/other")));
		assertFalse(report.remove(item("/c.png", null)));
		report.description = "broken";
		report.contact = "me";

		List<String> heard = new ArrayList<>();
		ScreenshotDoneCallback callback = heard::add;
		report.register(callback);
		// Registering the same callback twice must not make it hear a broadcast twice.
		report.register(callback);
		report.broadcast("/b.png");
		// Only paths of items still in the report reach the callbacks, so the broadcast for the
		// path never added is not heard.
		report.broadcast("/c.png");
		assertEquals(List.of("/b.png"), heard);

		IssueMessage problem = report.getIssueMessageForProblem();
		// After the removal only the item without an overlay is left, so the single attachment has
		// a null overlay.
		assertEquals(1, problem.getAttachments().size());
		assertEquals(null, problem.getAttachments().get(0).getOverlay());
		JSONObject json = problem.toJson();
		assertEquals("PROBLEM", json.getString("type"));
		assertEquals("broken", json.getString("message"));
		assertEquals("me", json.getString("contact"));

		report.rating = 3;
		// Without the screenshot flag the feedback has no attachments; the flag set adds the one
		// remaining item. Feedback JSON carries the rating but never the contact.
		IssueMessage feedback = report.getIssueMessageForFeedback(false);
		assertEquals(0, feedback.getAttachments().size());
		assertEquals(3, feedback.toJson().getInt("rating"));
		assertFalse(feedback.toJson().has("contact"));
		assertEquals(1, report.getIssueMessageForFeedback(true).getAttachments().size());

		report.clear();
		assertEquals(0, report.reportItems.size());
		// Clear leaves the description as an empty string, not null.
		assertEquals("", report.description);
	}
}
