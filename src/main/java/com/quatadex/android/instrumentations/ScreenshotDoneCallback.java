/*
 * A callback that receives the path of a finished screenshot through refresh.
 */
package com.quatadex.android.instrumentations;

public interface ScreenshotDoneCallback {
	void refresh(String path);
}
