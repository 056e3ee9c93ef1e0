/*
 * Sends a captured screenshot to the editor as feedback: with no overlay path, the drawing is
 * saved beside the screenshot, and false shows the rating and attach options instead of the
 * contact field.
 */
package com.quatadex.android.report;

import android.content.Context;

import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.ui.ScreenshotEditorActivity;

public class FeedbackScreenShotCallback implements ScreenShotCallback {

	private Context mContext;

	public FeedbackScreenShotCallback(Context context) {
		mContext = context;
	}

	/**
	 * Opens the screenshot editor in feedback mode on the captured file.
	 */
	@Override
	public void screenShotTaken(String path) {
		ScreenshotEditorActivity.startActivity(mContext, path, null, false);
	}
}
