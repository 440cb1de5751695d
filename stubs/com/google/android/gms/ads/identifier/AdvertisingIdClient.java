/*
 * Stand-in for the advertising id client: a stable id derived from the
 * device, limit-ad-tracking off.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class AdvertisingIdClient {
	public static class Info {
		private final String id;
		private final boolean limitAdTracking;

		public Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}

	/**
	 * Unlike the library's client, this never contacts Google Play services and declares no
	 * checked exceptions.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
		return new Info(UUID.nameUUIDFromBytes(device.getBytes()).toString(), false);
	}
}
