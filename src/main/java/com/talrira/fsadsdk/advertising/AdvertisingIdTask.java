/*
 * Calls AdvertisingIdClient.getAdvertisingIdInfo on the AsyncTask's background thread and writes
 * the result straight into the manager's adInfo field.
 */
package com.talrira.fsadsdk.advertising;

import android.os.AsyncTask;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id off the main thread into the manager's adInfo.
 */
public class AdvertisingIdTask extends AsyncTask<Void, Void, Void> {
	private final AdManager adManager;

	public AdvertisingIdTask(AdManager adManager) {
		this.adManager = adManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Any failure is only logged, and adInfo keeps whatever value it had.
		try {
			adManager.adInfo = AdvertisingIdClient.getAdvertisingIdInfo(adManager.activity);
		} catch (Exception e) {
			AdUtils.log("Could not get the advertising ID: " + e.getMessage());
		}
		return null;
	}
}
