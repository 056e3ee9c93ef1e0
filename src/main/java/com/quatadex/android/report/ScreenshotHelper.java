/*
 * Renders the current Activity's decor view to a bitmap, writes it as a PNG temp file in the cache
 * dir, and passes the absolute path to the callback. Subclasses replace only capture. The context
 * must be an Activity, or the cast fails.
 */
package com.quatadex.android.report;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.quatadex.android.log.LibLog;
import com.quatadex.android.logic.ScreenShotCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures the Activity's window as a PNG in the cache dir and hands its path on.
 */
public class ScreenshotHelper {

	private static final String TAG = ScreenshotHelper.class.getSimpleName();

	protected final Context mContext;

	public ScreenshotHelper(Context context) {
		mContext = context;
	}

	public void takeScreenshot(ScreenShotCallback callback) {
		Bitmap bitmap = capture(((Activity) mContext).getWindow().getDecorView());
		try {
			// createTempFile adds a unique part to the prefix, so each capture gets a new file.
			File file = File.createTempFile("screenshot", ".png", mContext.getCacheDir());
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// The callback runs only after the stream is closed, so the file is complete when it
			// is read; after an IOException it is never called.
			callback.screenShotTaken(file.getAbsolutePath());
		} catch (IOException e) {
			LibLog.e(TAG, "Unable to save the screenshot: " + e);
		}
	}

	/**
	 * Copies the view's drawing cache.
	 */
	protected Bitmap capture(View view) {
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}
}
