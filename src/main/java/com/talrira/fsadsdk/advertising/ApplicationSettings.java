/*
 * Static accessors over one private SharedPreferences file that holds every setting as a string;
 * integers are parsed when read.
 */
package com.talrira.fsadsdk.advertising;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings the SDK's service sends with the startup answer, kept in their
 * own preferences file.
 */
public class ApplicationSettings {
	static final String PREFS_NAME = "ADMANAGER_APPLICATION_SETTINGS";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getValueString(Context context, String name, String defaultValue) {
		return prefs(context).getString(name, defaultValue);
	}

	public static int getValueInt(Context context, String name, int defaultValue) {
		try {
			// A missing name yields null, whose trim throws, and non-numeric text fails parseInt;
			// both cases return defaultValue. For example, " 12 " gives 12 and "abc" gives the
			// default.
			return Integer.parseInt(getValueString(context, name, null).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static void setValue(Context context, String name, String value) {
		// commit writes synchronously, so the value is stored before this method returns.
		prefs(context).edit().putString(name, value).commit();
	}

	public static void clearSettings(Context context) {
		prefs(context).edit().clear().commit();
	}
}
