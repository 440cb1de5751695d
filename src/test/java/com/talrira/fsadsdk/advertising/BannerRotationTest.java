/*
 * Drives banner ads through a manager in the host activity and checks the rotation order across
 * networks, the per-network limit, skipping of an empty id, layout alignment, and how pause,
 * resume, stop and a lost connection close or bring back the showing banner. Each test builds a
 * manager and calls manage, start and showAds in that order. It then waits on nextBanner for each
 * banner, advancing the looper clock between banners so the next rotation becomes due.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderMobFox;
import com.talrira.fsadsdk.advertising.providers.AdProviderSamsung;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.BannerView;

public class BannerRotationTest extends HostAppTestBase {

	@Test
	public void allSixNetworksShowInPriorityOrderEachUpToItsLimit() {
		// The expected order ignores the adding order: admob, in_mobi, millennial, mopub and
		// mobfox come first, as in the default priority string asserted in StartupRequestTest, and
		// samsung comes last. The 4711 matches the id that setUpHostApp gives the AdHubView in the
		// target.
		newManager().withAdProvider(new AdProviderSamsung("inventory", 0, 4711))
				.withAdProvider(new AdProviderMobFox("mobfox-publisher"))
				.withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"))
				.withAdProvider(new AdProviderMillenial("millennial-placement"))
				.withAdProvider(new AdProviderInMobi("inmobi-app"))
				.withAdProvider(new AdProviderAdmob("admob-unit"));
		manager.manage();
		manager.start();
		manager.showAds();

		List<String> seen = new ArrayList<String>();
		BannerView banner = null;
		// Sixteen banners cover five networks at three each (15) plus one samsung banner. The 60
		// seconds advanced after each banner lets the next one replace it.
		while (seen.size() < 16) {
			banner = nextBanner(banner);
			seen.add(banner.getNetwork());
			advance(60);
		}
		assertEquals("[admob, admob, admob, in_mobi, in_mobi, in_mobi, millennial, millennial, millennial, "
				+ "mopub, mopub, mopub, mobfox, mobfox, mobfox, samsung]", seen.toString());
		// One child after sixteen banners means the closed and refreshed banners must not pile up
		// in the target.
		assertEquals("closed and refreshed banners leave the ad target", 1, target.getChildCount());
	}

	@Test
	public void emptyIdIsSkippedAlignmentAndLimitApply() {
		// The admob id is empty, so admob is expected never to show. The alignment rules replace
		// the default placement.
		newManager().withAdProvider(new AdProviderAdmob(""))
				.withAdProvider(new AdProviderInMobi("inmobi-app"))
				.withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"))
				.withXAlignment(RelativeLayout.ALIGN_PARENT_LEFT)
				.withYAlignment(RelativeLayout.ALIGN_PARENT_TOP)
				.withProviderLimit(1);
		manager.manage();
		manager.start();
		manager.showAds();

		BannerView first = nextBanner(null);
		// getRules is indexed by the verb constant: TRUE means the rule is set and 0 means it is
		// not, so centering is expected to be off once left and top are given.
		int[] rules = ((RelativeLayout.LayoutParams) first.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
		advance(60);
		BannerView second = nextBanner(first);
		advance(60);
		BannerView third = nextBanner(second);
		// Under a limit of one, in_mobi still shows twice before mopub takes over, and admob never
		// appears.
		assertEquals("in_mobi in_mobi mopub", first.getNetwork() + " " + second.getNetwork() + " " + third.getNetwork());
		// The banner from the next network is expected to keep the same top alignment.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) third.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
	}

	@Test
	public void pauseHidesResumeShowsAndStopEnds() {
		newManager().withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"));
		manager.manage();
		manager.start();
		manager.onResume();
		// starts is read after the first onResume, so the later pause and resume can be shown to
		// add exactly one startup.
		int starts = manager.getStartUpCount();
		manager.showAds();
		nextBanner(null);

		manager.onPause();
		waitFor(() -> showing().isEmpty());
		manager.onResume();
		waitFor(() -> showing().size() == 1);
		assertEquals(starts + 1, manager.getStartUpCount());

		manager.stop();
		waitFor(() -> showing().isEmpty());
		assertEquals("no analytics id, no tracker", "", analyticsLog());
	}

	@Test
	public void lostConnectionClosesBannerAndShowAdsBringsItBack() {
		newManager().withAdProvider(new AdProviderMillenial("millennial-placement"));
		manager.manage();
		manager.start();
		manager.showAds();
		BannerView banner = nextBanner(null);

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the app see a
		// dropped connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> showing().isEmpty());
		// The host app state is read through a static getter, so it is shared by every AdManager.
		assertTrue(AdManager.getHostAppState() == AdManager.HostAppState.NETWORK_OFF);

		// The saved NetworkInfo is restored before showAds is called again, and a banner other
		// than the old one is awaited.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		manager.showAds();
		nextBanner(banner);

		// A second manager without an ad target runs manage on the same activity. The shared state
		// is expected to return to SHOW_ADS, and the existing banner is expected to stay the only
		// one shown.
		new AdManager(activity).withBaseServerAddress(service.getAddress()).manage();
		idle(300);
		assertTrue(AdManager.getHostAppState() == AdManager.HostAppState.SHOW_ADS);
		assertEquals(1, showing().size());
	}
}
