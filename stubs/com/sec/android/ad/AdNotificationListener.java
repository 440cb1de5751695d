package com.sec.android.ad;

/** Stand-in for the ad network's banner listener. */
public interface AdNotificationListener {
	void onAdReceived(AdHubView view);

	void onAdFailed(AdHubView view, Exception e);
}
