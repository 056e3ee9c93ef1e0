/*
 * Reads device facts for feedback requests straight from Android services, the system memory file
 * and the file system, with no state shared between helpers. Missing data shows as null, 0 or the
 * telephony unknown type rather than an exception. Sizes are whole megabytes, rounded down by
 * integer division. Some results are strings and some are numbers, so callers take each in its own
 * type.
 */
package com.quatadex.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts sent with each feedback request, read from the device. Sizes are in MB.
 */
public class TUtils {

	/**
	 * Dividing a byte count by this rounds down: 1,572,864 bytes give 1 MB.
	 */
	private static final long MB = 1024 * 1024;

	/**
	 * MemTotal of /proc/meminfo in MB, as a number string; null when unreadable.
	 */
	public static String getTotalMemory() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (line.startsWith("MemTotal:")) {
					// Every non-digit is dropped, so "MemTotal:  3951388 kB" gives 3951388 kB and
					// then 3858 MB.
					long kb = Long.parseLong(line.replaceAll("[^0-9]", ""));
					return String.valueOf(kb / 1024);
				}
			}
		} catch (IOException | NumberFormatException e) {
			// unreadable: left out
		}
		return null;
	}

	public static long getAvailMemory(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// availMem is in bytes, unlike the kB of /proc/meminfo, so it is divided by MB rather than
		// by 1024.
		return info.availMem / MB;
	}

	public static String getDiskTotalSpace() {
		// This measures the internal data partition, not external storage.
		return String.valueOf(Environment.getDataDirectory().getTotalSpace() / MB);
	}

	public static String getDiskFreeSpace() {
		return String.valueOf(Environment.getDataDirectory().getFreeSpace() / MB);
	}

	/**
	 * Null when no external storage is mounted.
	 */
	public static String getSdCardTotalSpace() {
		File sd = mountedSdCard();
		return sd == null ? null : String.valueOf(sd.getTotalSpace() / MB);
	}

	public static String getSdCardFreeSpace() {
		File sd = mountedSdCard();
		return sd == null ? null : String.valueOf(sd.getFreeSpace() / MB);
	}

	private static File mountedSdCard() {
		// Only the MEDIA_MOUNTED state counts, so read-only or removed storage gives null.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : null;
	}

	/**
	 * 0 with no connection, 1 on Wi-Fi, 2 on a mobile network, 3 on any other.
	 */
	public static int getNetworkMainType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A known but unconnected network counts as no connection.
		if (info == null || !info.isConnected()) return 0;
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_MOBILE:
				return 2;
			// Connection types other than Wi-Fi and mobile, such as Ethernet, fall here.
			default:
				return 3;
		}
	}

	public static String getNetWorkOperatorCode(Context context) {
		return telephony(context).getNetworkOperator();
	}

	/**
	 * A TelephonyManager.NETWORK_TYPE_ value; unknown when the app may not read the phone state.
	 */
	public static int getNetWorkType(Context context) {
		try {
			return telephony(context).getNetworkType();
		} catch (SecurityException e) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static int getLastBattery(Context context) {
		// BATTERY_PROPERTY_CAPACITY is the charge as a percentage from 0 to 100.
		return battery(context).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	public static boolean isCharging(Context context) {
		return battery(context).isCharging();
	}

	private static BatteryManager battery(Context context) {
		return (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
	}

	/**
	 * Rooted when an su binary is on the PATH or in the system folders.
	 */
	public static boolean isRooted() {
		String path = System.getenv("PATH");
		// The system folders are always checked after the PATH entries. For PATH
		// "/sbin:/vendor/bin" the checks are /sbin, /vendor/bin, /system/bin, /system/xbin and
		// /sbin again.
		String folders = (path == null ? "" : path + ":") + "/system/bin:/system/xbin:/sbin";
		for (String folder : folders.split(":")) {
			if (new File(folder, "su").exists()) return true;
		}
		return false;
	}

	/**
	 * The screen's Configuration orientation.
	 */
	public static int getShakeOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * The newest last known location of the enabled providers; null when none or not permitted.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Fixes are compared by time only, so an older fix from a precise provider loses
				// to a newer one from a coarse provider.
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return newest;
	}
}
