/*
 * Tests what the manager reports and keeps. Impression and click counts stay in
 * AdStatisticRecorder until a running service accepts them on resume. An install reward taken from
 * the startup settings stays pending until its package is installed. The advertising id comes from
 * the client or from stored settings.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;

import java.util.List;

import org.junit.Test;

import standin.AdService;

public class StatisticsRewardsTest extends HostAppTestBase {

	@Test
	public void countsReachTheServiceOnResumeOnceAndWaitWhileItIsDown() throws Exception {
		// Only used to stop the first service; later a new service is created, and its own address
		// is given to the manager.
		String live = service.getAddress();
		service.stop();
		newManager().withAdProvider(new AdProviderInMobi("inmobi-app"));
		manager.manage();
		manager.start();
		manager.showAds();
		nextBanner(null).performClick();
		manager.onResume();
		idle(500);
		// With the service down, the counts stay in the recorder after resume.
		assertEquals("impressions {in_mobi=1}, clicks {in_mobi=1}", AdStatisticRecorder.instance().toString());

		service = new AdService(APPS);
		// Pointing the same manager at the new service is enough for the next onResume to send the
		// counts.
		manager.withBaseServerAddress(service.getAddress());
		manager.onResume();
		waitFor(() -> !service.statistics.isEmpty());
		assertEquals("{" + PACKAGE + "={clicks/in_mobi=1, impressions/in_mobi=1}}", service.statistics.toString());
		// Counts are cleared only after the service has taken them, and a later resume with
		// nothing counted sends no second statistics request.
		waitFor(() -> AdStatisticRecorder.instance().toString().equals("impressions {}, clicks {}"));
		manager.onResume();
		idle(500);
		assertEquals(1, service.requests.stream().filter(r -> r.contains("api/statistics")).count());
	}

	@Test
	public void installRewardIsPendingUntilThePackageIsInstalledThenGiven() {
		newManager().manage();
		// The 50-coin reward for com.promo.game from the APPS settings is stored as pending, but
		// it is not returned while the package is missing.
		waitFor(() -> activity.getSharedPreferences(Reward.PREFS_NAME, 0).contains("com.promo.game"));
		assertTrue(manager.getPendingInstallRewards().isEmpty());

		PackageInfo game = new PackageInfo();
		game.packageName = "com.promo.game";
		shadowOf(activity.getPackageManager()).installPackage(game);
		List<Reward> rewards = manager.getPendingInstallRewards();
		assertEquals(1, rewards.size());
		assertEquals("com.promo.game", rewards.get(0).getPackageName());
		assertEquals(50, rewards.get(0).getAmount());
		// Marking the rewards as given removes them from the pending list.
		manager.updateRewardsStatus(rewards);
		assertTrue(manager.getPendingInstallRewards().isEmpty());
	}

	@Test
	public void advertisingIdComesFromTheClientUnlessTheServiceSetsIt() {
		newManager().withAdvertisingId().manage();
		// The id arrives later from the client. It is kept here to compare with adInfo in the
		// second part.
		waitFor(() -> manager.getAdvertisingId().length() > 0);
		String id = manager.getAdvertisingId();
		assertFalse(manager.isLimitAdTrackingEnabled());
		destroy();

		// Stored AdvertisingId and LimitedTracking values take effect at once, before the client
		// answers, while adInfo still receives the client's own id.
		ApplicationSettings.setValue(activity, "AdvertisingId", "server-id");
		ApplicationSettings.setValue(activity, "LimitedTracking", "1");
		newManager().withAdvertisingId().manage();
		assertEquals("server-id", manager.getAdvertisingId());
		assertTrue(manager.isLimitAdTrackingEnabled());
		waitFor(() -> manager.adInfo != null);
		assertEquals(id, manager.adInfo.getId());
	}
}
