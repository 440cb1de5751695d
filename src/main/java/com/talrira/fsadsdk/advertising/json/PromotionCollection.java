/*
 * Builds one Promotion from each JSON object in the array and skips entries that are not objects.
 * optString returns an empty string for a missing field, so a promotion can have an empty package,
 * title, message or link.
 */
package com.talrira.fsadsdk.advertising.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The apps the service promotes.
 */
public class PromotionCollection {
	public static class Promotion {
		private final String packageName;
		private final String title;
		private final String message;
		private final String link;

		Promotion(JSONObject json) {
			packageName = json.optString("package");
			title = json.optString("title");
			message = json.optString("message");
			link = json.optString("link");
		}

		public String getPackageName() {
			return packageName;
		}

		public String getTitle() {
			return title;
		}

		public String getMessage() {
			return message;
		}

		public String getLink() {
			return link;
		}
	}

	/**
	 * getPromotions returns this list itself rather than a copy, so any change a caller makes
	 * shows up here.
	 */
	private final List<Promotion> promotions = new ArrayList<Promotion>();

	public PromotionCollection(JSONArray promotionsJson) {
		for (int i = 0; i < promotionsJson.length(); i++) {
			JSONObject json = promotionsJson.optJSONObject(i);
			if (json != null) {
				promotions.add(new Promotion(json));
			}
		}
	}

	public boolean hasPromotions() {
		return !promotions.isEmpty();
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}
}
