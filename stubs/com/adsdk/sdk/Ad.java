package com.adsdk.sdk;

/** Stand-in for the ad network's loaded ad. */
public class Ad {
}
