/*
 * Shows an AlertDialog with two buttons. Rate stores APP_RATED = 1 through
 * AdManager.setPrefValueInt, then opens the store page that MarketVariation.getStoreLink builds
 * for this package. Later only dismisses the dialog.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app in the store of its market variation; once
 * rated it never asks again.
 */
public class AppRatingDialog {
	private final AdManager manager;
	private final int marketVariation;

	public AppRatingDialog(AdManager manager, int marketVariation) {
		this.manager = manager;
		this.marketVariation = marketVariation;
	}

	public void showDialog() {
		final Activity activity = manager.getActivity();
		new AlertDialog.Builder(activity)
				.setTitle("Enjoying this app?")
				.setMessage("Please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before the store is opened, so it stays set even
						// when starting the store activity fails.
						AdManager.setPrefValueInt(activity, "APP_RATED", 1);
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(MarketVariation.getStoreLink(marketVariation, activity.getPackageName()))));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}
}
