/*
 * Turns a JSON array of objects holding "name" and "value" strings into an in-memory list of
 * name/value settings, and answers case-insensitive lookups by name. A constructor picks one of
 * two parsers by format version. Both parsers walk the array in order and append through
 * addSetting, and lookups scan that same list from its start.
 */
package com.talrira.fsadsdk.advertising.json;

import android.util.Log;

import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingCollection {
	public class Setting {

		private String name;
		private String value;

		/**
		 * A missing "name" or "value" is logged, not thrown: a missing name leaves both fields
		 * null, and a missing value leaves only value null.
		 */
		public Setting(JSONObject json) {
			parseJson(json);
		}

		protected Setting(String name, String value) {
			this.name = name;
			this.value = value;
		}

		private void parseJson(JSONObject json) {
			try {
				this.name = json.getString("name");
				this.value = json.getString("value");
			} catch (JSONException e) {
				Log.d("fsad-sdk", e.getMessage());
			}
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	ArrayList<Setting> settings = new ArrayList<Setting>();

	public SettingCollection(JSONArray settingsJson) {
		parseJson(settingsJson);
	}
	
	/**
	 * Versions 2 and above use parseJsonV2; anything lower, including 0 or negative numbers, uses
	 * the original parser.
	 */
	public SettingCollection(JSONArray settingsJson, int jsonver) {
		if(jsonver>=2)
			parseJsonV2(settingsJson);
		else
			parseJson(settingsJson);
	}

	/**
	 * A non-object element stops the loop and keeps the settings already added, while an object
	 * lacking keys is still added with null fields.
	 */
	private void parseJson(JSONArray settingsJson) {
		try {
			for (int i = 0; i < settingsJson.length(); i++) {
				JSONObject o = settingsJson.getJSONObject(i);
				addSetting(new Setting(o));
			}
		} catch (JSONException e) {
			Log.d("fsad-sdk", e.getMessage());
		}
	}

	private void parseJsonV2(JSONArray settingsJson) {
		AdUtils.log("Parsing JsonV2 " + settingsJson);
		try {
			for (int i = 0; i < settingsJson.length(); i++) {
				JSONObject o = settingsJson.getJSONObject(i);
				// Here a missing key throws out of the whole loop, so that element and every later
				// one are dropped.
				String key = o.getString("name");
				String value = o.getString("value");
				addSetting(new Setting(key, value));
			}

			AdUtils.log("JsonV2 parse done");
		} catch (JSONException e) {
			AdUtils.log("Exception in parseJsonV2");
			Log.d("fsad-sdk", e.getMessage());
		}
	}

	public void addSetting(Setting setting) {
		settings.add(setting);
	}

	public List<Setting> getSettings() {
		return settings;
	}

	/**
	 * The first match in insertion order wins when names repeat, entries with a null name are
	 * skipped, and on no match a new Setting with empty name and value is returned instead of
	 * null.
	 */
	public Setting getSettingByName(String name) {
		for (Setting s : settings) {
			if (s.name != null && s.name.equalsIgnoreCase(name)) {
				return s;
			}
		}

		Setting s = new Setting("", "");
		return s;
	}

	public boolean settingExistsWithName(String name) {
		for (Setting s : settings) {
			if (s.name != null && s.name.equalsIgnoreCase(name)) { return true; }
		}

		return false;
	}
}
