/*
 * The contract for notifications that are also broadcast receivers: they can be shown and hidden,
 * and they follow the app's foreground and background changes.
 */
package com.quatadex.android.notification;

import android.content.BroadcastReceiver;

/**
 * A notification that receives its own broadcast and follows the app between foreground and
 * background.
 */
public abstract class BaseNotification extends BroadcastReceiver {

	public abstract void show();

	public abstract void hide();

	public abstract void wentToForeground();

	public abstract void wentToBackground();
}
