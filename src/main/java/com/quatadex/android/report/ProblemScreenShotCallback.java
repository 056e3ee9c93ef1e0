/*
 * Receives the path of a screenshot that was taken and opens ScreenshotEditorActivity on it,
 * passing null and true as the other arguments.
 */
package com.quatadex.android.report;

import android.content.Context;

import com.quatadex.android.logic.ScreenShotCallback;
import com.quatadex.android.ui.ScreenshotEditorActivity;

public class ProblemScreenShotCallback implements ScreenShotCallback {

	private Context mContext;
	
	public ProblemScreenShotCallback(Context context) {
		mContext = context;
	}
	
	@Override
	public void screenShotTaken(String path) {
		ScreenshotEditorActivity.startActivity(mContext, path, null, true);
	}

}
