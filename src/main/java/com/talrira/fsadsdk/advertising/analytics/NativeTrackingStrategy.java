package com.talrira.fsadsdk.advertising.analytics;

/**
 * Every hit goes to the analytics client at once; the client dispatches on
 * its own schedule.
 */
public class NativeTrackingStrategy implements ITrackingStrategy {
	@Override
	public boolean shouldSend(int pendingHits) {
		return true;
	}
}
