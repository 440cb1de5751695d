/* Stand-in for the ad network's banner view (see standin.BannerView). */
package com.google.android.gms.ads;

import android.content.Context;

import standin.BannerView;

public class AdView extends BannerView {
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context, "admob");
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Drops the size, unlike the library's AdView, which sizes and requests the banner with it.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
		load(adUnitId);
	}

	public void pause() {
	}

	public void destroy() {
		listener = null;
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.onAdLoaded();
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.onAdOpened();
	}
}
