/*
 * detectCapabilities fills one static map with screen size, density, device type and build
 * details. getDeviceCapabilitiesAsMap returns copies of that map, so it holds nothing until
 * detectCapabilities has run.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * What the startup request tells the service about the device.
 */
public class DeviceCapabilities {
	/**
	 * Shared by all callers; a later detectCapabilities call overwrites the same keys.
	 */
	private static final Map<String, String> capabilities = new HashMap<String, String>();

	public static void detectCapabilities(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		capabilities.put("screen_width", String.valueOf(metrics.widthPixels));
		capabilities.put("screen_height", String.valueOf(metrics.heightPixels));
		capabilities.put("density", String.valueOf(metrics.density));
		capabilities.put("device_type", getDeviceType(activity));
		capabilities.put("os_version", Build.VERSION.RELEASE);
		capabilities.put("manufacturer", Build.MANUFACTURER);
		capabilities.put("model", Build.MODEL);
	}

	/** A fresh copy each call: the caller may empty it. */
	public static Map<String, String> getDeviceCapabilitiesAsMap() {
		return new HashMap<String, String>(capabilities);
	}

	public static String getDeviceType(Context context) {
		// Compares the smallest screen width in dp against 600. For example, 600 or 720 gives
		// "tablet", while 360 gives "phone".
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "phone";
	}
}
