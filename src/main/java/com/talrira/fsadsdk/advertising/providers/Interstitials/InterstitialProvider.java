package com.talrira.fsadsdk.advertising.providers.Interstitials;

import android.app.Activity;

/**
 * A full-screen ad network the host hands in; the InterstitialManager loads it
 * and shows it once loaded.
 */
public abstract class InterstitialProvider {

	public abstract String getName();

	/** Starts loading an ad. */
	public abstract void load(Activity activity);

	public abstract boolean isLoaded();

	/** Shows the loaded ad. */
	public abstract void show(Activity activity);
}
