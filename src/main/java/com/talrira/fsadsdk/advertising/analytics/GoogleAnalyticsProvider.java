/*
 * Each tracked event becomes a hit map of type, value and the current category, appended to
 * pendingHits. After each append the strategy is asked with the pending count; on true, every held
 * hit goes to the Tracker in order and the list is emptied. stopTracking adds a session end hit
 * and then sends everything held, whatever the strategy says.
 */
package com.talrira.fsadsdk.advertising.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tracks through the analytics client; hits wait until the strategy lets
 * them go, and at the latest until the session stops.
 */
public class GoogleAnalyticsProvider implements IAnalyticsProvider {
	private final Tracker tracker;
	private final ITrackingStrategy strategy;
	private final List<Map<String, String>> pendingHits = new ArrayList<Map<String, String>>();
	/**
	 * Empty until setMainEventId is called. It is copied into each hit when that hit is tracked,
	 * so a later change does not alter hits already held.
	 */
	private String category = "";

	GoogleAnalyticsProvider(Context context, String trackingId, ITrackingStrategy strategy) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(trackingId);
		this.strategy = strategy;
	}

	@Override
	public void startTracking() {
		track("session", "start");
	}

	@Override
	public void stopTracking() {
		track("session", "end");
		send();
	}

	@Override
	public void trackPageView(String page) {
		track("pageview", page);
	}

	@Override
	public void setMainEventId(String category) {
		this.category = category;
	}

	private void track(String type, String value) {
		// A LinkedHashMap keeps the keys in insertion order: type, value, category.
		Map<String, String> hit = new LinkedHashMap<String, String>();
		hit.put("type", type);
		hit.put("value", value);
		hit.put("category", category);
		pendingHits.add(hit);
		if (strategy.shouldSend(pendingHits.size())) {
			send();
		}
	}

	private void send() {
		for (Map<String, String> hit : pendingHits) {
			tracker.send(hit);
		}
		pendingHits.clear();
	}
}
