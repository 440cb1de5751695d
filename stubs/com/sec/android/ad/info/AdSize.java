package com.sec.android.ad.info;

/** Stand-in for the ad network's banner sizes. */
public class AdSize {
	public static final AdSize BANNER_320x50 = new AdSize();
}
