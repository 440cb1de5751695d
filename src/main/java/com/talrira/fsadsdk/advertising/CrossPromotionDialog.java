/*
 * execute posts a delayed task to the main looper. When the task fires, show checks that the
 * manager is still usable and collects the promotions from its container whose package is not
 * installed. It picks one by startupCount modulo the number of candidates. The positive button
 * hands the chosen link to the LinkListener when one was given, and otherwise opens it with an
 * ACTION_VIEW intent.
 */
package com.talrira.fsadsdk.advertising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.talrira.fsadsdk.advertising.json.PromotionCollection.Promotion;

import java.util.ArrayList;
import java.util.List;

/**
 * After a timeout, offers one of the service's promotions whose app is not
 * installed; the promotions take turns from start to start.
 */
public class CrossPromotionDialog {
	private final AdManager manager;
	private final LinkListener linkListener;

	public CrossPromotionDialog(AdManager manager, LinkListener linkListener) {
		this.manager = manager;
		this.linkListener = linkListener;
	}

	public void execute(long timeoutMs, final int startupCount) {
		// The handler is bound to the main looper, so the dialog is built on the UI thread
		// whichever thread calls execute.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				show(startupCount);
			}
		}, timeoutMs);
	}

	private void show(int startupCount) {
		final Activity activity = manager.getActivity();
		// These checks run when the delay expires, not when execute is called. During the timeout
		// the activity may have finished, the container may still be missing, or the timeout may
		// have been disabled.
		if (manager.mAppReleaseTimeoutDisabled || activity == null || activity.isFinishing() || manager.getContainer() == null) {
			return;
		}

		List<Promotion> candidates = new ArrayList<Promotion>();
		for (Promotion promotion : manager.getContainer().getPromotions().getPromotions()) {
			if (!manager.isPackageInstalled(promotion.getPackageName())) {
				candidates.add(promotion);
			}
		}
		if (candidates.isEmpty()) {
			return;
		}

		// Example: with 3 candidates and startupCount 7, index 7 % 3 = 1 is chosen. Each later
		// start moves to the next candidate and wraps around.
		final Promotion promotion = candidates.get(startupCount % candidates.size());
		new AlertDialog.Builder(activity)
				.setTitle(promotion.getTitle())
				.setMessage(promotion.getMessage())
				.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (linkListener != null) {
							linkListener.onLinkClicked(promotion.getLink());
						} else {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.getLink())));
						}
					}
				})
				.setNegativeButton("No thanks", null)
				.show();
	}
}
