/*
 * Parses the whole answer with org.json in the constructor and keeps three parts. A missing
 * application object gives a null priority list, and missing settings or promotions arrays become
 * empty arrays, so only malformed JSON throws.
 */
package com.talrira.fsadsdk.advertising.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the service's startup answer:
 * {"jsonver":2,"application":{"priority":"…"},"settings":[…],"promotions":[…]}
 */
public class JsonResponseHandler implements IResultContainer {
	private final ApplicationInfo applicationInfo;
	private final SettingCollection settings;
	private final PromotionCollection promotions;

	public JsonResponseHandler(String json) throws JSONException {
		JSONObject root = new JSONObject(json);
		JSONObject application = root.optJSONObject("application");
		applicationInfo = new ApplicationInfo(application == null ? null : application.optString("priority", null));
		// jsonver defaults to 1 when absent and is passed to SettingCollection together with the
		// settings array.
		settings = new SettingCollection(array(root, "settings"), root.optInt("jsonver", 1));
		promotions = new PromotionCollection(array(root, "promotions"));
	}

	private static JSONArray array(JSONObject root, String name) {
		JSONArray array = root.optJSONArray(name);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * The handler is itself the container, so this returns the same object.
	 */
	public IResultContainer getResultContainer() {
		return this;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	@Override
	public SettingCollection getSettings() {
		return settings;
	}

	@Override
	public PromotionCollection getPromotions() {
		return promotions;
	}
}
