/* Stand-in for the ad network's ad request. */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
