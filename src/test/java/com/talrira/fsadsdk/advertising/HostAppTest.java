package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sec.android.ad.AdHubView;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderMobFox;
import com.talrira.fsadsdk.advertising.providers.AdProviderSamsung;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdService;
import standin.BannerView;

@RunWith(RobolectricTestRunner.class)
public class HostAppTest {
	AdService service;
	Activity activity;
	RelativeLayout target;
	AdManager manager;

	@Before
	public void setUp() throws Exception {
		service = new AdService("{}");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		target = new RelativeLayout(activity);
		AdHubView hub = new AdHubView(activity);
		hub.setId(4711);
		target.addView(hub);
		activity.setContentView(target);
	}

	@After
	public void tearDown() {
		if (manager != null) manager.onDestroy();
		idle(500);
		service.stop();
	}

	static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { }
		}
	}

	List<String> showing() {
		List<String> names = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), names);
		return names;
	}

	static void collect(View view, List<String> names) {
		if (view instanceof BannerView && ((BannerView) view).showsAd()) names.add(((BannerView) view).getNetwork());
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), names);
	}

	@Test
	public void bannersRotateInPriorityOrder() {
		manager = new AdManager(activity, target).withBaseServerAddress(service.getAddress())
				.withLogging()
				.withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"))
				.withAdProvider(new AdProviderAdmob("admob-unit"))
				.withAdProvider(new AdProviderInMobi("inmobi-id"));
		manager.manage();
		manager.start();
		manager.showAds();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			waitFor(() -> showing().size() == 1);
			seen.add(showing().get(0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			idle(300);
		}
		assertEquals("[admob, admob, admob, in_mobi, in_mobi, in_mobi, mopub, mopub]", seen.toString());
	}
}
