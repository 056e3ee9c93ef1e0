/*
 * One process-wide listener, made by getInstance with the first context it receives, turns
 * accelerometer readings into a report dialog. enable and disable attach it to and detach it from
 * the sensor manager. lastShake spaces out the dialogs.
 */
package com.quatadex.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.quatadex.android.dialog.ReportDialogWrapper;

/**
 * Opens the report dialog when the device is shaken, while enabled.
 */
public class ShakeDetector implements SensorEventListener {

	/** Acceleration, in units of gravity, above which a reading counts as a shake. */
	private static final float SHAKE_THRESHOLD = 2.5f;
	/** One shake gives many readings above the threshold: they open one dialog. */
	private static final long SHAKE_GAP_MS = 1000;

	private static ShakeDetector instance;

	private final Context mContext;
	private final SensorManager sensorManager;
	/**
	 * Starting one gap in the past lets the first shake pass even while uptime is still near zero.
	 */
	private long lastShake = -SHAKE_GAP_MS;

	private ShakeDetector(Context context) {
		mContext = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public static synchronized ShakeDetector getInstance(Context context) {
		if (instance == null) {
			instance = new ShakeDetector(context);
		}
		return instance;
	}

	public void enable() {
		// Unregistering first means repeated enable calls still leave exactly one registration.
		sensorManager.unregisterListener(this);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	public void disable() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The magnitude is divided by gravity, so a device at rest reads about 1. Readings of 30,
		// 20 and 9.8 give about 3.8, which counts as a shake.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (force > SHAKE_THRESHOLD && now - lastShake >= SHAKE_GAP_MS) {
			lastShake = now;
			new ReportDialogWrapper(mContext).show();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
