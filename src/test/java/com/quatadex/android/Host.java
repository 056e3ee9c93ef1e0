/*
 * Test helper that stands in for a host app under Robolectric. reset clears the SDK's static
 * singletons by reflection, so each test begins with the SDK not started. appActivity,
 * configuration and addAccelerometer build the app side, while shake, pickAndOpenEditor and
 * drawStroke drive the report flow. await and idle run the main looper so posted work completes
 * before assertions.
 */
package com.quatadex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatadex.android.auth.AuthStorage;
import com.quatadex.android.config.Configuration;
import com.quatadex.android.logic.QaClient;
import com.quatadex.android.messages.Report;
import com.quatadex.android.notification.Notifier;
import com.quatadex.android.ui.ScreenshotEditorActivity;
import com.quatadex.android.util.ShakeDetector;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays the host's part in tests: resets the SDK's process-wide state (Robolectric keeps statics
 * between tests), starts it from an Activity, shakes, picks dialog items, draws and sends.
 */
public final class Host {

	public static void reset() throws Exception {
		// Each row gives a class, a static field name and the value that field holds before the
		// SDK starts. getDeclaredField with setAccessible reaches private fields, and a renamed
		// field fails here with NoSuchFieldException.
		for (Object[] field : new Object[][] {{QuataDex.class, "started", false}, {QaClient.class, "instance", null},
				{ShakeDetector.class, "instance", null}, {Notifier.class, "reportNotification", null},
				{AuthStorage.class, "instance", null}}) {
			Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
			f.setAccessible(true);
			f.set(null, field[2]);
		}
		MyApplication.mConfiguration = null;
		MyApplication.mClient = null;
		// Report is emptied through getInstance rather than by resetting a field.
		Report.getInstance().clear();
	}

	/** An Activity showing a text, as an app's would be, with an accelerometer on the device. */
	public static ActivityController<Activity> appActivity() {
		// setup runs the Activity through create, start and resume, so it counts as shown.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		TextView text = new TextView(controller.get());
		text.setText("Hello from the app");
		controller.get().setContentView(text);
		addAccelerometer(controller.get());
		idle();
		return controller;
	}

	public static void addAccelerometer(Context context) {
		// Adds the accelerometer that ShakeDetector.enable looks up with getDefaultSensor.
		sensors(context).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	public static Configuration configuration(Context context, String serverURL) {
		Configuration configuration = new Configuration.Builder(context).withAPIKey("test-key").build();
		// serverURL is set after build, replacing whatever the builder chose.
		configuration.serverURL = serverURL;
		return configuration;
	}

	public static boolean shakeOn(Context context) {
		return sensors(context).hasListener(ShakeDetector.getInstance(context));
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms with the looper idled in between, so work posted from other threads
		// gets run. After ten seconds it falls through to a last idle and a failing assertion.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void shake(Context context) {
		Sensor accelerometer = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensors(context).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {30f, 20f, 9.8f}).setTimestamp(SystemClock.uptimeNanos()).build());
		idle();
	}

	/** Picks an item of the report dialog and opens the editor that the screenshot callback starts. */
	public static ScreenshotEditorActivity pickAndOpenEditor(Activity activity, int item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		idle();
		// Robolectric records started Activities without launching them, so the editor is built by
		// hand from the recorded Intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(ScreenshotEditorActivity.class, intent).setup().get();
	}

	/** Draws one stroke across the editor's drawing layer. */
	public static void drawStroke(ScreenshotEditorActivity editor) {
		// Child 1 of the canvas group is taken as the layer that receives touches.
		View layer = ((ViewGroup) editor.findViewById(R.id.quatadex_canvas)).getChildAt(1);
		long t = SystemClock.uptimeMillis();
		int[][] points = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 60, 40}, {MotionEvent.ACTION_UP, 90, 80}};
		for (int[] p : points) {
			// Down time and event time are equal, and each event is recycled after dispatch, as
			// MotionEvent.obtain expects.
			MotionEvent event = MotionEvent.obtain(t, t, p[0], p[1], p[2], 0);
			layer.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static org.robolectric.shadows.ShadowSensorManager sensors(Context context) {
		return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
	}

	public static void waitForFile(File file) throws InterruptedException {
		await(file::exists);
	}
}
