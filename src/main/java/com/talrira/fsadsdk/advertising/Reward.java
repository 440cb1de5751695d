/*
 * Static helpers over a private preferences file that maps a package name to an amount.
 * addPendingReward stores an amount only for a package not yet present. getPendingInstallRewards
 * returns entries with a positive amount whose package is installed. updateRewardsStatus sets the
 * given rewards to 0, after which they are no longer returned.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An install reward: the amount the host hands out once the promoted package
 * is installed. Each package is rewarded once; a given reward is kept with
 * amount 0 so that it is not added again.
 */
public class Reward {
	static final String PREFS_NAME = "ADMANAGER_REWARDS";

	private final String packageName;
	private final int amount;

	Reward(String packageName, int amount) {
		this.packageName = packageName;
		this.amount = amount;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getAmount() {
		return amount;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void addPendingReward(String packageName, int amount, Activity activity) {
		// contains is also true for an entry with amount 0, so a reward that has already been
		// given is never added again.
		if (!prefs(activity).contains(packageName)) {
			prefs(activity).edit().putInt(packageName, amount).commit();
		}
	}

	public static List<Reward> getPendingInstallRewards(Activity activity) {
		List<Reward> rewards = new ArrayList<Reward>();
		for (Map.Entry<String, ?> entry : prefs(activity).getAll().entrySet()) {
			// Every value in this file is written with putInt, so each entry reads back as an
			// Integer.
			int amount = (Integer) entry.getValue();
			// Amount 0 marks a reward already given. A package that is not installed stays pending
			// and is returned on a later call once it is installed.
			if (amount > 0 && isInstalled(activity, entry.getKey())) {
				rewards.add(new Reward(entry.getKey(), amount));
			}
		}
		return rewards;
	}

	public static void updateRewardsStatus(List<Reward> rewards, Activity activity) {
		SharedPreferences.Editor editor = prefs(activity).edit();
		for (Reward reward : rewards) {
			editor.putInt(reward.packageName, 0);
		}
		editor.commit();
	}

	private static boolean isInstalled(Context context, String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// is mapped to false.
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
