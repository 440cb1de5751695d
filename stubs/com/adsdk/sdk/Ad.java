/* Stand-in for the ad network's loaded ad. */
package com.adsdk.sdk;

public class Ad {
}
