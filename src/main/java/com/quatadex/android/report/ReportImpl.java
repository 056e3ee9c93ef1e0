/*
 * Starts a bug or feedback report by taking a screenshot, and the callback it passes,
 * ProblemScreenShotCallback or FeedbackScreenShotCallback, decides what happens with the image.
 * Both entry points run only when the client has an active session that canLog; otherwise they log
 * a warning and do nothing.
 */
package com.quatadex.android.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quatadex.android.MyApplication;

public class ReportImpl implements ReportInterface {

	private Context mContext;

	public ReportImpl(Context context) {
		mContext = context;
	}

	@Override
	public void reportBug() {
		if (MyApplication.mClient.getActiveSession() != null && MyApplication.mClient.getActiveSession().canLog()) {
			getHelper().takeScreenshot(new ProblemScreenShotCallback(mContext));
		} else {
			Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
		}
	}

	@Override
	public void reportFeedback() {
		if (MyApplication.mClient.getActiveSession() != null && MyApplication.mClient.getActiveSession().canLog()) {
			getHelper().takeScreenshot(new FeedbackScreenShotCallback(mContext));
		} else {
			Log.w("QuataDex", "reportProblem used in silent mode and was ignored");
		}

	}
	
	/**
	 * SDK_INT above GINGERBREAD_MR1 (API level 10), so API 11 and up, gets ScreenshotHelperApi8,
	 * and older devices get ScreenshotHelper; each call builds a new helper.
	 */
	ScreenshotHelper getHelper() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			return new ScreenshotHelperApi8(mContext);
		} else {
			return new ScreenshotHelper(mContext);
		}
	}

}
