/*
 * Shows a status-bar notification that opens the report dialog when tapped, and ties it to shake
 * detection and to whether the app is in the foreground. A tap fires a broadcast PendingIntent
 * with PROBLEM_ACTION and the package name as category. attachNotification registers this object
 * as the receiver for that same action and category, so that broadcast reaches onReceive. show
 * attaches the notification, enables shake detection and registers with the lifecycle monitor,
 * which then calls wentToForeground and wentToBackground to attach or detach it; hide undoes all
 * three.
 */
package com.quatadex.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatadex.android.MyApplication;
import com.quatadex.android.R;
import com.quatadex.android.dialog.ReportDialogWrapper;
import com.quatadex.android.util.ShakeDetector;
import com.quatadex.android.util.SystemMy;
import com.quatadex.android.util.monitor.ActivityLifecycleMonitor;
import com.quatadex.android.util.monitor.WindowManagerWrapper;

public class ReportNotification extends BaseNotification {

	private final static String TAG = ReportNotification.class.getSimpleName();
	public static final String PROBLEM_ACTION = TAG + "/REPORT";
	/**
	 * Fixed notification id, used by both notify and cancel, so cancel removes the notification
	 * posted here.
	 */
	public static final int ID = 411567;

	private Context mContext;
	NotificationManager notificationManager;
	ReportDialogWrapper reportDialogWrapper;
	ActivityLifecycleMonitor mActivityLifecycleMonitor;

	public ReportNotification(Context context) {
		mContext = context;
		mActivityLifecycleMonitor = new ActivityLifecycleMonitor(mContext, new WindowManagerWrapper(mContext));
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Shake detection starts off and is turned on by show().
		ShakeDetector.getInstance(mContext).disable();
		reportDialogWrapper = new ReportDialogWrapper(mContext);
	}

	@Override
	public void show() {
		attachNotification();
		ShakeDetector.getInstance(mContext).enable();
		mActivityLifecycleMonitor.register(this);
	}
	@Override
	public void hide() {
		detachNotification();
		ShakeDetector.getInstance(mContext).disable();
		mActivityLifecycleMonitor.unregister(this);
	}

	Notification createNotification() {
		Notification notification = new Notification();
		notification.icon = SystemMy.getApplicationIconId(mContext);
		notification.contentIntent = getReportProblemAction();
		// When withUTest is set the plain report text is used, otherwise the text that also offers
		// feedback.
		String tickerText = mContext.getString(MyApplication.mConfiguration.withUTest ? R.string.quatadex_notification_text_report : R.string.quatadex_notification_text_report_with_feedback);
		notification.tickerText = tickerText;
		notification.setLatestEventInfo(mContext, MyApplication.appInfo.getFullName(),
				tickerText,
				notification.contentIntent);
		return notification;
	}
	private PendingIntent getReportProblemAction() {
		Intent intent = new Intent(PROBLEM_ACTION);
		intent.addCategory(mContext.getPackageName());
		return PendingIntent.getBroadcast(mContext, 0,
				intent, 0);
	}

	@Override
	public void onReceive(Context context, Intent action) {
		reportDialogWrapper.show();
	}

	void attachNotification() {
		IntentFilter filter = new IntentFilter(PROBLEM_ACTION);
		filter.addCategory(mContext.getPackageName());
		// Each attach registers the receiver again, so attach and detach are expected to
		// alternate, as show/hide and the foreground and background callbacks do.
		mContext.registerReceiver(this, filter);
		notificationManager.notify(ID, createNotification());
	}

	private void detachNotification() {
		notificationManager.cancel(ID);
		SystemMy.unregisterReceiverSafely(mContext, this);
	}

	@Override
	public void wentToForeground() {
		attachNotification();
	}
	@Override
	public void wentToBackground() {
		detachNotification();
	}

}
