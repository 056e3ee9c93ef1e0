/*
 * Keeps at most one report notification for the whole process in a static field and replaces it
 * under a class lock.
 */
package com.quatadex.android.notification;

import android.content.Context;

public class Notifier {

	private static ReportNotification reportNotification;

	private final Context mContext;

	public Notifier(Context context) {
		mContext = context;
	}

	/**
	 * Shows the report notification, hiding the one shown before.
	 */
	public void setReportNotification() {
		synchronized (Notifier.class) {
			if (reportNotification != null) {
				reportNotification.hide();
			}
			reportNotification = new ReportNotification(mContext);
			reportNotification.show();
		}
	}
}
