/*
 * Shows a Google Mobile Ads banner inside the manager's ad container by implementing the
 * AdProvider hooks. createInternal builds a new view sized to the best-fitting listed banner,
 * starts loading it and adds it hidden. The AdListener then reports load success or failure back
 * through the base class, and showInternal makes the view visible. The view sits in one static
 * field, so all instances share it, and close, resume and refresh replace or clear it.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class AdProviderAdmob extends AdProvider {
	
	@Override
	protected void Initialize() {}

	private static AdView mAdView = null;
	private String mAdmobPubId;
	private String deviceId = "";
	/**
	 * Ordered largest first, because getOptimalSlotSize returns the first entry that fits.
	 */
	private List<BannerSizes> bannerSizes = new ArrayList<BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90, BannerSizes.BANNER_468X60, BannerSizes.BANNER_320X50));

	public AdProviderAdmob(String adMobID) {
		super();
		mAdmobPubId = adMobID;
	}
	
	public AdProviderAdmob(String adMobID, AdSize adsize) {
		super();
		mAdmobPubId = adMobID;
	}

	public AdProviderAdmob(String adMobID, String testDeviceId) {
		super();
		mAdmobPubId = adMobID;
		deviceId = testDeviceId;
	}
	
	/**
	 * Any exception while building or loading is caught and reported as a failed view. The view is
	 * added INVISIBLE, so it keeps its place in the layout until showInternal reveals it.
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	public void createInternal(boolean testMode) {
		try {
			AdRequest req;
			mAdView = new AdView(getActivity());
			mAdView.setAdUnitId(mAdmobPubId);
			mAdView.setAdListener(new AdListener(getAdManager()));
			
			BannerSizes optimal = getOptimalSlotSize(getActivity(), bannerSizes);
			AdUtils.log("Optimal banner size for Admob is " + optimal);
			AdSize bs = BannerSizes.toAdSize(optimal);
			AdUtils.log("AdMob banner size actual " + bs);
			
			mAdView.setAdSize(bs);
			mAdView.setBackgroundColor(Color.TRANSPARENT);
			
			// A non-empty deviceId is registered as a test device in the request.
			if (!deviceId.equalsIgnoreCase("")) {
				req = new AdRequest.Builder().addTestDevice(deviceId).build();
				
			} else {
				req = new AdRequest.Builder().build();
			}
			
			mAdView.loadAd(req);

			getAdTarget().addView(mAdView, adParams);
			mAdView.setVisibility(View.INVISIBLE);

			AdUtils.log(getName() + " - onProviderCreate");
		} catch (Exception e) {
			AdUtils.log("Error initialising AdMob provider: " + e.getMessage());
			onAdViewFailed();
		}
	}

	public void pauseInternal() {
		if (mAdView != null) {
			AdUtils.log("Pausing Google AdMob");
			mAdView.pause();
			// hide() clears the visible flag and posts hideInternal, which removes the view from
			// the container after this pause.
			hide();
		} else {
			onAdViewFailed();
			AdUtils.log("Can't pause admob, view null");
		}
	}

	/**
	 * Resuming destroys the paused view and builds a fresh one with a new request, rather than
	 * calling the view's own resume.
	 */
	protected void resumeInternal() {
		if (mAdView != null) {
			AdUtils.log("Admob resume");
			closeInternal();
			createInternal(testMode);
		} else {
			onAdViewFailed();
			AdUtils.log("Can't resume admob, view null");
		}
	}

	public void showInternal() {
		if (mAdView != null) {
			mAdView.setVisibility(View.VISIBLE);
			mAdView.setBackgroundColor(Color.TRANSPARENT);
			mAdView.requestLayout();
			mAdView.setEnabled(true);
			AdUtils.log("admob - Show ad");
		} else {
			onAdViewFailed();
			AdUtils.log("Can't show admob, view null");
		}
	}

	/**
	 * Hiding detaches the view but keeps it, so a later resume still finds it non-null;
	 * closeInternal instead destroys the view and clears the field.
	 */
	public void hideInternal() {
		if (mAdView != null) {
			getAdTarget().removeView(mAdView);
			mAdView.setVisibility(View.GONE);
			mAdView.setEnabled(false);
		} else {
			AdUtils.log("Can't hide admob, view null");
		}
	}
	
	@Override
	protected void closeInternal() {
		if (mAdView != null) {
			getAdTarget().removeView(mAdView);
			mAdView.setVisibility(View.GONE);
			mAdView.destroy();
			mAdView = null;
			AdUtils.log("AdMob closed");
		} else {
			AdUtils.log("Can't close admob, view is null");
		}
	}

	@Override
	public String getName() {
		return "admob";
	}

	@Override
	protected void refreshInternal() {
		closeInternal();
		createInternal(testMode);
		AdUtils.log("Refreshing admob");
	}
	
	protected class AdListener extends com.google.android.gms.ads.AdListener {

		private AdManager adManager;

		public AdListener(AdManager adManager) {
			super();
			this.adManager = adManager;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {

			// The field is null after closeInternal, so a callback that arrives after a close is
			// only logged.
			if (mAdView == null) {
				AdUtils.log("Can't onAdFailedToLoad admob, view is null");
			} else {
				AdRequestErrors aer = AdRequestErrors.fromInteger(errorCode);
				AdUtils.log("admob Ad failed to load with error code: " + aer);
				onAdViewFailed();
			}
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			if (mAdView == null) {
				AdUtils.log("Can't load admob ad, view is null");
				hide();
			}

			else {
				// An impression is recorded on every load, including the reloads from resume and
				// refresh, before success is reported.
				recordImpression();
				onAdViewSuccess();
				adManager.trackPageView("adreceived/admob");
			}
		}

		@Override
		public void onAdLeftApplication() {
			AdUtils.log("Adbmob left application...");
		}

		@Override
		public void onAdOpened() {
			AdUtils.log("Admob - ad opened");
			// Opening the ad's overlay is counted as a click.
			recordClick();
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

	}
}
