/*
 * Keeps the host's providers in the order they were added. loadInterstitial asks each one to load.
 * showInterstitial shows the first one that reports loaded, or calls loadInterstitial when none
 * does, so a later call can show.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;

import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the interstitial providers and shows the first loaded one, in list
 * order.
 */
public class InterstitialManager {
	private final Activity mActivity;
	/**
	 * Package-private and filled only by addInterstitialProvider; isEnabled becomes true as soon
	 * as one provider is added.
	 */
	List<InterstitialProvider> mInterstitialProviders = new ArrayList<InterstitialProvider>();

	public InterstitialManager(Activity activity) {
		mActivity = activity;
	}

	public void addInterstitialProvider(InterstitialProvider provider) {
		mInterstitialProviders.add(provider);
	}

	public boolean isEnabled() {
		return !mInterstitialProviders.isEmpty();
	}

	public void loadInterstitial() {
		for (InterstitialProvider provider : mInterstitialProviders) {
			AdUtils.log("Loading interstitial " + provider.getName());
			provider.load(mActivity);
		}
	}

	/** Shows the first loaded provider; with none loaded, they load instead. */
	public void showInterstitial() {
		for (InterstitialProvider provider : mInterstitialProviders) {
			if (provider.isLoaded()) {
				AdUtils.log("Showing interstitial " + provider.getName());
				provider.show(mActivity);
				return;
			}
		}
		// With an empty list this does nothing, so showInterstitial has no effect until a provider
		// is added.
		loadInterstitial();
	}
}
