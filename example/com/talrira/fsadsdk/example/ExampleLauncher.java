/*
 * Drives ExampleActivity under Robolectric. It starts a local AdService fed from example/apps.json
 * and launches the activity with that service's address in the SERVER extra. It then advances the
 * main looper's clock one minute at a time for 16 minutes, printing which BannerView children show
 * an ad each minute. Finally it requests an interstitial, prints the text of the latest dialog's
 * first content child, tears the activity down and stops the service.
 */
package com.talrira.fsadsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AdService;
import standin.BannerView;

/**
 * Runs the example host app under Robolectric against the stand-in service:
 * `mvn -q test -Dtest=ExampleLauncher`. Each minute of the simulated clock it
 * prints the networks whose banners are visible.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	/**
	 * Runs queued main-looper tasks 40 times with a 10 ms real sleep between runs, about 400 ms in
	 * all. This gives work on background threads time to post results back, which are processed
	 * before the banners are read.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Only children that are BannerView and report showsAd are counted; other views in the layout
	 * are skipped.
	 */
	static List<String> visibleBanners(ExampleActivity activity) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < activity.adTarget.getChildCount(); i++) {
			View child = activity.adTarget.getChildAt(i);
			if (child instanceof BannerView && ((BannerView) child).showsAd()) names.add(((BannerView) child).getNetwork());
		}
		return names;
	}

	@Test
	public void run() throws Exception {
		AdService service = new AdService(new String(Files.readAllBytes(Paths.get("example/apps.json")), "UTF-8"));
		Intent intent = new Intent().putExtra(ExampleActivity.SERVER, service.getAddress());
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
		ExampleActivity activity = controller.get();

		for (int minute = 0; minute < 16; minute++) {
			settle();
			System.out.println("minute " + minute + ": visible banner " + visibleBanners(activity));
			// idleFor moves the looper clock forward 60 s and runs every task that falls due, so
			// delayed posts fire; minute 0 is printed before any advance.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		}

		activity.adManager.showInterstitial();
		settle();
		// android.R.id.content is the dialog's content frame, and HouseAd.show put its TextView
		// there as the first child.
		ViewGroup houseAd = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		System.out.println("interstitial: " + ((TextView) houseAd.getChildAt(0)).getText());
		// Tearing down the activity runs ExampleActivity's onPause and onDestroy, which forward to
		// the manager before the service stops.
		controller.pause().stop().destroy();
		service.stop();
	}
}
