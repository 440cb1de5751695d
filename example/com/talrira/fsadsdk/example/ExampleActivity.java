/*
 * Builds a RelativeLayout with an AdHubView pinned to its top and hands that layout to an
 * AdManager configured through chained with* calls. The service address comes from the launching
 * intent's SERVER extra, so whoever starts the activity chooses the service. After configuration,
 * onCreate calls manage(), start() and showAds() in that order. onResume, onPause and onDestroy
 * relay to the manager; pause and destroy do so before the activity's own super call.
 */
package com.talrira.fsadsdk.example;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sec.android.ad.AdHubView;
import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.providers.AdProviderAdmob;
import com.talrira.fsadsdk.advertising.providers.AdProviderInMobi;
import com.talrira.fsadsdk.advertising.providers.AdProviderMillenial;
import com.talrira.fsadsdk.advertising.providers.AdProviderMoPub;
import com.talrira.fsadsdk.advertising.providers.AdProviderMobFox;
import com.talrira.fsadsdk.advertising.providers.AdProviderSamsung;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;

/** A host app: banners at the bottom of its layout, a Samsung banner view at the top, and a house-ad interstitial. */
public class ExampleActivity extends Activity {
	static final String SERVER = "server";
	/**
	 * The id given to the AdHubView; the same value is passed to AdProviderSamsung in onCreate, so
	 * both places must change together.
	 */
	static final int SAMSUNG_VIEW_ID = 1001;

	RelativeLayout adTarget;
	AdManager adManager;

	/** The app's own interstitial: a house ad shown as a full-screen dialog. */
	static class HouseAd extends InterstitialProvider {
		/**
		 * Set by load and cleared by show, so each load permits exactly one show.
		 */
		private boolean loaded = false;

		public String getName() {
			return "house";
		}

		public void load(Activity activity) {
			loaded = true;
		}

		public boolean isLoaded() {
			return loaded;
		}

		public void show(Activity activity) {
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			TextView text = new TextView(activity);
			text.setText("House ad: try our other games!");
			dialog.setContentView(text);
			dialog.show();
			// Clearing the flag makes isLoaded false again, so InterstitialManager's next
			// showInterstitial finds nothing loaded and calls load instead of showing the same ad
			// twice.
			loaded = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adTarget = new RelativeLayout(this);
		AdHubView samsungView = new AdHubView(this);
		// The id is set before the view is added, so the layout and the provider configured below
		// refer to the same number.
		samsungView.setId(SAMSUNG_VIEW_ID);
		RelativeLayout.LayoutParams top = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		top.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adTarget.addView(samsungView, top);
		setContentView(adTarget);

		// getStringExtra gives null when the intent carries no SERVER extra; the launcher sets it
		// from its AdService.
		adManager = new AdManager(this, adTarget)
				.withBaseServerAddress(getIntent().getStringExtra(SERVER))
				.withLogging()
				.withAdProvider(new AdProviderAdmob("ca-app-pub-0000000000000000/0000000000"))
				.withAdProvider(new AdProviderInMobi("4028cb8b2c3a0b45012c406824e800ba"))
				.withAdProvider(new AdProviderMillenial("28911"))
				.withAdProvider(new AdProviderMoPub("agltb3B1Yi1pbmNyDAsSBFNpdGUY", "aglrw2M8Tj1cklSiVZpYHZXybKEN"))
				.withAdProvider(new AdProviderMobFox("a7f1c2d3e4b5a6978812"))
				.withAdProvider(new AdProviderSamsung("xv0d000000001z", 0, SAMSUNG_VIEW_ID))
				.withInterstitialProvider(new HouseAd());
		adManager.manage();
		adManager.start();
		adManager.showAds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adManager.onResume();
	}

	@Override
	protected void onPause() {
		adManager.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adManager.onDestroy();
		super.onDestroy();
	}
}
