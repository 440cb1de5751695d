/*
 * Tests interstitial handling with a fake provider that records its load and show calls in events.
 * It covers ordering by priority when reorderInterstitials is on, loading every provider after
 * five seconds, showing the first loaded one, loading on show when none is loaded, and binding a
 * video provider by its name.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class InterstitialTest extends HostAppTestBase {
	final List<String> events = new ArrayList<String>();

	class Interstitial extends InterstitialProvider {
		final String name;
		/**
		 * Set by load. A test clears it to make a provider count as not loaded.
		 */
		boolean loaded = false;

		Interstitial(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void load(Activity activity) {
			events.add("load " + name);
			loaded = true;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public void show(Activity activity) {
			events.add("show " + name);
		}
	}

	@Test
	public void interstitialsLoadAfterFiveSecondsAndTheFirstLoadedShows() {
		// Reordering takes effect within manage, before any answer arrives. It gives admob,
		// in_mobi, mopub, which follows the default priority string of StartupRequestTest rather
		// than the adding order.
		manager = new AdManager(activity).withBaseServerAddress(service.getAddress()).reorderInterstitials(true)
				.withInterstitialProvider(new Interstitial("mopub"))
				.withInterstitialProvider(new Interstitial("in_mobi"))
				.withInterstitialProvider(new Interstitial("admob"));
		manager.manage();
		assertEquals("[admob, in_mobi, mopub]", names());

		// Nothing has loaded at 4 seconds. By 6 seconds (4 + 2) all three providers have loaded,
		// in list order.
		advance(4);
		assertEquals(0, events.size());
		advance(2);
		assertEquals("[load admob, load in_mobi, load mopub]", events.toString());
		((Interstitial) manager.mInterstitialManager.mInterstitialProviders.get(0)).loaded = false;
		// Unloading admob, first in the list, makes in_mobi the first loaded provider, so in_mobi
		// is the one shown.
		manager.showInterstitial();
		assertEquals("show in_mobi", events.get(3));
	}

	@Test
	public void withoutReorderTheAddedOrderStaysAndShowLoadsWhenNothingIsLoaded() {
		newManager().withInterstitialProvider(new Interstitial("mopub")).withInterstitialProvider(new Interstitial("admob"));
		manager.manage();
		assertEquals("[mopub, admob]", names());
		// No provider has loaded yet, so showInterstitial is expected to load both in list order
		// and show nothing.
		manager.showInterstitial();
		assertEquals("[load mopub, load admob]", events.toString());
	}

	@Test
	public void videoProviderIsBoundByName() {
		// var keeps the anonymous type, so boundManager can be called. It exposes the adManager
		// field, which withVideoProvider is expected to set.
		var video = new VideoAdProvider() {
			public String getName() {
				return "video";
			}

			AdManager boundManager() {
				return adManager;
			}
		};
		newManager().withVideoProvider(video);
		assertSame(video, manager.videoProviders.get("video"));
		assertSame(manager, video.boundManager());
	}

	/**
	 * Lists the provider names in the manager's current interstitial order.
	 */
	String names() {
		List<String> names = new ArrayList<String>();
		for (InterstitialProvider provider : manager.mInterstitialManager.mInterstitialProviders) names.add(provider.getName());
		return names.toString();
	}
}
