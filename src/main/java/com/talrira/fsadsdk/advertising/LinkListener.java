package com.talrira.fsadsdk.advertising;

/**
 * The host's hook for the link of a cross promotion.
 */
public interface LinkListener {
	void onLinkClicked(String link);
}
