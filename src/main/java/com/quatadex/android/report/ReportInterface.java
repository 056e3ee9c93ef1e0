/*
 * The two kinds of report a user can start: a problem or a feedback.
 */
package com.quatadex.android.report;

public interface ReportInterface {
	void reportBug();

	void reportFeedback();
}
