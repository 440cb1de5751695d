/*
 * Unit tests of rules that need no running service or host app. They cover name-based ordering of
 * interstitial providers, parsing of the startup JSON answer and its empty fallback, URL encoding
 * for the startup request, stored settings, market variation names and store links, pending
 * rewards, and NetworkMonitor reporting only changes. The Robolectric runner supplies Android
 * classes such as SharedPreferences and org.json.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.json.JsonResponseHandler;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.network.NetworkMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a provider that has only a name. It never loads and does nothing on show, which is
	 * enough for sorting.
	 */
	static InterstitialProvider named(final String name) {
		return new InterstitialProvider() {
			public String getName() { return name; }
			public void load(Activity activity) { }
			public boolean isLoaded() { return false; }
			public void show(Activity activity) { }
		};
	}

	@Test
	public void listedNamesComeFirstAndUnlistedKeepTheirOrder() {
		List<InterstitialProvider> providers = new ArrayList<InterstitialProvider>();
		for (String name : new String[] { "x", "mopub", "y", "admob", "z" }) providers.add(named(name));
		StringBuilder order = new StringBuilder();
		// The priority string has a space after one comma and lists in_mobi, which is absent. The
		// expected order shows that names still match despite the space, that the absent name is
		// ignored, and that unlisted providers follow in their original order (x y z).
		for (InterstitialProvider provider : new InterstitialProviderComparator("admob, mopub,in_mobi").sort(providers)) {
			order.append(provider.getName()).append(' ');
		}
		assertEquals("admob mopub x y z ", order.toString());
		// sort leaves the given list unchanged, so x is still first.
		assertEquals("x", providers.get(0).getName());
	}

	@Test
	public void startupAnswerIsParsed() throws Exception {
		IResultContainer container = new JsonResponseHandler("{\"jsonver\":2,\"application\":{\"priority\":\"mopub,admob\"},"
				+ "\"settings\":[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\"},{\"name\":\"c\",\"value\":\"3\"}],"
				+ "\"promotions\":[{\"package\":\"p\",\"title\":\"T\",\"message\":\"M\",\"link\":\"L\"}]}").getResultContainer();
		// With jsonver 2, only setting a of the three is kept. Looking it up as "A" still finds
		// it, so names match regardless of case.
		assertEquals("mopub,admob", container.getApplicationInfo().getPriorityList());
		assertEquals(1, container.getSettings().getSettings().size());
		assertEquals("1", container.getSettings().getSettingByName("A").getValue());
		assertEquals("L", container.getPromotions().getPromotions().get(0).getLink());

		// The handler itself serves as the container here. Without jsonver or application, the
		// priority list is null and all three settings stay, even the one without a name.
		IResultContainer bare = new JsonResponseHandler("{\"settings\":[{\"value\":\"0\"},{\"name\":\"b\"},{\"name\":\"c\",\"value\":\"3\"}]}");
		assertNull(bare.getApplicationInfo().getPriorityList());
		assertEquals(3, bare.getSettings().getSettings().size());
		assertEquals("3", bare.getSettings().getSettingByName("c").getValue());
		assertFalse(bare.getPromotions().hasPromotions());

		// The empty container answers like an answer with no data: a null priority, no settings
		// and no promotions.
		IResultContainer empty = new EmptyJsonResultContainer();
		assertNull(empty.getApplicationInfo().getPriorityList());
		assertTrue(empty.getSettings().getSettings().isEmpty());
		assertFalse(empty.getPromotions().hasPromotions());
	}

	@Test(expected = JSONException.class)
	public void brokenAnswerThrows() throws Exception {
		// Text that is not JSON makes the constructor throw JSONException.
		new JsonResponseHandler("<html>");
	}

	@Test
	public void valuesAreEncodedInTheStartupUrl() throws Exception {
		// The base address ends in a slash and is joined without doubling it. A space becomes +, a
		// slash becomes %2F, a null locale gives an empty value, and the extra string is appended
		// as given.
		assertEquals("http://h/api/startup_request?package_name=a+b&locale=&version=1%2F2&platform=googleplay"
				+ "&startCount=3&currentversionstartcount=2&x=1",
				ApiHelper.getStartUpRequestUrl("http://h/", "a b", null, "1/2", "googleplay", 3, 2, "&x=1"));
	}

	@Test
	public void storedValuesAndStores() {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationSettings.setValue(context, "n", "12");
		ApplicationSettings.setValue(context, "s", "twelve");
		// Values are stored as strings; one that does not parse as an int, or a missing key, gives
		// the default (7).
		assertEquals(12, ApplicationSettings.getValueInt(context, "n", 0));
		assertEquals(7, ApplicationSettings.getValueInt(context, "s", 7));
		assertEquals(7, ApplicationSettings.getValueInt(context, "missing", 7));

		// Variation 1 maps to samsungapps, and an unknown variation such as 99 falls back to
		// googleplay. Variation -1 still yields a market link.
		assertEquals("googleplay", MarketVariation.derivePlatformName(99));
		assertEquals("samsungapps", MarketVariation.derivePlatformName(1));
		assertEquals("market://details?id=p", MarketVariation.getStoreLink(-1, "p"));

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The second call for the same package leaves 5 stored, so an existing pending reward is
		// kept.
		Reward.addPendingReward("p", 5, activity);
		Reward.addPendingReward("p", 9, activity);
		assertEquals(5, activity.getSharedPreferences(Reward.PREFS_NAME, 0).getInt("p", 0));
	}

	@Test
	public void networkMonitorTellsOnlyChanges() {
		final List<Boolean> changes = new ArrayList<Boolean>();
		// listener and isConnected are static, so the test sets them directly and clears listener
		// at the end so later tests are not affected.
		NetworkMonitor.listener = changes::add;
		NetworkMonitor.isConnected = false;
		// Starting from disconnected, the first receive sees a connection in this environment and
		// reports true; the second sees no change and reports nothing.
		new NetworkMonitor().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		new NetworkMonitor().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		assertEquals("[true]", changes.toString());
		NetworkMonitor.listener = null;
	}
}
