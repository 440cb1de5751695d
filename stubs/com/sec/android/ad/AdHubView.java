/* Stand-in for the ad network's banner view, placed in the host's layout (see standin.BannerView). */
package com.sec.android.ad;

import android.content.Context;

import com.sec.android.ad.info.AdSize;

import standin.BannerView;

public class AdHubView extends BannerView {
	private String inventoryId;
	private AdNotificationListener listener;

	public AdHubView(Context context) {
		super(context, "samsung");
	}

	/**
	 * Ignores the context and size; the AdHub view uses the size for its banner.
	 */
	public void init(Context context, String inventoryId, AdSize size) {
		this.inventoryId = inventoryId;
	}

	public void setListener(AdNotificationListener listener) {
		this.listener = listener;
	}

	public void startAd() {
		load(inventoryId);
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.onAdReceived(this);
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.onAdFailed(this, new Exception("invalid request: empty inventory id"));
	}
}
