/*
 * Keeps the started Activities in a set, calling wentToForeground when the set goes from empty to
 * one and wentToBackground when it goes back to empty. Lifecycle callbacks stay registered with
 * the Application only while at least one notification is registered, so register and unregister
 * decide when counting happens. The callbacks loop over a copy of the list, which lets a
 * notification register or unregister from inside its own callback.
 */
package com.quatadex.android.util.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.quatadex.android.notification.BaseNotification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells registered notifications when the app goes to the background (its last started Activity
 * stops) and comes back (one starts again).
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

	private final Application application;
	private final WindowManagerWrapper windowManagerWrapper;
	private final List<BaseNotification> notifications = new ArrayList<BaseNotification>();
	/**
	 * A set rather than a counter, so a start or stop reported twice for the same Activity changes
	 * nothing.
	 */
	private final Set<Activity> startedActivities = new HashSet<Activity>();

	/**
	 * A context that is an Activity counts as started: the monitor is made while it is shown.
	 */
	public ActivityLifecycleMonitor(Context context, WindowManagerWrapper windowManagerWrapper) {
		application = (Application) context.getApplicationContext();
		this.windowManagerWrapper = windowManagerWrapper;
		if (context instanceof Activity) {
			startedActivities.add((Activity) context);
		}
	}

	public void register(BaseNotification notification) {
		// Checked before adding, so the callbacks are registered once, when the first notification
		// arrives.
		if (notifications.isEmpty()) {
			application.registerActivityLifecycleCallbacks(this);
		}
		if (!notifications.contains(notification)) {
			notifications.add(notification);
		}
	}

	public void unregister(BaseNotification notification) {
		notifications.remove(notification);
		if (notifications.isEmpty()) {
			application.unregisterActivityLifecycleCallbacks(this);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// add returns false for an Activity already counted, so only a real change can fire. The
		// Activity passed to the constructor starting again fires nothing.
		if (startedActivities.add(activity) && startedActivities.size() == 1) {
			for (BaseNotification notification : new ArrayList<BaseNotification>(notifications)) {
				notification.wentToForeground();
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
			for (BaseNotification notification : new ArrayList<BaseNotification>(notifications)) {
				notification.wentToBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
