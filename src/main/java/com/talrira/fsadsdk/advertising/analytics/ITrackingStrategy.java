package com.talrira.fsadsdk.advertising.analytics;

/**
 * Decides when tracked hits are sent to the analytics client.
 */
public interface ITrackingStrategy {
	/** @return true to send the held hits now, false to keep holding them */
	boolean shouldSend(int pendingHits);
}
