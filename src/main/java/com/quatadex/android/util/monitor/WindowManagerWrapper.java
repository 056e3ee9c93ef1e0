/*
 * Holds the system WindowManager, looked up once from the given context, in a package-visible
 * field.
 */
package com.quatadex.android.util.monitor;

import android.content.Context;
import android.view.WindowManager;

public class WindowManagerWrapper {

	final WindowManager windowManager;

	public WindowManagerWrapper(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
