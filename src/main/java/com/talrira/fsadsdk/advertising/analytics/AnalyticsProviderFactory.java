package com.talrira.fsadsdk.advertising.analytics;

import android.app.Activity;

public class AnalyticsProviderFactory {
	public static final int GOOGLE_ANALYTICS = 1;

	/** @return the tracker of the given type, or null for an unknown type */
	public static IAnalyticsProvider create(int type, Activity activity, String id, ITrackingStrategy strategy) {
		if (type == GOOGLE_ANALYTICS) {
			return new GoogleAnalyticsProvider(activity, id, strategy);
		}
		return null;
	}
}
