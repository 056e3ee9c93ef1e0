/*
 * Pairs a screenshot file with an overlay file that may be absent. Storage builds these pairs when
 * it saves or lists an issue. Merging scales the overlay over the whole screenshot and writes the
 * result into the screenshot file itself.
 */
package com.quatadex.android.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.quatadex.android.log.LibLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A screenshot and the layer drawn over it in the editor (the overlay, which may not exist).
 */
public class Attachment {

	private static final String TAG = Attachment.class.getSimpleName();

	private final File screenshot;
	private final File overlay;
	/**
	 * Set only after a successful write, so a failed merge leaves it as it was.
	 */
	private boolean hasOverlay;

	public Attachment(File screenshot, File overlay) {
		this.screenshot = screenshot;
		this.overlay = overlay;
	}

	public File getScreenshot() {
		return screenshot;
	}

	public File getOverlay() {
		return overlay;
	}

	/**
	 * Draws the overlay over the screenshot, saves the screenshot and deletes the overlay. Returns
	 * whether this attachment had an overlay, also when it was merged by an earlier call.
	 */
	public synchronized boolean mergeOverlay() {
		if (overlay == null || !overlay.exists()) return hasOverlay;
		// decodeFile returns an immutable bitmap; the mutable copy is what the Canvas can draw on.
		Bitmap merged = BitmapFactory.decodeFile(screenshot.getPath()).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap layer = BitmapFactory.decodeFile(overlay.getPath());
		// A null source rect and the screenshot's full bounds stretch the overlay to fit, e.g. a
		// 540x960 overlay over a 1080x1920 screenshot is scaled by two.
		new Canvas(merged).drawBitmap(layer, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);
		try (FileOutputStream out = new FileOutputStream(screenshot)) {
			merged.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LibLog.e(TAG, "Unable to merge " + overlay + ": " + e);
			return hasOverlay;
		}
		overlay.delete();
		hasOverlay = true;
		return true;
	}

	public void delete() {
		screenshot.delete();
		if (overlay != null) overlay.delete();
	}
}
