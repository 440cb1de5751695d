/* Stand-in for the ad network's banner view (see standin.BannerView). */
package com.inmobi.monetization;

import android.app.Activity;

import java.util.HashMap;

import standin.BannerView;

public class IMBanner extends BannerView {
	public static final int INMOBI_AD_UNIT_120X600 = 1;
	public static final int INMOBI_AD_UNIT_300X250 = 2;
	public static final int INMOBI_AD_UNIT_320X50 = 3;
	public static final int INMOBI_AD_UNIT_468X60 = 4;
	public static final int INMOBI_AD_UNIT_728X90 = 5;
	public static final int REFRESH_INTERVAL_OFF = -1;

	private final String appId;
	private IMBannerListener listener;

	/**
	 * Ignores the slot size, which InMobi's banner uses to size its ad.
	 */
	public IMBanner(Activity activity, String appId, int slotSize) {
		super(activity, "in_mobi");
		this.appId = appId;
	}

	/**
	 * Empty here: the banner never refreshes.
	 */
	public void setRefreshInterval(int seconds) {
	}

	public void setIMBannerListener(IMBannerListener listener) {
		this.listener = listener;
	}

	public void loadBanner() {
		load(appId);
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.onBannerRequestSucceeded(this);
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.onBannerRequestFailed(this, IMErrorCode.INVALID_REQUEST);
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.onBannerInteraction(this, new HashMap<String, String>());
	}
}
