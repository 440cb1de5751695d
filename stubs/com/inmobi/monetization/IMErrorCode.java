/* Stand-in for the ad network's error codes. */
package com.inmobi.monetization;

public enum IMErrorCode {
	INVALID_REQUEST
}
