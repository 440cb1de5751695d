/* Stand-in for the ad network's banner sizes. */
package com.sec.android.ad.info;

public class AdSize {
	public static final AdSize BANNER_320x50 = new AdSize();
}
