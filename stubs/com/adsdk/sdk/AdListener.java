/* Stand-in for the ad network's banner listener. */
package com.adsdk.sdk;

public interface AdListener {
	void adLoadSucceeded(Ad ad);

	void noAdFound();

	void adClicked();

	void adShown(Ad ad, boolean succeeded);

	void adClosed(Ad ad, boolean completed);
}
