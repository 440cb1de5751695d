package com.mopub.mobileads;

/** Stand-in for the ad network's error codes. */
public enum MoPubErrorCode {
	INVALID_REQUEST
}
