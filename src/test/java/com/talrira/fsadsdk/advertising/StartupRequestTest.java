/*
 * Tests the startup request sent to the local service: the fields in the POST body or GET URL,
 * saving the answer's priority and settings for the next start, the default priority when the
 * package is unknown or the service is down, and test mode. The priority that one manager saves
 * under providerpriority decides the first banner provider of the next manager. For that reason
 * some tests destroy one manager and then create another.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;

import java.util.HashMap;

import org.junit.Test;

public class StartupRequestTest extends HostAppTestBase {

	AdManager managerWithBanners() {
		return newManager().withAdProvider(new AdProviderAdmob("admob-unit"))
				.withAdProvider(new AdProviderMoPub("mopub-unit", "mopub-tablet"));
	}

	@Test
	public void postCarriesTheAppAndItsAnswerIsSavedForTheNextStart() {
		// Without withBaseServerAddress, the base address is expected to use https.
		assertTrue(new AdManager(activity).getBaseAddress().startsWith("https://"));
		// Stored before manage, so the test can show that an answered request replaces all stored
		// settings.
		ApplicationSettings.setValue(activity, "old.setting", "1");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "5");
		managerWithBanners().withRequestParameters(params).manage();
		// Nothing has been saved yet, so admob, first in the default order, leads.
		assertEquals("admob", manager.mAdProviders.get(0).getName());

		// Waits until the saved priority equals the mopub,admob from APPS, which shows the answer
		// has been handled.
		waitFor(() -> "mopub,admob".equals(AdManager.getPrefValueString(activity, "providerpriority", null)));
		String request = service.requests.get(0);
		assertTrue(request, request.startsWith("POST /api/startup_request {\"data\":{"));
		// Version 0, start counts of 1, the phone device type and the robolectric model come from
		// a first start in Robolectric. The level field comes from the added parameters.
		for (String field : new String[] { "\"package_name\":\"" + PACKAGE + "\"", "\"locale\":\"US\"", "\"version\":\"0\"",
				"\"platform\":\"googleplay\"", "\"startCount\":1", "\"currentversionstartcount\":1", "\"level\":\"5\"",
				"\"device_type\":\"phone\"", "\"model\":\"robolectric\"" }) {
			assertTrue(field, request.contains(field));
		}
		assertEquals("50", ApplicationSettings.getValueString(activity, "reward.install.com.promo.game.amount", null));
		assertNull(ApplicationSettings.getValueString(activity, "old.setting", null));
		destroy();

		managerWithBanners().manage();
		// The new manager reads the saved mopub,admob and puts mopub first.
		assertEquals("mopub", manager.mAdProviders.get(0).getName());
	}

	@Test
	public void getRequestCarriesTheParametersInTheUrl() {
		managerWithBanners().withGetRequest().withRequestParameters("&level=5").manage();
		waitFor(() -> AdManager.getPrefValueString(activity, "providerpriority", null) != null);
		// In GET mode the parameter string is appended to the URL as given. The body is empty,
		// which leaves the trailing space after the path.
		assertEquals("GET /api/startup_request?package_name=" + PACKAGE + "&locale=US&version=0&platform=googleplay"
				+ "&startCount=1&currentversionstartcount=1&level=5 ", service.requests.get(0));
	}

	@Test
	public void unknownPackageOrServerDownStoresTheDefaultPriorityAndKeepsTheSettings() {
		// The priority stored when no answer applies. It leaves out samsung.
		final String defaultPriority = "admob,in_mobi,millennial,mopub,mobfox";
		AdManager.setPrefValueString(activity, "providerpriority", "mobfox,admob");
		ApplicationSettings.setValue(activity, "kept.setting", "1");
		// The unknown package has no entry in APPS, so the mobfox,admob saved earlier is replaced
		// by the default and no promotions are found.
		newManager().withTestPackageName("com.unknown.app").manage();
		waitFor(() -> defaultPriority.equals(AdManager.getPrefValueString(activity, "providerpriority", null)));
		assertTrue(service.requests.get(0).contains("\"package_name\":\"com.unknown.app\""));
		assertFalse(manager.hasPromotions());
		destroy();

		AdManager.setPrefValueString(activity, "providerpriority", "mobfox,admob");
		// With the service stopped the same default is saved, but stored settings stay. This
		// differs from the answered case, where old settings are cleared.
		service.stop();
		newManager().manage();
		waitFor(() -> defaultPriority.equals(AdManager.getPrefValueString(activity, "providerpriority", null)));
		assertFalse(manager.hasPromotions());
		assertEquals("1", ApplicationSettings.getValueString(activity, "kept.setting", null));
	}

	@Test
	public void testModeAsksForTheTestPackageAndUsesTheOverridingOrder() {
		// The overriding string sets the order at once, before any answer arrives. Test mode still
		// sends one request, for the test package name.
		managerWithBanners().inTestMode().withTestPackageName("com.unknown.app").withOverridingProviderString("mopub,admob").manage();
		assertEquals("mopub", manager.mAdProviders.get(0).getName());
		waitFor(() -> service.requests.size() == 1);
		assertTrue(service.requests.get(0).contains("\"package_name\":\"com.unknown.app\""));
	}
}
