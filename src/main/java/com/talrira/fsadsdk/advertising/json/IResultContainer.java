package com.talrira.fsadsdk.advertising.json;

/**
 * What the SDK's service answered to the startup request.
 */
public interface IResultContainer {
	ApplicationInfo getApplicationInfo();

	SettingCollection getSettings();

	PromotionCollection getPromotions();

	class ApplicationInfo {
		private final String priorityList;

		public ApplicationInfo(String priorityList) {
			this.priorityList = priorityList;
		}

		/** The comma separated provider priorities, or null when none came. */
		public String getPriorityList() {
			return priorityList;
		}
	}
}
