package com.inmobi.monetization;

/** Stand-in for the ad network's error codes. */
public enum IMErrorCode {
	INVALID_REQUEST
}
