/* Stand-in for the ad network's SDK entry point. */
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
	public enum LOG_LEVEL {
		NONE, DEBUG
	}

	public static void initialize(Activity activity, String appId) {
	}

	public static void setLogLevel(LOG_LEVEL level) {
	}
}
