package com.talrira.fsadsdk.advertising.analytics;

public interface IAnalyticsProvider {
	void startTracking();

	/** Ends the session; hits still held back are sent now. */
	void stopTracking();

	void trackPageView(String page);

	/** The category of the hits that follow. */
	void setMainEventId(String category);
}
