package com.talrira.fsadsdk.advertising.json;

import org.json.JSONArray;

/**
 * The container for an answer that was not 200: no priority list, no
 * settings, no promotions.
 */
public class EmptyJsonResultContainer implements IResultContainer {

	@Override
	public ApplicationInfo getApplicationInfo() {
		return new ApplicationInfo(null);
	}

	@Override
	public SettingCollection getSettings() {
		return new SettingCollection(new JSONArray());
	}

	@Override
	public PromotionCollection getPromotions() {
		return new PromotionCollection(new JSONArray());
	}
}
