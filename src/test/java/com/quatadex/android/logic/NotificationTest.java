/*
 * Robolectric tests of the report notification: a failed identify call shows it, a tap on it opens
 * the report dialog, and it is taken down together with its broadcast receiver while the app is
 * stopped. setUp resets Host, builds an activity and starts a session against an address that this
 * test serves nothing on. It then waits until shake detection is on, so each test begins with a
 * live session.
 */
package com.quatadex.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quatadex.android.Host;
import com.quatadex.android.QuataDex;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.notification.ReportNotification;
import com.quatadex.android.protocol.ApiInterface;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private ActivityController<Activity> controller;
	private Activity activity;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		controller = Host.appActivity();
		activity = controller.get();
		// The shadow of the notification manager lets the tests count posted notifications and
		// fetch one by its id.
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		QuataDex.startNewSession(activity, Host.configuration(activity, "http://127.0.0.1:9"));
		Host.await(() -> Host.shakeOn(activity));
	}

	/**
	 * The notification's receiver is expected to filter on both the problem action and the package
	 * name as category, so the probe intent carries both.
	 */
	private boolean receiverRegistered() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
				new Intent(ReportNotification.PROBLEM_ACTION).addCategory(activity.getPackageName()));
	}

	@Test
	public void failedIdentifyToastsTheServerAndSetsTheNotification() {
		// Failure handling goes through a handler on the main looper, so nothing shows until
		// Host.idle runs the posted work.
		new QaIdentifyHandler(activity, new Notifier(activity), new Handler(Looper.getMainLooper()))
				.dispatchIdentifyFailed(new ApiInterface.ApiException(new IOException("down")));
		Host.idle();
		// The toast must name the configured server address, which shows the user which server
		// could not be reached.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("http://127.0.0.1:9"));
		assertEquals(1, notifications.size());
		// A failed identify leaves shake detection on.
		assertTrue(Host.shakeOn(activity));
	}

	@Test
	public void tapOnTheNotificationOpensTheDialog() throws Exception {
		new ReportNotification(activity).show();
		// Sending the content intent does what a tap on the notification would do; idling then
		// lets the dialog appear.
		notifications.getNotification(ReportNotification.ID).contentIntent.send();
		Host.idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void notificationFollowsTheAppAndHides() {
		ReportNotification notification = new ReportNotification(activity);
		notification.show();
		// Moving the activity to the background must remove the notification and unregister its
		// receiver, and restart must bring both back.
		controller.pause().stop();
		assertEquals(0, notifications.size());
		assertFalse(receiverRegistered());
		controller.restart();
		assertEquals(1, notifications.size());
		assertTrue(receiverRegistered());

		notification.hide();
		// A second hide must be harmless: the counts afterwards are the same as after one hide.
		notification.hide();
		assertEquals(0, notifications.size());
		assertFalse(receiverRegistered());
		// Hiding the notification also turns shake detection off.
		assertFalse(Host.shakeOn(activity));
	}
}
