/* Stand-in for the ad network's banner listener. */
package com.sec.android.ad;

public interface AdNotificationListener {
	void onAdReceived(AdHubView view);

	void onAdFailed(AdHubView view, Exception e);
}
