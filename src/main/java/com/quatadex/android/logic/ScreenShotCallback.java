/*
 * Receives the absolute path of a saved screenshot; ScreenshotHelper calls it after the file is
 * written.
 */
package com.quatadex.android.logic;

public interface ScreenShotCallback {
	void screenShotTaken(String path);
}
