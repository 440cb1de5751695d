package com.talrira.fsadsdk.advertising;

/**
 * The store an app build is released to. Variation 0, the default, is
 * Google Play; unknown variations are treated as 0.
 */
public class MarketVariation {
	/** Platform name, store page of a package, default ad priority. */
	private static final String[][] STORES = {
			{ "googleplay", "market://details?id=", "admob,in_mobi,millennial,mopub,mobfox" },
			{ "samsungapps", "samsungapps://ProductDetail/", "samsung,admob,in_mobi,millennial,mopub,mobfox" } };

	private static String[] store(int variation) {
		return variation >= 0 && variation < STORES.length ? STORES[variation] : STORES[0];
	}

	public static String derivePlatformName(int variation) {
		return store(variation)[0];
	}

	public static String getStoreLink(int variation, String packageName) {
		return store(variation)[1] + packageName;
	}

	public static String getDefaultAdPriority(String locale, int variation) {
		return store(variation)[2];
	}
}
