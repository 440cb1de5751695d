/*
 * Shared Robolectric setup for the manager tests. Each test gets a fresh local AdService that
 * answers with APPS, and an activity whose content is the target layout holding an AdHubView. Wall
 * time and looper time are handled apart: idle and waitFor run posted tasks while real time
 * passes, so background replies from the service can arrive, while advance moves only the looper
 * clock, so timed tasks fire. Tests call newManager, configure the result and call manage, and
 * teardown destroys the manager and stops the service.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sec.android.ad.AdHubView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdService;
import standin.BannerView;

/** A host app: an activity with a RelativeLayout as ad target, and the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostAppTestBase {
	/**
	 * Robolectric's default application package, used as the key that the manager's own package is
	 * looked up under in APPS.
	 */
	static final String PACKAGE = "org.robolectric.default";
	/**
	 * A JSON answer keyed by package name. PACKAGE gets the priority mopub,admob, an install
	 * reward of 50 for com.promo.game, and one promotion for that package. Any other package has
	 * no entry, which tests use for the unknown-package case.
	 */
	static final String APPS = "{\"" + PACKAGE + "\":{\"priority\":\"mopub,admob\","
			+ "\"settings\":[{\"name\":\"reward.install.on\",\"value\":\"1\"},{\"name\":\"reward.install.package\",\"value\":\"com.promo.game\"},"
			+ "{\"name\":\"reward.install.com.promo.game.amount\",\"value\":\"50\"}],"
			+ "\"promotions\":[{\"package\":\"com.promo.game\",\"title\":\"Promo Game\",\"message\":\"Try it\",\"link\":\"http://promo.example/game\"}]}}";

	AdService service;
	Activity activity;
	RelativeLayout target;
	AdManager manager;

	@Before
	public void setUpHostApp() throws Exception {
		service = new AdService(APPS);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		target = new RelativeLayout(activity);
		// The id 4711 is the value that BannerRotationTest passes to AdProviderSamsung.
		AdHubView hub = new AdHubView(activity);
		hub.setId(4711);
		target.addView(hub);
		activity.setContentView(target);
	}

	@After
	public void tearDownHostApp() {
		// Only a test that created a manager destroys it. The 300 ms idle then lets posted
		// teardown tasks run before the service stops.
		if (manager != null) destroy();
		idle(300);
		service.stop();
	}

	/** Lets the startup request finish, as it does before a host app is closed, then destroys the manager. */
	void destroy() {
		// Waits until the priorities have arrived, or the loader task never started (PENDING), so
		// onDestroy does not interrupt a startup request that is still running.
		waitFor(() -> manager.mReceivedPriorities || ((AsyncTask<?, ?, ?>) (Object) manager.mProviderLoader).getStatus() == AsyncTask.Status.PENDING);
		manager.onDestroy();
		// The state is static and outlives this manager, so the wait makes sure it has left
		// SHOW_ADS before the next manager or test begins.
		waitFor(() -> AdManager.getHostAppState() != AdManager.HostAppState.SHOW_ADS);
	}

	AdManager newManager() {
		// Points the manager at the local service and turns logging on. The result is also stored
		// in manager for the helpers and teardown.
		manager = new AdManager(activity, target).withBaseServerAddress(service.getAddress()).withLogging();
		return manager;
	}

	/**
	 * Runs the main looper over and over for ms of wall time, sleeping 10 ms between passes so
	 * background threads can post results; idle(300) makes about 30 passes.
	 */
	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	/**
	 * Uses the same idle-and-sleep loop until the condition holds, and fails with timed out after
	 * 15 seconds of wall time.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Moves only the looper clock and runs the tasks due within that span. No real time passes, so
	 * background replies are not awaited.
	 */
	static void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The banners that show a loaded ad. */
	List<BannerView> showing() {
		List<BannerView> banners = new ArrayList<BannerView>();
		collect(activity.getWindow().getDecorView(), banners);
		return banners;
	}

	/**
	 * Walks the whole view tree depth first and counts a BannerView only when showsAd is true.
	 */
	private static void collect(View view, List<BannerView> banners) {
		if (view instanceof BannerView && ((BannerView) view).showsAd()) banners.add((BannerView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), banners);
		}
	}

	/** Waits until one banner other than previous shows, and returns it. */
	BannerView nextBanner(BannerView previous) {
		waitFor(() -> showing().size() == 1 && showing().get(0) != previous);
		idle(300); // the show and close tasks that follow a load finish before the clock moves on
		// Checks again after idling that exactly one banner is still showing.
		assertEquals(1, showing().size());
		return showing().get(0);
	}

	/**
	 * Joins every message logged under Analytics, one per line and in log order. The result is
	 * empty when nothing was logged.
	 */
	static String analyticsLog() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) log.append(item.msg).append('\n');
		return log.toString();
	}
}
