/*
 * Base class for banner ad networks: it holds the shared state (visibility, a show counter and its
 * limit, the layout params and the owning AdManager) and turns public lifecycle calls into
 * subclass hooks. Each of create, pause, resume, refresh, close, show and hide starts an AsyncTask
 * whose background step does nothing, so the matching Internal hook runs later in onPostExecute on
 * the main thread. setAdManager must be called before create and before any hook, since most
 * helpers delegate to that manager. It also picks the first listed banner size that fits the
 * screen.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.AdManager;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.AdSize;

import java.util.List;

@SuppressLint("NewApi")
public abstract class AdProvider {
	/**
	 * Each constant's value equals its ordinal and its row index in bannerSizeMap, so fromInteger
	 * and the map lookups rely on both lists keeping the same order.
	 */
	protected enum BannerSizes {
		BANNER_120X20(0), 
		BANNER_120X600(1), 
		BANNER_168X28(2), 
		BANNER_216X36(3), 
		BANNER_300X50(4), 
		BANNER_320X50(5), 
		BANNER_300X250(6), 
		BANNER_468X60(7), 
		BANNER_480X60(8), 
		BANNER_728X90(9);

		private final int value;

		private BannerSizes(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Indexes values() directly, so a value outside 0 to 9 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static BannerSizes fromInteger(int value) {
			return values()[value];
		}
		
		/**
		 * Only 300x250, 468x60 and 728x90 have a matching Google AdSize here; any other size is
		 * logged and null is returned.
		 */
		public static AdSize toAdSize(BannerSizes bs)
		{
			AdSize size = null;

			switch (bs) {
			case BANNER_300X250:
				size = AdSize.MEDIUM_RECTANGLE;
				break;
			case BANNER_468X60:
				size = AdSize.FULL_BANNER;
				break;
			case BANNER_728X90:
				size = AdSize.LEADERBOARD;
				break;
			default:
				AdUtils.log("ERROR: matching AdSize not found for: " + bs);
			}
			
			return size;
		}
	}

	protected enum AdRequestErrors {
		ERROR_CODE_INTERNAL_ERROR(0), 
		ERROR_CODE_INVALID_REQUEST(1), 
		ERROR_CODE_NETWORK_ERROR(2), 
		ERROR_CODE_NO_FILL(3);

		private final int value;

		private AdRequestErrors(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Maps an error code by position (0 internal error, 1 invalid request, 2 network error, 3
		 * no fill); any other code throws ArrayIndexOutOfBoundsException.
		 */
		public static AdRequestErrors fromInteger(int value) {
			return values()[value];
		}
	}

	/**
	 * Rows of {size value, width, height}, where width and height are multiplied by the display
	 * density before being compared with pixel sizes.
	 */
	private static final int bannerSizeMap[][] = {
			{ BannerSizes.BANNER_120X20.getValue(), 120, 20 },
			{ BannerSizes.BANNER_120X600.getValue(), 120, 600 },
			{ BannerSizes.BANNER_168X28.getValue(), 168, 28 },
			{ BannerSizes.BANNER_216X36.getValue(), 216, 36 },
			{ BannerSizes.BANNER_300X50.getValue(), 300, 50 },
			{ BannerSizes.BANNER_320X50.getValue(), 320, 50 },
			{ BannerSizes.BANNER_300X250.getValue(), 300, 250 },
			{ BannerSizes.BANNER_468X60.getValue(), 468, 60 },
			{ BannerSizes.BANNER_480X60.getValue(), 480, 60 },
			{ BannerSizes.BANNER_728X90.getValue(), 728, 90 } };

	private AdManager mAdManager = null;
	protected boolean isHidden = false;
	private long mLastTimeUsed = 0;
	protected boolean mTimerActive = false;
	/**
	 * create resets this counter to zero and only incrementTimesShown raises it; canRefresh and
	 * resume compare it with showLimit, which defaults to 2 unless the manager supplies a positive
	 * limit.
	 */
	private int timesShown = 0;
	protected int showLimit = 2;
	/**
	 * Set at once by show, hide, pause and close, before their posted work runs, so isAdVisible
	 * reports the requested state rather than the completed one.
	 */
	private boolean adVisible = false;
	protected boolean testMode = false;
	/**
	 * Self reference handed to AdManager callbacks from inside the anonymous tasks.
	 */
	protected AdProvider instance = null;
	protected RelativeLayout.LayoutParams adParams = null;
	protected boolean portraitOnly = false;
	protected boolean createDone = false;

	public boolean isAdVisible() {
		return adVisible;
	}

	/**
	 * With showLimit 2, counts 0 and 1 allow a refresh and a count of 2 does not.
	 */
	public boolean canRefresh() {
		return timesShown < showLimit;
	}

	public void incrementTimesShown() {
		timesShown++;
		AdUtils.log("Times shown: " + timesShown);
	}

	/**
	 * Returns a 2 element int[] w,h
	 */
	protected static int[] getBannerSizeValues(BannerSizes bannerSize) {
		int val = bannerSize.getValue();
		int w = bannerSizeMap[val][1];
		int h = bannerSizeMap[val][2];

		AdUtils.log("Getting sizevalues " + bannerSize + " val: " + bannerSize.getValue());
		int[] result = { w, h };
		AdUtils.log("" + w + "X" + h);
		return result;
	}

	/**
	 * On API 17 and newer it uses the real display size, which includes system bars; otherwise it
	 * uses the app's display metrics, and a portrait reading is swapped so width is the longer
	 * side. Candidates are tried in list order and the first one that fits after scaling by
	 * density is returned, so lists should run largest first. Example: 800x480 pixels at density
	 * 1.5 rejects 728x90 (1092 > 800) and picks 468x60 (702 by 90). If none fit, 320x50 is
	 * returned even when it is not in the list.
	 */
	@SuppressLint("NewApi")
	protected static BannerSizes getOptimalSlotSize(Activity ctxt, List<BannerSizes> mappedBannerSizes) {
		DisplayMetrics displayMetrics = ctxt.getResources().getDisplayMetrics();
		double density = displayMetrics.density;
		double width = displayMetrics.widthPixels;
		double height = displayMetrics.heightPixels;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			DisplayMetrics outMetrics = new DisplayMetrics();
			ctxt.getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
			density = outMetrics.density;
			width = outMetrics.widthPixels;
			height = outMetrics.heightPixels;
			AdUtils.log("Used getRealMetrics to find optimal size");
		}
		
		if(width < height)
		{
			AdUtils.log("width > height, assuming invalid portrait state, switching.");
			double temp = width;
			width = height;
			height = temp;
		}
		
		AdUtils.log("Density: " + density + " " + width + "X" + height);

		for (BannerSizes bannerSize : mappedBannerSizes) {
			int sizeIndex = bannerSize.getValue();
			int w = bannerSizeMap[sizeIndex][1];
			int h = bannerSizeMap[sizeIndex][2];

			AdUtils.log("Testing " + bannerSize);
			if (w * density <= width && h * density <= height) {
				AdUtils.log("Optimal slot size found: " + bannerSize);
				return bannerSize;
			}
		}

		BannerSizes bannerSize = BannerSizes.BANNER_320X50;
		AdUtils.log("Default banner returned " + bannerSize);
		return bannerSize;
	}

	/**
	 * The subclass Initialize runs on the main thread after a no-op background step, so the
	 * constructor returns before Initialize has run.
	 */
	public AdProvider() {
		instance = this;

		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				Initialize();
			}
		};

		// From Honeycomb on, tasks go to the thread pool rather than queueing behind other
		// AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	public void setAdManager(AdManager admanager) {
		mAdManager = admanager;
	}

	protected int getXAlignment() {
		return mAdManager.getXAlignment();
	}

	protected int getYAlignment() {
		return mAdManager.getYAlignment();
	}

	protected AdManager getAdManager() {
		return mAdManager;
	}

	protected void onAdViewFailed() {
		mAdManager.onAdViewFailed(instance);
	}

	protected Activity getActivity() {
		return mAdManager.getActivity();
	}

	protected void trackPageView(String page) {
		mAdManager.trackPageView(page);
	}

	public boolean IsCreateDone() {
		return createDone;
	}

	protected RelativeLayout getAdTarget() {
		return mAdManager.getAdTarget();
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	public void create(final boolean testMode) {
		this.testMode = testMode;
		// A limit of 0 or less from the manager keeps the current showLimit.
		if (mAdManager.getProviderShowLimit() > 0) {
			showLimit = mAdManager.getProviderShowLimit();
		}

		BackgroundTask bt = new BackgroundTask() {

			@Override
			protected void onPostExecute(Void result) {
				// Layout params are built once and reused by every later create and refresh; the
				// alignment rule verbs are read from the AdManager at this moment.
				if (adParams == null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						adParams.addRule(getXAlignment());
						adParams.addRule(getYAlignment());
					} else {
						AdUtils.log("< HONEYCOMB detected, using 320X50 sized view for banners");
						// Below Honeycomb the banner gets a fixed 320 by 50 pixel box instead of
						// wrapping its content.
						adParams = new RelativeLayout.LayoutParams(320, 50);
						adParams.addRule(getXAlignment());
						adParams.addRule(getYAlignment());
					}

					AdUtils.log("adParams initialized");
				}

				// The counter is reset only here, so refresh and resume keep counting toward the
				// limit.
				timesShown = 0;
				createInternal(testMode);
				AdUtils.log(name + " - After Ad Load");
			}
		};
		// Copied into the task because onPostExecute logs the provider name.
		bt.testMode = testMode;
		bt.name = this.getName();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();

	}

	public final void pause() {
		AdUtils.log("Called AdPause on " + getName());
		adVisible = false;
		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				pauseInternal();
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	@SuppressLint("NewApi")
	public final boolean resume() {
		boolean res = false;
		AdUtils.log("Called AdResume on " + getName());

		// Only a count strictly above showLimit blocks a resume: with limit 2, a count of 3
		// reports failure to the manager, while 2 still resumes. The returned value only tells
		// whether resumeInternal was scheduled, not whether it worked.
		if (timesShown > showLimit) {
			AdUtils.log("Can't resume, showlimit reached");
			mAdManager.onAdViewFailed(instance);
			res = false;
		} else {
			BackgroundTask bt = new BackgroundTask() {
				@Override
				protected void onPostExecute(Void result) {
					resumeInternal();
				}
			};

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				bt.execute();
			res = true;
		}

		return res;
	}

	/**
	 * Closes and recreates the ad in one main-thread step with the test mode of the last create;
	 * unlike create, it leaves timesShown and adParams as they are.
	 */
	public final void refresh() {
		AdUtils.log("Refresh " + getName());
		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				closeInternal();
				createInternal(testMode);
			}
		};
		bt.testMode = testMode;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	public final void close() {
		adVisible = false;
		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				closeInternal();
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	public void markUsage() {
		mLastTimeUsed = System.currentTimeMillis();
	}

	/**
	 * Before any markUsage, or after resetUsage, this returns the whole current epoch time in
	 * milliseconds, so such a provider looks unused for the longest possible time.
	 */
	public long getTimeSinceLastUsed() {
		return System.currentTimeMillis() - mLastTimeUsed;
	}

	public void resetUsage() {
		mLastTimeUsed = 0;
	}

	public final void show() {
		adVisible = true;
		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				showInternal();
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	public final void hide() {
		adVisible = false;
		BackgroundTask bt = new BackgroundTask() {
			@Override
			protected void onPostExecute(Void result) {
				AdUtils.log("HIDE INTERNAL");
				hideInternal();
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			bt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			bt.execute();
	}

	public void recordClick() {
		AdStatisticRecorder.instance().recordClick(getName());
	}

	public void recordImpression() {
		AdStatisticRecorder.instance().recordImpression(getName());
	}

	/**
	 * Subclasses call this once an ad has loaded: in the NO_ADS host state the ad is paused and
	 * reported as failed, otherwise success is passed to the manager.
	 */
	protected void onAdViewSuccess() {
		// Additional logic to see if creation and display can be done or not
		AdManager.HostAppState hostAppState = AdManager.getHostAppState();
		if (hostAppState == AdManager.HostAppState.NO_ADS) {
			AdUtils.log("Ad loaded while not in show ads state. Cancelling show");
			pause();
			mAdManager.onAdViewFailed(instance);
		} else {
			mAdManager.onAdViewSuccess(instance);
		}
	}

	protected abstract void createInternal(boolean testMode);

	protected abstract void pauseInternal();

	protected abstract void resumeInternal();

	protected abstract void refreshInternal();

	protected abstract void closeInternal();

	protected abstract void hideInternal();

	protected abstract void showInternal();

	protected abstract void Initialize();

	public abstract String getName();

	/**
	 * doInBackground does nothing, so a task only serves to run onPostExecute on the main thread
	 * after passing through the executor. create sets both public fields and refresh sets only
	 * testMode.
	 */
	protected class BackgroundTask extends AsyncTask<Void, Void, Void> {
		public boolean testMode;
		public String name;

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

	}
}
