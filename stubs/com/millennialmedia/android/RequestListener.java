/* Stand-in for the ad network's request listener. */
package com.millennialmedia.android;

public interface RequestListener {
	void requestCompleted(MMAd ad);

	void requestFailed(MMAd ad, MMException exception);

	void onSingleTap(MMAd ad);

	void MMAdOverlayLaunched(MMAd ad);

	void MMAdOverlayClosed(MMAd ad);

	void MMAdRequestIsCaching(MMAd ad);
}
