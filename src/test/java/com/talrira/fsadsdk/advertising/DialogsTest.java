/*
 * Tests the popup dialogs. A promotion dialog built from the promotions entry of APPS appears ten
 * seconds after the release check exists. Its positive button hands the link to a listener, or
 * starts a VIEW intent when there is no listener. No dialog is expected when popups are disabled,
 * the promoted package is installed, or the package has no promotions. The rating prompt appears
 * on every eighth askRating until rated, and never for market variation 8.
 */
package com.talrira.fsadsdk.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends HostAppTestBase {
	/**
	 * Receives each link the listener in the first test is given.
	 */
	final List<String> links = new ArrayList<String>();

	/**
	 * Waits until mAppReleaseCheck exists, moves the looper clock by seconds, and returns the
	 * newest AlertDialog, or null if none was shown. Calling dialogAfter(9) and then
	 * dialogAfter(1) checks the 9 and 10 second marks.
	 */
	AlertDialog dialogAfter(int seconds) {
		waitFor(() -> manager.mAppReleaseCheck != null);
		advance(seconds);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the positive button, then runs the main looper for 50 ms so the work posted by the
	 * click completes.
	 */
	static void accept(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	@Test
	public void promotionShowsAfterTenSecondsAndItsButtonHandsOnTheLink() {
		manager = new AdManager(activity, target, link -> links.add(link)).withBaseServerAddress(service.getAddress());
		manager.manage();
		assertNull(dialogAfter(9));
		AlertDialog dialog = dialogAfter(1);
		assertEquals("Promo Game", shadowOf(dialog).getTitle().toString());
		accept(dialog);
		assertEquals("[http://promo.example/game]", links.toString());
	}

	@Test
	public void withoutAListenerTheLinkIsOpened() {
		newManager().manage();
		accept(dialogAfter(10));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://promo.example/game", intent.getDataString());
	}

	@Test
	public void noDialogWhenDisabledInstalledOrWithoutPromotions() {
		newManager().manage();
		waitFor(() -> manager.mAppReleaseCheck != null);
		// Popups are disabled only after the release check exists, yet no dialog is expected at
		// ten seconds.
		manager.disablePopupDialogs();
		assertNull(dialogAfter(10));
		// The manager is destroyed before the next one starts, so the two cases do not share a
		// running startup request.
		destroy();

		PackageInfo game = new PackageInfo();
		game.packageName = "com.promo.game";
		shadowOf(activity.getPackageManager()).installPackage(game);
		newManager().manage();
		assertNull(dialogAfter(10));
		destroy();

		newManager().withTestPackageName("com.unknown.app").manage();
		assertNull(dialogAfter(10));
	}

	@Test
	public void everyEighthAskShowsTheRatingUntilRated() {
		newManager().manage();
		for (int i = 0; i < 7; i++) manager.askRating();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		manager.askRating();
		accept(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		// reset clears the latest dialog, so the null check below sees only dialogs from the
		// sixteen later asks, which include two eighth asks.
		ShadowAlertDialog.reset();
		for (int i = 0; i < 16; i++) manager.askRating();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void marketVariationEightNeverAsks() {
		newManager().withMarketVariation(8).manage();
		for (int i = 0; i < 16; i++) manager.askRating();
		manager.withMarketVariation(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
