/*
 * Writes debug messages under AdManager.TAG only while logEnabled is true; String.valueOf turns a
 * null message into "null".
 */
package com.talrira.fsadsdk.advertising.utils;

import android.util.Log;

import com.talrira.fsadsdk.advertising.AdManager;

public class AdUtils {
	public static boolean logEnabled = false;

	public static void log(String message) {
		if (logEnabled) {
			Log.d(AdManager.TAG, String.valueOf(message));
		}
	}
}
