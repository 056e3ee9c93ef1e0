/*
 * Captures by drawing the view onto its own ARGB_8888 bitmap instead of using the drawing cache;
 * the view must already be laid out, since its width and height size the bitmap.
 */
package com.quatadex.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenshotHelperApi8 extends ScreenshotHelper {

	public ScreenshotHelperApi8(Context context) {
		super(context);
	}

	/**
	 * Draws the view into a new Bitmap of its size.
	 */
	@Override
	protected Bitmap capture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
