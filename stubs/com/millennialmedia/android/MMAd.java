package com.millennialmedia.android;

/** Stand-in for the ad network's ad type. */
public interface MMAd {
}
