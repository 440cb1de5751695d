/* Stand-in for the ad network's banner view (see standin.BannerView). */
package com.millennialmedia.android;

import android.app.Activity;

import standin.BannerView;

public class MMAdView extends BannerView implements MMAd {
	private String apid;
	private RequestListener listener;

	public MMAdView(Activity activity) {
		super(activity, "millennial");
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores the request, which Millennial's view sends along with its ad requests.
	 */
	public void setMMRequest(MMRequest request) {
	}

	public void getAd() {
		load(apid);
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.requestCompleted(this);
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.requestFailed(this, new MMException(MMException.INVALID_REQUEST));
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.onSingleTap(this);
	}
}
