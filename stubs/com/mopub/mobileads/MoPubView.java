/* Stand-in for the ad network's banner view (see standin.BannerView). */
package com.mopub.mobileads;

import android.content.Context;

import standin.BannerView;

public class MoPubView extends BannerView {
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId;
	private BannerAdListener listener;

	public MoPubView(Context context) {
		super(context, "mopub");
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * Empty: nothing refreshes here, unlike MoPub.
	 */
	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void loadAd() {
		load(adUnitId);
	}

	/**
	 * Only drops the listener; MoPub's destroy also tears down the ad view.
	 */
	public void destroy() {
		listener = null;
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.onBannerLoaded(this);
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.onBannerFailed(this, MoPubErrorCode.INVALID_REQUEST);
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.onBannerClicked(this);
	}
}
