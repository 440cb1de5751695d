/*
 * Checks the analytics hits that the manager writes under the log tag Analytics, as read back by
 * analyticsLog. On manage it expects a session start and a startup pageview with an empty
 * category. After setAnalyticsCategoryId, an adreceived pageview carries the new category. With a
 * strategy that never sends, the log stays empty until onPause, which then holds the start, the
 * adreceived hit and a closing session end.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;

import org.junit.Test;

public class AnalyticsTest extends HostAppTestBase {

	@Test
	public void sessionStartupAndReceivedAdsAreTrackedInTheCategory() {
		newManager().withAnalyticsProvider(1, "UA-TEST-1").withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"));
		manager.manage();
		assertTrue(analyticsLog().startsWith("UA-TEST-1 {type=session, value=start, category=}\n"
				+ "UA-TEST-1 {type=pageview, value=appStartup/0/"));
		manager.setAnalyticsCategoryId("game");
		manager.start();
		manager.showAds();
		nextBanner(null);
		assertTrue(analyticsLog().contains("UA-TEST-1 {type=pageview, value=adreceived/mopub, category=game}"));
	}

	@Test
	public void heldHitsReachTheClientOnPause() {
		// shouldSend returns false for every pending count, so every hit is held and the log stays
		// empty until onPause.
		newManager().withAnalyticsProvider(1, "UA-TEST-1", new ITrackingStrategy() {
			public boolean shouldSend(int pendingHits) {
				return false;
			}
		}).withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"));
		manager.manage();
		manager.start();
		manager.showAds();
		nextBanner(null);
		assertEquals("", analyticsLog());
		manager.onPause();
		assertTrue(analyticsLog().contains("value=start"));
		assertTrue(analyticsLog().contains("value=adreceived/mopub"));
		assertTrue(analyticsLog().endsWith("value=end, category=}\n"));
	}

}
