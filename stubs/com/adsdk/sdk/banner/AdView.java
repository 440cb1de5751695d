/*
 * Stand-in for the ad network's banner view (see standin.BannerView); it
 * loads on construction and never calls the request url.
 */
package com.adsdk.sdk.banner;

import android.content.Context;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;

import standin.BannerView;

public class AdView extends BannerView {
	private AdListener listener;

	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation) {
		super(context, "mobfox");
		load(publisherId);
	}

	public void setAdspaceWidth(int width) {
	}

	public void setAdspaceHeight(int height) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	@Override
	protected void onLoaded() {
		if (listener != null) listener.adLoadSucceeded(new Ad());
	}

	@Override
	protected void onFailed() {
		if (listener != null) listener.noAdFound();
	}

	@Override
	protected void onClicked() {
		if (listener != null) listener.adClicked();
	}
}
