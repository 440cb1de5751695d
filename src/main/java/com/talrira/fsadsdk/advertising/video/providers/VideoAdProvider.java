package com.talrira.fsadsdk.advertising.video.providers;

import com.talrira.fsadsdk.advertising.AdManager;

/**
 * A video ad network the host hands in, bound to its manager by name.
 */
public abstract class VideoAdProvider {
	protected AdManager adManager = null;

	public void setAdManager(AdManager adManager) {
		this.adManager = adManager;
	}

	public abstract String getName();
}
