/*
 * Runs a rotating banner ad for a host activity and fetches per-app ad settings from a server.
 * Builder methods collect providers, layout, alignment and request options, and then manage()
 * loads counters, starts a looper thread and sorts providers by a stored priority string. It also
 * loads interstitials and launches an AsyncTask that posts device and app data to the server and
 * saves the returned priorities and settings. Provider callbacks and lifecycle calls
 * (onAdViewSuccess, onAdViewFailed, showAds, hideAds, connectivity loss) only post messages to the
 * static mHandler, so the rotation methods run on the provider thread in arrival order. manage()
 * must run before those calls, because mHandler is created there, and the static state is shared
 * by every AdManager instance.
 */
package com.talrira.fsadsdk.advertising;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.Comparators.AdProviderComparator;
import com.talrira.fsadsdk.advertising.Comparators.InterstitialProviderComparator;
import com.talrira.fsadsdk.advertising.analytics.AnalyticsProviderFactory;
import com.talrira.fsadsdk.advertising.analytics.IAnalyticsProvider;
import com.talrira.fsadsdk.advertising.analytics.ITrackingStrategy;
import com.talrira.fsadsdk.advertising.analytics.NativeTrackingStrategy;
import com.talrira.fsadsdk.advertising.json.EmptyJsonResultContainer;
import com.talrira.fsadsdk.advertising.json.IResultContainer;
import com.talrira.fsadsdk.advertising.json.JsonResponseHandler;
import com.talrira.fsadsdk.advertising.json.SettingCollection;
import com.talrira.fsadsdk.advertising.providers.AdProvider;
import com.talrira.fsadsdk.advertising.providers.Interstitials.InterstitialProvider;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.talrira.fsadsdk.advertising.utils.ApiHelper;
import com.talrira.fsadsdk.advertising.video.providers.VideoAdProvider;
import com.talrira.fsadsdk.network.NetworkChangeListener;
import com.talrira.fsadsdk.network.NetworkMonitor;
import com.talrira.fsadsdk.statistics.AdStatisticRecorder;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

public class AdManager implements NetworkChangeListener {
	/**
	 * Static and shared by all instances; IncomingHandler picks its branch from this value.
	 * Starting at NO_ADS means the first MSG_TYPE_SHOWADS goes through ShowAds, which creates the
	 * first provider.
	 */
	private static HostAppState hostAppState = HostAppState.NO_ADS; // this should be the initial state.
	/**
	 * Set by onPause when ads were showing and consumed by onResume, which then calls showAds and
	 * clears it.
	 */
	private static boolean showAdsOnResume = false;
	public static final String TAG = "fsad-sdk";
	/**
	 * One minute. Used as the delay before MSG_TYPE_SHOW_NEXT_AD after a successful load or
	 * refresh, and as the budget from which ShowAds subtracts accumulated time.
	 */
	private static final int AD_REFRESH_TIME_MS = 60000;
	private static final String sdkVersion = "1.1";

	/**
	 * Message codes for mHandler; what each one does depends on hostAppState, as dispatched in
	 * IncomingHandler.handleMessage.
	 */
	private static final int MSG_TYPE_SHOWADS = 1;
	private static final int MSG_TYPE_NOADS = 2;
	private static final int MSG_TYPE_SHOW_NEXT_AD = 3;
	private static final int MSG_TYPE_PROVIDER_FAILED = 4;
	private static final int MSG_TYPE_PROVIDER_SUCCESS = 5;
	private static final int MSG_TYPE_NETWORK_OFF = 7;


	/**
	 * mAdShowTime is set by ShowAds and mAdHideTime by NoAds; ShowAds adds their difference to
	 * timeCurrentAdShown, and ShowNextAd resets that total to 0.
	 */
	private long mAdShowTime = 0;
	private long mAdHideTime = 0;
	private long timeCurrentAdShown = 0;

	public static enum HostAppState {
		SHOW_ADS, NO_ADS, NETWORK_OFF
	};

	public static final Object obj = new Object();
	public static boolean paused = false;
	/**
	 * Created on the provider thread in AdProviderThread.run and null until then; callers that
	 * post to it directly rely on manage() having waited for mIsReady.
	 */
	private static Handler mHandler = null;
	/**
	 * Volatile so the polling loop in manage() sees the write made on the provider thread.
	 */
	private volatile boolean mIsReady = false;
	static final String PREFS_NAME = "ADMANAGER_SETTINGS";

	private static int mMarketVariation = 0;
	static String DEFAULT_AD_PRIORITY = "admob,in_mobi,millennial,mopub,mobfox";

	boolean hasNetworkConnection = true;
	ConnectivityManager connectivityManager = null;

	/**
	 * Installed on the provider thread; it only logs, and the thread still ends after an uncaught
	 * exception.
	 */
	Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable exc) {
			AdUtils.log("UNCAUGHT EXCEPTION");
			AdUtils.log(exc.getMessage());
		}
	};

	private AdProviderThread adProviderThread = null;
	/**
	 * Banner providers in the order they are tried; manage() replaces this list with a copy sorted
	 * by the priority string, and mCurrentAdProviderIdx indexes into it.
	 */
	List<AdProvider> mAdProviders = new ArrayList<AdProvider>();
	Map<String, VideoAdProvider> videoProviders = new HashMap<String, VideoAdProvider>();
	Activity mActivity = null;
	private boolean isStarted = false;
	private boolean TEST_MODE = false;
	private String analyticsId = "";
	private String testAdProviderList = "";
	private String testPackageName = "";
	final long REFRESH_LIMIT = 60000;
	LinkListener mLinkListener = null;

	private int analyticsProvider = 1;
	private IAnalyticsProvider mTracker = null;
	ProviderLoader mProviderLoader = new ProviderLoader();
	
	boolean mReceivedPriorities = false;
	boolean mAppReleaseTimeoutDisabled = false;
	CrossPromotionDialog mAppReleaseCheck = null;
	AppRatingDialog mAppRatingDialog = null;
	
	/**
	 * Must end with "/" because endpoint paths such as "api/startup_request" are appended
	 * directly; withBaseServerAddress keeps that rule.
	 */
	private String baseAddress = "https://ads3.acme.example:3000/";
	/**
	 * Query-string fragment for the GET request; getCountryCodes appends "&networkMcc=..." and
	 * "&simMcc=..." to it.
	 */
	private String mAdditionalRequestParams = "";
	/**
	 * Entries are merged into the "data" object of the POST body in getJsonFromServerPost.
	 */
	private HashMap<String,String> additionalReqParams = null;

	private String advertisingId = null;

	private int providerShowLimit = 0;

	private String networkMcc = "";

	private String simMcc = "";
	private String locale = null;

	private IResultContainer container = null;

	private ITrackingStrategy trackingStrategy = null;

	int mStartupCount = 0;
	int mStartupCountWithCurrentVersion = 0;
	int mCurrentVersionCode = 0;
	
	/**
	 * Integer.MIN_VALUE (the default when nothing is stored) means no saved value, and
	 * isLimitAdTrackingEnabled then falls back to adInfo.
	 */
	private int limitedTrackingEnabled;

	/**
	 * When true, interstitial providers are reordered by the provider
	 * priority string.
	 */
	private boolean reorderByServer = false;

	/**
	 * Set this to disable ads
	 */
	private boolean withoutAds = false;
	/**
	 * Chooses between getJsonFromServer (GET) and getJsonFromServerPost (POST) in
	 * getAdProviderPriorities.
	 */
	private boolean getRequest = false;
	private int mXAlignment = RelativeLayout.CENTER_HORIZONTAL;
	private int mYAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;

	AdvertisingIdClient.Info adInfo = null;
	
	/**
	 * Dispatches on hostAppState first and message type second; any pair not listed is dropped.
	 * For example, PROVIDER_FAILED while in NO_ADS is ignored, and NOADS in NO_ADS only pauses the
	 * current provider through NetworkOffNoAds.
	 */
	@SuppressLint("NewApi")
	static class IncomingHandler extends Handler {
		private final AdProviderThread adProviderThread;

		IncomingHandler(AdProviderThread adThread) {
			adProviderThread = adThread;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				AdUtils.log("Received " + msg.what + " CurrentState: "
						+ String.valueOf(hostAppState));

				switch (hostAppState) {
					case SHOW_ADS:
						switch (msg.what) {
							case MSG_TYPE_PROVIDER_SUCCESS:
								adProviderThread.ProviderSuccess((String) msg.obj);
								break;
							case MSG_TYPE_PROVIDER_FAILED:
								adProviderThread.ProviderFailed((String) msg.obj);
								break;
							case MSG_TYPE_SHOW_NEXT_AD:
								adProviderThread.ShowNextAd();
								break;
							case MSG_TYPE_NOADS:
								adProviderThread.NoAds();
								break;
							case MSG_TYPE_NETWORK_OFF:
								// Drops any pending delayed SHOW_NEXT_AD so no refresh fires after
								// the network is gone.
								mHandler.removeCallbacksAndMessages(null);
								adProviderThread.NetworkOff();
								break;
							default:
								break;
						}
						break;
					case NO_ADS:
						switch (msg.what) {
							case MSG_TYPE_PROVIDER_SUCCESS:
								adProviderThread.ProviderSuccess((String) msg.obj);
								break;
							case MSG_TYPE_SHOWADS:
								adProviderThread.ShowAds();
								break;
							case MSG_TYPE_NOADS:
								adProviderThread.NetworkOffNoAds();
								break;
							default:
								break;
						}
						break;
					case NETWORK_OFF:
						switch (msg.what) {
							case MSG_TYPE_NOADS:
								adProviderThread.NetworkOffNoAds();
								break;
							case MSG_TYPE_SHOWADS:
								adProviderThread.NetworkOffShowAds();
								break;
							default:
								break;
						}
						break;
					default:
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							AdUtils.log("Interrupted exception from Thread.sleep in AdManager");
							AdUtils.log(e.getLocalizedMessage());
							Thread.currentThread().interrupt();
						}
						break;
				}
			} catch (Exception e) {
				AdUtils.log(e.getMessage());
			}			
		}
	}

	/**
	 * Looper thread that owns banner rotation. failedProviders holds the names that failed since
	 * the last success; it is cleared on success and when the network returns. ShowNextAd refuses
	 * to refresh a listed provider, and ProviderFailed stops advancing once every provider is
	 * listed.
	 */
	@SuppressLint("NewApi")
	public class AdProviderThread extends Thread {

		int mCurrentAdProviderIdx = 0;
		AdProvider mCurrentProvider = null;
		AdManager adMan = null;
		List<String> failedProviders = null;

		public AdProviderThread(AdManager adManager) {
			adMan = adManager;
			failedProviders = new ArrayList<String>();
			if (!adMan.hasAdProviders()) {
				AdUtils.log("No ad providers so can't show ads");
			}
		}

		@Override
		public void run() {
			// The looper must be prepared before the handler is built so the handler binds to this
			// thread; mIsReady is set only after mHandler is assigned, which is what manage()
			// waits for.
			Looper.prepare();
			mHandler = new IncomingHandler(this);
			mIsReady = true;
			Looper.loop();
		}

		/**
		 * Acts only if connectivity is back: clears failures, returns to SHOW_ADS and posts
		 * SHOW_NEXT_AD. After NetworkOff the current provider is null and the index is 0, so
		 * ShowNextAd advances to index 1 (or wraps to 0 when there is a single provider).
		 */
		protected void NetworkOffShowAds() {
			if (adProviderThread.adMan.checkNetworkConnection()) {
				AdUtils.log("NetworkOffShowAds");
				adProviderThread.failedProviders.clear();
				hostAppState = HostAppState.SHOW_ADS;
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
			}
		}

		/**
		 * Pauses the current provider but leaves hostAppState unchanged.
		 */
		protected void NetworkOffNoAds() {
			AdUtils.log("NetworkOffNoAds");
			if (adProviderThread.mCurrentProvider != null) {
				adProviderThread.mCurrentProvider.pause();
			}
		}

		/**
		 * Used only to log the interval between successive ShowNextAd calls.
		 */
		private long lastShow = 0; 
		
		/**
		 * Clears pending refreshes so rotation stops while hidden, pauses the provider and records
		 * the hide time that ShowAds later uses.
		 */
		protected void NoAds() {
			AdUtils.log("SHOW_ADS - MSG_TYPE_NOADS");
			mHandler.removeCallbacksAndMessages(null);
			hostAppState = HostAppState.NO_ADS;

			if (adProviderThread.mCurrentProvider != null) {
				AdUtils.log("Provider should pause");
				adProviderThread.mCurrentProvider.pause();
			}

			adProviderThread.adMan.mAdHideTime = System.currentTimeMillis();
		}

		/**
		 * Closes and forgets the current provider and resets the index to 0, so rotation restarts
		 * from the start of the list when the network returns.
		 */
		protected void NetworkOff() {
			AdUtils.log("MSG_TYPE_NETWORK_OFF");
			if (mCurrentProvider != null) {
				mCurrentProvider.close();
				mCurrentProvider = null;
			}
			mCurrentAdProviderIdx = 0;
			hostAppState = HostAppState.NETWORK_OFF;
		}

		/**
		 * Only a success from the current provider is shown; it clears the failure list and
		 * schedules the next rotation one minute later. This also runs in NO_ADS, so an ad that
		 * finishes loading while hidden is still shown.
		 */
		protected void ProviderSuccess(String providerName) {
			if(mCurrentProvider != null && mCurrentProvider.getName().equals(providerName))
			{
				AdUtils.log("Ad show success. Clearing failed list");
				mCurrentProvider.show();
				failedProviders.clear();
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
			}
			else
			{
				// If we receive a success from a different ad provider than the current on, a previous
				// ad came through so close it
				AdUtils.log("Old adprovider success call detected, closing: " + providerName);
				// A success from a provider that is no longer current comes from a superseded
				// request, so every provider with that name is closed instead of shown.
				for(AdProvider adProvider : mAdProviders)
				{
					if(adProvider.getName().equals(providerName))
					{
						adProvider.close();
					}
				}
			}
			
		}

		/**
		 * Switches to SHOW_ADS even when the list is empty, then returns without scheduling
		 * anything. With no current provider, it creates one and schedules a full one-minute
		 * rotation; otherwise it resumes the existing ad with the time that remains.
		 */
		protected void ShowAds() {
			AdUtils.log("NO_ADS - MSG_TYPE_SHOWADS");
			mAdShowTime = System.currentTimeMillis();
			hostAppState = HostAppState.SHOW_ADS;
			AdUtils.log("Show ads in thread");
			if (mAdProviders == null || mAdProviders.isEmpty()) {
				AdUtils.log("Can't show ads since mAdProviders is empty");
				return;
			}
			if (mCurrentAdProviderIdx >= mAdProviders.size()) {
				AdUtils.log("Resetting ad provider list to 0");
				mCurrentAdProviderIdx = 0;
			}
			
			if (mCurrentProvider == null) {
				AdUtils.log("Current provider is null, requesting next provider");
				CreateProvider();
				mHandler.removeCallbacksAndMessages(null);
				mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
			} else {
					// mAdShowTime is now and mAdHideTime comes from the last NoAds. For example,
					// hidden at 100000 and shown at 130000 adds 30000 ms to the running total.
					long timeShown = adMan.mAdShowTime - adMan.mAdHideTime;
					AdUtils.log("Time shown " + timeShown);
					adMan.timeCurrentAdShown += timeShown;
					AdUtils.log("timeCurrentAdShown shown " + adMan.timeCurrentAdShown);
		
					long timeToNextRefresh = 0;
					if (timeToNextRefresh < 0) {
						timeToNextRefresh = AD_REFRESH_TIME_MS;
					} else {
						// Remaining delay is the interval minus the running total, clamped at
						// zero. With a total of 30000 the next rotation is in 30000 ms; with 70000
						// it is -10000, which becomes 0, so it fires immediately.
						timeToNextRefresh = AD_REFRESH_TIME_MS - adMan.timeCurrentAdShown;
						if (timeToNextRefresh < 0)
							timeToNextRefresh = 0;
					}
		
					AdUtils.log("Time to next refresh: " + timeToNextRefresh);
					mCurrentProvider.resume();
					mHandler.removeCallbacksAndMessages(null);
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, timeToNextRefresh);
			}
			
		}

		/**
		 * Each call cancels pending messages and resets the running time. It either refreshes the
		 * current provider or closes it and moves to the next one. The switching branch schedules
		 * nothing itself; the next rotation is scheduled by the new provider's success or failure
		 * callback.
		 */
		protected void ShowNextAd() {
			AdUtils.log("SHOW_ADS - MSG_TYPE_SHOW_NEXT_AD");
			if(lastShow > 0)
			{
				AdUtils.log("LAST SHOW " + (System.currentTimeMillis() - lastShow));
			}
			lastShow = System.currentTimeMillis();
			mHandler.removeCallbacksAndMessages(null);
			adProviderThread.adMan.timeCurrentAdShown = 0;
			if (mCurrentProvider != null
					&& mCurrentProvider.canRefresh()
					&& !failedProviders.contains(mCurrentProvider.getName())) {
				// Going offline is handed to NetworkOff through a message, which closes the
				// provider and sets NETWORK_OFF.
				if (!adProviderThread.adMan.checkNetworkConnection()) {
					mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
				}else{
					AdUtils.log("Refreshing current provider " + mCurrentProvider.getName());
					mCurrentProvider.incrementTimesShown();
					mCurrentProvider.refresh();
					mHandler.sendEmptyMessageDelayed(MSG_TYPE_SHOW_NEXT_AD, AD_REFRESH_TIME_MS);
					AdUtils.log("Refreshing " + mCurrentProvider.getName());
				}
			} else {
				if (mCurrentProvider != null) {
					mCurrentProvider.close();
					AdUtils.log("Closing current provider " + mCurrentProvider.getName());
				}
				AdUtils.log("Switching to next provider");
				// Advances cyclically: with three providers, index 2 becomes 3 and wraps to 0.
				mCurrentAdProviderIdx++;
				if (mCurrentAdProviderIdx >= mAdProviders.size()) {
					AdUtils.log("Resetting ad provider list to 0");
					mCurrentAdProviderIdx = 0;
				}
				CreateProvider();
			}
		}

		/**
		 * A failure from the current provider records its name once, hides and closes it, and
		 * posts SHOW_NEXT_AD. A failure from any other provider just closes providers with that
		 * name.
		 */
		protected void ProviderFailed(String failedProviderName) {
			AdUtils.log("MSG_TYPE_PROVIDER_FAILED - SHOW_ADS");
			
			if(mCurrentProvider!= null && mCurrentProvider.getName().equals(failedProviderName))
			{
				if (mCurrentProvider != null)
				{
					if(!failedProviders.contains(mCurrentProvider.getName())) {
						failedProviders.add(mCurrentProvider.getName());
						AdUtils.log("Added failed provider " + mCurrentProvider.getName());
					}
					AdUtils.log("Closing failed provider " + mCurrentProvider.getName());
					mCurrentProvider.hide();
					mCurrentProvider.close();
					mCurrentProvider = null;
					mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
				}
			}
			else
			{
				for(AdProvider adProvider : mAdProviders)
				{
					if(adProvider.getName().equals(failedProviderName))
					{
						AdUtils.log("Old provider failed, closing it " + failedProviderName);
						adProvider.close();
					}
				}
			}
			// This can queue a second SHOW_NEXT_AD, but the first one handled clears the queue at
			// its start, so only one runs. Once every provider has failed (for example 3 of 3), or
			// the device is offline, the state becomes NETWORK_OFF; from there only showAds,
			// through NetworkOffShowAds, restarts rotation.
			if ( failedProviders.size() < mAdProviders.size() && adProviderThread.adMan.checkNetworkConnection()) {
				mHandler.sendEmptyMessage(MSG_TYPE_SHOW_NEXT_AD);
				AdUtils.log("SHould show next ad");
			} else {
				hostAppState = HostAppState.NETWORK_OFF;
			}
		}

		/**
		 * Posting only; before run() has created the handler this only logs.
		 */
		protected void hideAdsInThread() {
			if (mHandler == null) {
				AdUtils.log("hideAdsInThread in thread not done, mHandler null");
			} else {
				mHandler.sendEmptyMessage(MSG_TYPE_NOADS);
			}
		}

		protected void showAdsInThread() {
			if (mHandler == null) {
				AdUtils.log("showAdsInThread in thread not done, mHandler null");
			} else {
				mHandler.sendEmptyMessage(MSG_TYPE_SHOWADS);
			}
		}

		/**
		 * Precondition: mAdProviders is non-empty, because get(0) would otherwise throw; ShowAds
		 * checks this before calling. create receives TEST_MODE so the provider can request test
		 * ads.
		 */
		private void CreateProvider() {


			if (mCurrentAdProviderIdx >= mAdProviders.size()) {
				AdUtils.log("Resetting ad provider list to 0");
				mCurrentAdProviderIdx = 0;
			}

			mCurrentProvider = mAdProviders.get(mCurrentAdProviderIdx);
			mCurrentProvider.create(TEST_MODE);
			
			AdUtils.log("AdManager provider thread initialized");
		}
	}

	/**
	 * @return the current state of the host app
	 */
	public static HostAppState getHostAppState() {
		return hostAppState;
	}

	public boolean isReady() {
		return mIsReady;
	}

	/**
	 * Set by the constructors and read by manage(); mActivity is the copy set by initialise and
	 * cleared by onDestroy.
	 */
	Activity activity;
	private RelativeLayout adTarget;

	/**
	 * Constructor with just activity as a reference (probably for interstitial
	 * ads).
	 * 
	 * @param activity
	 */
	public AdManager(Activity activity) {
		// The activity-only form disables banners, so manage() skips sorting and the
		// ProviderLoader; interstitials still get a manager.
		this.activity = activity;
		this.withoutAds = true;
		mInterstitialManager = new InterstitialManager(activity);
	}


	/**
	 * Constructor with layout as a reference
	 * 
	 * @param activity
	 * @param layout
	 */
	public AdManager(Activity activity, RelativeLayout layout) {

		this.activity = activity;
		this.adTarget = layout;

		mInterstitialManager = new InterstitialManager(activity);
	}

	private LinkListener linkListener;

	/**
	 * Constructor with layout and linklistener as reference
	 * 
	 * @param activity
	 * @param layout
	 * @param linkListener
	 */
	public AdManager(Activity activity, RelativeLayout layout,
			LinkListener linkListener) {
		this.activity = activity;
		this.adTarget = layout;
		this.linkListener = linkListener;
		mInterstitialManager = new InterstitialManager(activity);
	}

	/**
	 * Registers this instance in NetworkMonitor's static fields. It loads startup counters with a
	 * default of 1, the stored advertising id and limited-tracking flag, then the country codes
	 * before statistics recording is initialised with the package name.
	 */
	private void initialise(Activity activity, LinkListener linkListener) {

		AdUtils.log("Initialising AdManager with baseAddress: " + baseAddress);
		mActivity = activity;

		mLinkListener = linkListener;
		NetworkMonitor.isConnected = hasNetworkConnection;
		NetworkMonitor.listener = this;

		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 1);
		mStartupCountWithCurrentVersion = getPrefValueInt(mActivity,
				"startup_counter_currentversion", 1);
		advertisingId = ApplicationSettings.getValueString(mActivity,
				"AdvertisingId", null);
		limitedTrackingEnabled = ApplicationSettings.getValueInt(mActivity,
				"LimitedTracking", Integer.MIN_VALUE);

		getCountryCodes();
		AdStatisticRecorder.init(this, getPackageName());
	}

	/**
	 * Override the root layout as implicitly inferred from the activity.
	 * 
	 * @param layout
	 * @return
	 */
	public AdManager withLayout(RelativeLayout layout) {
		adTarget = layout;
		return this;
	}

	public RelativeLayout getAdTarget() {
		return adTarget;
	}

	/**
	 * Allow logging to console on this adMan
	 * 
	 * @return
	 */
	public AdManager withLogging() {
		AdUtils.logEnabled = true;

		return this;
	}

	/**
	 * Starts an AdvertisingIdTask for this manager; any exception thrown while starting it is
	 * logged and the builder chain continues.
	 */
	public AdManager withAdvertisingId() {
		try {
			AdvertisingIdTask advId = new AdvertisingIdTask(this);
			advId.execute();
		} catch (Exception ex) {
			AdUtils.log("Could not get the advertising ID: " + ex.getMessage());
		}
		
		return this;
	}

	/**
	 * Insure that you use a known test package name, this is only used for
	 * debug mode.
	 * 
	 * @param packageName
	 * @return
	 */
	public AdManager withTestPackageName(String packageName) {
		testPackageName = packageName;
		return this;
	}

	/**
	 * Add an ad provider to this ad manager
	 * 
	 * @param adProvider
	 * @return
	 */
	public AdManager withAdProvider(AdProvider adProvider) {
		// setAdManager lets the provider report back through onAdViewSuccess and onAdViewFailed.
		// Providers added before manage() are included in the priority sort.
		AdUtils.log("Adding banner support for the " + adProvider.getName()
				+ " network");

		adProvider.setAdManager(this);
		mAdProviders.add(adProvider);

		return this;
	}

	/**
	 * Removes ad provider from current ad provider manager list
	 * 
	 * @param adProvider
	 * @return
	 */
	public AdManager removeAdProvider(AdProvider adProvider) {
		if (!mAdProviders.contains(adProvider))
			return this;

		mAdProviders.remove(adProvider);

		return this;

	}

	/**
	 * Add an interstitial provider to this ad manager
	 * 
	 * @param adProvider
	 * @return
	 */
	public AdManager withInterstitialProvider(InterstitialProvider adProvider) {
		AdUtils.log("Adding interstitial support for the "
				+ adProvider.getName() + " network");

		mInterstitialManager.addInterstitialProvider(adProvider);

		return this;
	}

	public AdManager withVideoProvider(VideoAdProvider videoProvider) {
		videoProvider.setAdManager(this);
		videoProviders.put(videoProvider.getName(), videoProvider);
		return this;
	}

	/**
	 * Sets the market variation for the app.<br>
	 * By default market variation is 0.
	 * @param marketVariation
	 * @return
	 */
	public AdManager withMarketVariation(int marketVariation) {
		// Static, so the last value set applies to every instance; manage() uses it for the
		// default priority, askRating uses it, and platform names derive from it.
		mMarketVariation = marketVariation;
		return this;
	}

	public AdManager inTestMode() {
		TEST_MODE = true;
		return this;
	}

	public AdManager withProviderLimit(int show) {
		this.providerShowLimit = show;
		return this;
	}

	/**
	 * Sets this app in a mode where no ads will be shown.
	 * 
	 * @return
	 */
	public AdManager withoutAds() {
		withoutAds = true;
		return this;

	}

	/**
	 * Override the default ad provider list.
	 * 
	 * @param list
	 * @return
	 */
	public AdManager withOverridingProviderString(String list) {
		testAdProviderList = list;
		return this;
	}

	/**
	 * Set request parameters to be pushed to the API.
	 * 
	 * @param params
	 * @return
	 */
	public AdManager withRequestParameters(String params) {
		mAdditionalRequestParams = params;
		return this;
	}

	public AdManager withRequestParameters(HashMap<String,String> params) {
		additionalReqParams = params;
		return this;
	}

	public AdManager withGetRequest() {
		getRequest = true;
		return this;
	}

	/**
	 * Change the base address of so it can be used in a development environment
	 * @param baseAddress
	 * @return
	 */
	public AdManager withBaseServerAddress(String baseAddress)
	{
		// A value without a trailing slash gets one appended, so later path concatenation stays
		// valid.
		if(!baseAddress.endsWith("/"))
		{
			this.baseAddress = baseAddress + "/";
		}
		else
		{
			this.baseAddress = baseAddress;
		}

		AdUtils.log("Setting base server address to: " + this.baseAddress);

		return this;
	}

	/**
	 * Choose which side of the screen the ad should be aligned by passing the
	 * RelativeLayout.ALIGN_PARENT_LEFT or RelativeLayout.ALIGN_PARENT_RIGHT
	 * 
	 * @param alignment
	 * @return
	 */
	public AdManager withXAlignment(int alignment) {
		mXAlignment = alignment;
		return this;
	}

	/**
	 * Choose which side of the screen the ad should be aligned vertically by
	 * passing RelativeLayoutALIGN_PARENT_TOP or
	 * RelativeLayoutALIGN_PARENT_BOTTOM
	 * 
	 * @param alignment
	 * @return
	 */
	public AdManager withYAlignment(int alignment) {
		mYAlignment = alignment;
		return this;
	}

	public void setAnalyticsCategoryId(String category) {
		if (mTracker != null) {
			mTracker.setMainEventId(category);
		}
	}

	public AdManager withAnalyticsProvider(int analytics, String exp) {
		AdUtils.log("withAnalyticsProvider");
		return withAnalyticsProvider(analytics, exp, null);
	}

	/**
	 * if strategy is null it uses by default
	 * {@link NativeTrackingStrategy}
	 * 
	 * @param analytics
	 *            provider type
	 * @param exp
	 *            id of analytics tool
	 * @param strategy
	 *            the object to define when to send data
	 * 
	 * @return this
	 */
	public AdManager withAnalyticsProvider(int analytics, String exp,
			ITrackingStrategy strategy) {
		AdUtils.log("withAnalyticsProvider 2");
		analyticsProvider = analytics;
		analyticsId = exp;

		// A null strategy is replaced by NativeTrackingStrategy; when this overload is never
		// called, trackingStrategy stays null.
		this.trackingStrategy = strategy == null ? new NativeTrackingStrategy()
				: strategy;
		return this;
	}

	public int getStartUpCount() {
		return mStartupCount;
	}

	public int getStartCountWithVersion() {
		return mStartupCountWithCurrentVersion;
	}

	public String getAdditionalParameters() {
		return mAdditionalRequestParams;
	}

	public int getCurrentVersionCode() {
		return mCurrentVersionCode;
	}

	/**
	 * Calling this method with true sorts the interstitial providers by the
	 * provider priority string; otherwise they keep the order they were added
	 * in.
	 * 
	 * @return this
	 */
	public AdManager reorderInterstitials(boolean enable) {
		// Read only in manage(), so it must be set before manage() runs.
		this.reorderByServer = enable;
		return this;
	}

	/**
	 * Created in every constructor, so the interstitial methods can be called before manage().
	 */
	InterstitialManager mInterstitialManager = null;

	public void loadInterstitial() {
		mInterstitialManager.loadInterstitial();
	}

	public void showInterstitial() {
		mInterstitialManager.showInterstitial();
	}

	/**
	 * Start managing this ad, uses the priorities from the last get request to
	 * the fsads service if possible
	 */
	public void manage() {
		// Upper-casing with Locale.US keeps the country code independent of the device's own case
		// rules.
		this.locale = activity.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
		initialise(activity, linkListener);

		// The thread is created once per instance; repeated manage() calls reuse it.
		if (adProviderThread == null) {
			try {
				adProviderThread = new AdProviderThread(this);
				adProviderThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
				adProviderThread.start();
				AdUtils.log("AdProviderThread initialized");
			} catch (Exception ex) {
				AdUtils.log(ex.getMessage());
			}
		}


		// wait until the provider thread has created its handler
		while (isReady() == false) {
			try {
				AdUtils.log("sleeping");
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		AdUtils.log("Using Acme SDK Version " + sdkVersion);

		DeviceCapabilities.detectCapabilities(mActivity);

        String appVersionId = "VERSION_NA";
        
		try {
			PackageInfo pInfo;
			pInfo = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
            // For example, versionCode 12 and versionName "2.0" give "12/2.0"; it stays
            // "VERSION_NA" if the lookup fails.
            appVersionId =
                    pInfo.versionCode + "/" + pInfo.versionName;
			mCurrentVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Overwrites the static default with the market-specific list; an empty result is replaced
		// by a fixed list just below.
		DEFAULT_AD_PRIORITY = MarketVariation.getDefaultAdPriority(locale, mMarketVariation);
		AdUtils.log("Default ad priority: " + DEFAULT_AD_PRIORITY);

		if(DEFAULT_AD_PRIORITY.length() == 0)
		{
			DEFAULT_AD_PRIORITY = "in_mobi,millennial,admob";
			AdUtils.log("Default ad priority was empty, setting to: " + DEFAULT_AD_PRIORITY);
		}
		
		// A list saved by an earlier server fetch takes precedence over the default, and in test
		// mode a non-empty override list takes precedence over both.
		String startupPriorities = getPrefValueString(mActivity,
				"providerpriority", DEFAULT_AD_PRIORITY);

		if (TEST_MODE && testAdProviderList.length() > 0) {
			startupPriorities = testAdProviderList;
		}

		AdUtils.log("Interstitials enabled: " + ((mInterstitialManager.isEnabled()) ? "Yes" : "No"));

		if (mInterstitialManager.isEnabled()) {
			if (reorderByServer) {
				InterstitialProviderComparator interComparator = new InterstitialProviderComparator(
						startupPriorities);
				mInterstitialManager.mInterstitialProviders = interComparator
						.sort(mInterstitialManager.mInterstitialProviders);
			}

			if (AdUtils.logEnabled) {
				StringBuilder listBuilder = new StringBuilder(
						"Interstitial list: ");
				for (InterstitialProvider interProvider : mInterstitialManager.mInterstitialProviders) {
					listBuilder.append(interProvider.getName() + " ");
				}
				AdUtils.log(listBuilder.toString());
			}

			// start initial load in 5s delay
			new CountDownTimer(5000, 1000) {
				public void onTick(long millisUntilFinished) {

				}

				public void onFinish() {
					mInterstitialManager.loadInterstitial();
				}
			}.start();

		}

		AdUtils.log("AdStats: " + AdStatisticRecorder.instance().toString());
		// Logs the accumulated statistics and then clears them on each manage().
		AdStatisticRecorder.instance().clearCounters();

		startAnalyticsSession();


		AdUtils.log("Ads enabled: " + ((hasAdProviders()) ? "Yes" : "No"));

		if (!withoutAds) {
			AdUtils.log("Ads Enabled - loading....");

			// Sorts by the stored or default list, not by the list now being fetched; the fetched
			// list is only saved by ProviderLoader and takes effect on a later manage().
			AdProviderComparator comparator = new AdProviderComparator(
					startupPriorities);
			mAdProviders = comparator.sort(mAdProviders);

			AdUtils.log("Calling mproviderloader");

			// mProviderLoader is created once with the instance, and an AsyncTask can execute only
			// once, so this branch can run only once per AdManager.
			mProviderLoader.execute(this);
		} else {
			AdUtils.log("Ads disabled - continuing...");
		}
		
		mAppRatingDialog = new AppRatingDialog(this, mMarketVariation);

		trackPageView("appStartup/" + appVersionId);

		// The handler acts on NETWORK_OFF only in SHOW_ADS, so in the initial NO_ADS state this
		// message has no effect.
		if (!checkNetworkConnection()) {
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		}
	}

	/**
	 * NETWORK_OFF and SHOW_ADS both count as not paused.
	 */
	public boolean isPaused() {
		return hostAppState == HostAppState.NO_ADS;
	}

	private boolean hasAdProviders() {
		return mAdProviders.size() > 0;
	}

	public boolean canShowAds() {
		return hasAdProviders();
	}

	/**
	 * Starts a session only when none exists and an analytics id was configured; any failure
	 * leaves mTracker null, which makes trackPageView a no-op.
	 */
	private void startAnalyticsSession() {
		try {
			if (mTracker == null && analyticsId.length() != 0) {

				mTracker = AnalyticsProviderFactory.create(analyticsProvider,
						mActivity, analyticsId, trackingStrategy);
				mTracker.startTracking();
			}
		} catch (Exception ex) {
			mTracker = null;
		}
	}
	
	public String getBaseAddress()
	{
		return this.baseAddress;
	}

	private void stopAnalyticsSession() {
		try {
			if (mTracker != null) {
				mTracker.stopTracking();
				mTracker = null;
			}
		} catch (Exception ex) {
			mTracker = null;
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * Only sets the flag that stop, onPause and onResume check.
	 */
	public void start() {

		if (!isStarted) {
			isStarted = true;
		}
	}

	public void stop() {
		AdUtils.log("AdManager: stopAdView");

		if (!isStarted) {
			AdUtils.log("AdManager not started so can't stop");
		} else if (hasAdProviders()) {
			onPause();
		}
	}

	/**
	 * Remembers whether ads were showing so onResume can restart them, stops analytics and posts
	 * NOADS. Only manage() starts the analytics session again.
	 */
	public void onPause() {
		
		if(!isStarted) {
			AdUtils.log("AdManager not started so can't pause");
		} else {
		
			if (hostAppState == HostAppState.SHOW_ADS) {
				showAdsOnResume = true;
				AdUtils.log("Should show ads onResume");
			}
		
			AdUtils.log("AdManager: pause");
			
			stopAnalyticsSession();
			hideAds();
		}
	}

	/**
	 * With providers present but the manager not started, it returns before counting the launch;
	 * with no providers the counter increases regardless.
	 */
	public void onResume() {
		AdUtils.log("AdManager: resume");
		
		if (hasAdProviders()) {
			
			if(!isStarted) {
				AdUtils.log("AdManager not started so can't resume");
				return;
			}
			
			AdStatisticRecorder.instance().sendStatistics();
		}

		increaseStartupCounter();

		if (showAdsOnResume) {
			showAdsOnResume = false;
			showAds();

			AdUtils.log("Last state was showads, resuming ad show");

		}
	}

	/**
	 * Providers may call this from any thread; posting the name makes the failure handling run on
	 * the provider thread in order.
	 */
	public void onAdViewFailed(AdProvider provider) {
		Message msgProviderFailed = Message.obtain();
		msgProviderFailed.what = MSG_TYPE_PROVIDER_FAILED;
		msgProviderFailed.obj = provider.getName();
		mHandler.sendMessage(msgProviderFailed);
		
		AdUtils.log("onAdViewSuccess");
	}

	public void hideAds() {
		AdUtils.log("AdManager: hideAds");
		if (adProviderThread != null) {
			adProviderThread.hideAdsInThread();
		} else {
			AdUtils.log("Adproviderthread is null, can't hideAds()");
		}
	}
	
	/**
	 * Requires manage() to have created adProviderThread.
	 */
	public void showAds()
	{
		adProviderThread.showAdsInThread();
	}
	
	public List<Reward> getPendingInstallRewards() {
		
		return Reward.getPendingInstallRewards(mActivity);
	}
	
	public void updateRewardsStatus(List<Reward> rewards) {
		
		Reward.updateRewardsStatus (rewards, mActivity);
	}

	/**
	 * 
	 * @return the package name of the activity
	 */
	public String getPackageName() {
		return mActivity.getPackageName();
	}

	/**
	 * Runs on the ProviderLoader background thread. A null server result is replaced by the
	 * default list, so the default is then saved as the priority. The UI-thread task runs after
	 * the fetch has saved settings, so reward settings are read fresh.
	 */
	String getAdProviderPriorities() {
		try {
			String countryName = mActivity.getResources().getConfiguration().locale.getCountry();
			String packageName = mActivity.getPackageName();
			// A non-empty test package name replaces the real one in the request.
			if (testPackageName.length() > 0) {
				packageName = testPackageName;
			}

			String platformName = MarketVariation.derivePlatformName(mMarketVariation);

			AdUtils.log("Initial request...");
			String resultString;

			// Do get or post depending on the getRequest setting
			if(getRequest)
			{
				resultString = getJsonFromServer(packageName, countryName, String.valueOf(mCurrentVersionCode), platformName);
			}
			else
			{
				resultString = getJsonFromServerPost(packageName, countryName, String.valueOf(mCurrentVersionCode), platformName, networkMcc);
			}

			AdUtils.log("Priorities are " + ((resultString == null) ? "NULL" : resultString));
			
			if (resultString == null) {
				AdUtils.log("Priorities are null. Initialising...");
				resultString = DEFAULT_AD_PRIORITY;
			}
			final AdManager manager = this;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					updatePendingRewards();
					mAppReleaseCheck = new CrossPromotionDialog(manager, mLinkListener);
					// Starts the cross-promotion check with a 10000 ms argument and the stored
					// startup counter.
					mAppReleaseCheck.execute(10000L, getPrefValueInt(manager.getActivity(), "startup_counter", 1));
				}
            });
			
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Any exception while reading promotions is treated as having none.
	 */
	public boolean hasPromotions() {
		try {
			return container != null ? container.getPromotions().hasPromotions() : false;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	/**
	 * Reads the install-reward settings; the amount key is built from the package, as
	 * "reward.install.<package>.amount". A reward is queued only when the feature value is 1, the
	 * package is non-empty, the amount is positive and the package is not installed.
	 */
	private void updatePendingRewards () {
		
		int rewardInstallOn = ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.install.on", 0);
		String rewardInstallPackage = ApplicationSettings.getValueString(mActivity.getApplicationContext(), "reward.install.package", null);
		int rewardInstallAmount = ApplicationSettings.getValueInt(mActivity.getApplicationContext(), "reward.install." + rewardInstallPackage + ".amount", 0);
		
		if (rewardInstallOn == 1 && rewardInstallPackage != null && !rewardInstallPackage.equals("") && rewardInstallAmount > 0
				&& !isPackageInstalled(rewardInstallPackage))
			Reward.addPendingReward(rewardInstallPackage, rewardInstallAmount, mActivity);
	}

    /**
     * Sends {"data": {...}} with fixed fields, then extra parameters, then device capabilities;
     * later puts overwrite keys of the same name, so capabilities win over extras and extras win
     * over fixed fields. Non-200 gives an empty container and a null result.
     */
    @SuppressWarnings("unchecked")
    /**
     * Gets the server settings json object by doing a POST json sending the
     * settings to the server
     *
     * @param packageName
     * @param countryName
     * @param appVersionName
     * @param platformName
     * @param networkMcc
     * @return
     */
    private String getJsonFromServerPost(String packageName,
                                         String countryName, String appVersionName,
                                         String platformName, String networkMcc) {
        String priorityList = null;

        AdUtils.log("Starting POST request");

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(baseAddress + "api/startup_request");

            postRequest.addHeader("content-type", "application/json");

            AdUtils.log("POST: " + baseAddress + "api/startup_request");

    		JSONObject requestBody = new JSONObject();
    		JSONObject requestData = new JSONObject();
            Map<String, String> map = DeviceCapabilities
                    .getDeviceCapabilitiesAsMap();

    		requestData.put("jsonver", 2);
    		requestData.put("package_name", packageName);
    		requestData.put("locale", countryName);
            requestData.put("mcc", networkMcc);
    		requestData.put("version", appVersionName);
    		requestData.put("platform", platformName);
    		requestData.put("startCount", mStartupCount);
    		requestData.put("currentversionstartcount", mStartupCountWithCurrentVersion);
    		
    		if(additionalReqParams != null){
    		// Iterates a copy, so removing entries while iterating leaves additionalReqParams
    		// itself unchanged.
    		Iterator<Map.Entry<String, String>> it = new HashMap<String, String>(additionalReqParams).entrySet().iterator();
    		 while (it.hasNext()) {
    		        Map.Entry<String, String> pairs = it.next();
    		        requestData.put(pairs.getKey(), pairs.getValue());
    		        it.remove();
    		    }
    		}
    		
    		if (map != null) {
                Iterator<Map.Entry<String, String>> it = map.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    requestData.put(pairs.getKey(), pairs.getValue());
                    it.remove();
                }
            }

    		requestBody.put("data", requestData);
    		
    		StringEntity se = new StringEntity(requestBody.toJSONString());
    		postRequest.setEntity(se);

            AdUtils.log("POST: " + requestBody.toJSONString());

            HttpResponse response = httpClient.execute(postRequest);
            AdUtils.log("Response code is "
                    + response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() != 200) {
                container = new EmptyJsonResultContainer();
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        response.getEntity().getContent(), "UTF-8"));
                // Only the first line of the body is parsed, so the response is expected on a
                // single line.
                String jsonString = in.readLine();
                in.close();
                JsonResponseHandler handler = new JsonResponseHandler(
                        jsonString);
                container = handler.getResultContainer();
                // Settings are saved only after a successful parse, replacing the stored ones.
                priorityList = container.getApplicationInfo().getPriorityList();
                saveSettingsFromContainer();
            }
            httpClient.getConnectionManager().shutdown();

        } catch (Exception e) {
            AdUtils.log("error: " + e.getMessage());
        }

        return priorityList;
    }

	/**
	 * Gets the server settings json as a string (that will be parsed to
	 * priorities).
	 * 
	 * @param packageName
	 * @param countryName
	 * @param appVersionName
	 * @param platformName
	 * @return
	 */
	private String getJsonFromServer(String packageName, String countryName, String appVersionName, String platformName) {
		String priorityList = null;
		try {
			String urlString = ApiHelper.getStartUpRequestUrl(baseAddress,
					packageName, countryName, appVersionName, platformName,
					mStartupCount, mStartupCountWithCurrentVersion,
					mAdditionalRequestParams);

			URI url = new URI(urlString);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGetRequest = new HttpGet(url);

			HttpResponse response = httpClient.execute(httpGetRequest);
			AdUtils.log("Response code is "
					+ response.getStatusLine().getStatusCode());

			if (response.getStatusLine().getStatusCode() != 200) {
				container = new EmptyJsonResultContainer();
			} else {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));

				String jsonString = in.readLine();
				in.close();

				JsonResponseHandler handler = new JsonResponseHandler(
						jsonString);
				container = handler.getResultContainer();
				priorityList = container.getApplicationInfo().getPriorityList();
				saveSettingsFromContainer();
			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			AdUtils.log("error: " + e.getMessage());
		}

		return priorityList;
	}

	/**
	 * Replaces the stored application settings with the settings that came
	 * from the server.
	 */
	private void saveSettingsFromContainer() {
		try {
			if(container != null)
			{
				List<SettingCollection.Setting> settings = container.getSettings().getSettings();
		
				if((settings.size() > 0))
				{
					AdUtils.log("Clearing settings");
					ApplicationSettings.clearSettings(mActivity.getApplicationContext());
		
					for(SettingCollection.Setting setting : settings)
					{
						ApplicationSettings.setValue(mActivity.getApplicationContext(), setting.getName(), setting.getValue());
					}
				}
			}
		} catch(Exception ex) {
			AdUtils.log("Could not save settings: " + ex.getMessage());
		}
	}
	
	public IResultContainer getContainer() {
		return container;
	}

	/**
	 * Each preference helper swallows exceptions; a failed read returns the given default. Writes
	 * use commit, which writes synchronously, and the string writer goes through the application
	 * context with the same file name.
	 */
	public static int getPrefValueInt(Context context, String key,
			int defaultValue) {
		int retVal = defaultValue;

		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			retVal = settings.getInt(key, defaultValue);

		} catch (Exception e) {
			// do nothing
		}

		return retVal;
	}

	public static void setPrefValueInt(Context context, String key, int value) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(key, value);
			editor.commit();
		} catch (Exception e) {

		}
	}

	public static String getPrefValueString(Context context, String key,
			String defaultValue) {
		String strValue = defaultValue;

		try {
			SharedPreferences settings = context.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			strValue = settings.getString(key, defaultValue);

		} catch (Exception e) {
			// do nothing
		}
		return strValue;
	}

	public static void setPrefValueString(Context context, String key,
			String value) {
		try {
			SharedPreferences settings = context.getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception e) {

		}
	}

	public void trackPageView(String category) {
		try {
			if (mTracker != null) {
				mTracker.trackPageView(category);
			}
		} catch (Exception e) {
		}
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void onDestroy() {
		stopAnalyticsSession();
		stop();
		mActivity = null;
	}

	public void onAdViewSuccess(AdProvider provider) {
		Message msgProviderSuccess = Message.obtain();
		msgProviderSuccess.what = MSG_TYPE_PROVIDER_SUCCESS;
		msgProviderSuccess.obj = provider.getName();

		mHandler.sendMessage(msgProviderSuccess);

		AdUtils.log("onAdViewSuccess " + provider.getName());
	}

	/**
	 * mProviderPriorities starts from DEFAULT_AD_PRIORITY as it was when this AdManager was built,
	 * before manage() changes the default. onPostExecute runs on the UI thread: a null result
	 * falls back to the stored list and is tracked, while a non-null one is saved for the next
	 * manage(). mReceivedPriorities is set in both cases.
	 */
	private class ProviderLoader extends AsyncTask<AdManager, Void, Void> {

		AdManager mAdManager = null;
		String mProviderPriorities = DEFAULT_AD_PRIORITY;

		@Override
		protected Void doInBackground(AdManager... adManager) {
			try {
				mAdManager = adManager[0];
				mProviderPriorities = getAdProviderPriorities();
			} catch (Exception e) {
				AdUtils.log("Exception in background: " + e.getMessage());
				mProviderPriorities = null;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mProviderPriorities == null) {
				// didnt receive any
				// stored priorities from preferences
				mProviderPriorities = getPrefValueString(mActivity,
						"providerpriority", DEFAULT_AD_PRIORITY);
				trackPageView("providerpriority/didnt_receive");
			} else {
				// saving new priorities
				setPrefValueString(mActivity, "providerpriority",
						mProviderPriorities);
			}

			mReceivedPriorities = true;
		}
	}

	/**
	 * Reads with a default of 0 and stores the value plus one, so mStartupCount holds the previous
	 * count: the first launch gives 0 and stores 1, the next gives 1 and stores 2. A version
	 * change stores 1 and sets the per-version field to 0.
	 */
	private void increaseStartupCounter() {
		mStartupCount = getPrefValueInt(mActivity, "startup_counter", 0);
		setPrefValueInt(mActivity, "startup_counter", mStartupCount + 1);

		int lastVersionCode = getPrefValueInt(mActivity, "last_versioncode", -1);
		
		if (lastVersionCode != mCurrentVersionCode) {
			setPrefValueInt(mActivity, "last_versioncode", mCurrentVersionCode);
			setPrefValueInt(mActivity, "startup_counter_currentversion", 1);
			mStartupCountWithCurrentVersion = 0;
		} else {
			mStartupCountWithCurrentVersion = getPrefValueInt(mActivity,
					"startup_counter_currentversion", 0);
			setPrefValueInt(mActivity, "startup_counter_currentversion",
					mStartupCountWithCurrentVersion + 1);
		}
	}

	/**
	 * Each call increments RATE_COUNTER; the dialog appears on calls 8, 16 and so on while
	 * APP_RATED is 0. Market variation 8 returns before counting.
	 */
	public void askRating() {

		// No rating prompt for market variation 8
		if (mMarketVariation == 8) return;
		
		int rate_counter = getPrefValueInt(mActivity.getApplicationContext(),
				"RATE_COUNTER", 0);
		rate_counter++;
		setPrefValueInt(mActivity.getApplicationContext(), "RATE_COUNTER",
				rate_counter);

		int rateDialogShown = getPrefValueInt(mActivity.getApplicationContext(),
				"APP_RATED", 0);

		if (rate_counter % 8 == 0 && rateDialogShown == 0) {
			mAppRatingDialog.showDialog();
		}
	}
	
    // -------------------------------------------------
    // Check does application exist by package name
    // -------------------------------------------------
    public boolean isPackageInstalled(String packagename) {

    	// In test mode every package is reported as not installed; otherwise a lookup that throws
    	// NameNotFoundException means not installed.
    	if(TEST_MODE)
    		return false;
    	
        PackageManager pm = mActivity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }
    
	/**
	 * The flag is set only once a cross-promotion check exists and stays set after that.
	 */
	public void disablePopupDialogs() {
		try {
			if (!mAppReleaseTimeoutDisabled) {
				if (mAppReleaseCheck != null) {
					mAppReleaseTimeoutDisabled = true;
				}
			}	
		} catch (Exception ex) {
			// Do nothing
		}
	}

    public String getPlatformName() {
    	return MarketVariation.derivePlatformName(mMarketVariation);
    }
    
    /**
     * A stored id wins, then the id from adInfo, then the empty string.
     */
    public String getAdvertisingId () {
        return advertisingId != null ? advertisingId : (adInfo != null ? adInfo.getId() : "");
    }

    /**
     * A stored value of 1 means true and any other stored value means false; the MIN_VALUE
     * sentinel defers to adInfo, or false when that is absent.
     */
    public boolean isLimitAdTrackingEnabled() {
        return limitedTrackingEnabled > Integer.MIN_VALUE ?
                limitedTrackingEnabled == 1 : (adInfo != null? adInfo.isLimitAdTrackingEnabled() : false);
    }

    /**
     * The network operator is skipped on CDMA phones. The first three characters of an operator
     * string such as 12345 give "123", which is appended to the GET parameters. Because initialise
     * calls this on each manage(), repeated calls append again.
     */
    private void getCountryCodes() {
        try {
            TelephonyManager manager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkOperator = manager.getNetworkOperator();
                    if (networkOperator != null && networkOperator.length() >= 3) {
                        networkMcc = networkOperator.substring(0, 3);
                        AdUtils.log("Network MCC determined to be: " + networkMcc);
                        mAdditionalRequestParams += "&networkMcc=" + networkMcc;
                    }
                }

                String simOperator = manager.getSimOperator();
                if (simOperator != null && simOperator.length() >= 3) {
                    simMcc = simOperator.substring(0, 3);
                    AdUtils.log("SIM MCC determined to be: " + simMcc);
                    mAdditionalRequestParams += "&simMcc=" + simMcc;
                }
            }
        } catch (Exception exc) {
            AdUtils.log("Could not determine country network codes: " + exc.getMessage());
        }
    }

    public String getNetworkMcc() {
        return networkMcc;
    }

    public String getSimMcc() {
        return simMcc;
    }

    public String Locale() {
        return locale;
    }

    public int getXAlignment() {
        return mXAlignment;
    }

    public int getYAlignment() {
        return mYAlignment;
    }

    public int getProviderShowLimit() {
        return providerShowLimit;
    }

    /**
     * The ConnectivityManager is fetched lazily. Before an activity exists this reports connected,
     * and the last computed result is kept in hasNetworkConnection.
     */
    private boolean checkNetworkConnection() {
		
		if (connectivityManager == null) {
			
			if (mActivity == null) {
				return true;
			}
			
			connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
				
		if (connectivityManager != null) {
			
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			hasNetworkConnection = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			AdUtils.log("Connected = " + hasNetworkConnection);
		}

		return hasNetworkConnection;
	}

	/**
	 * Only loss of connectivity is acted on; regaining it posts nothing, so rotation restarts
	 * through showAds, which reaches NetworkOffShowAds.
	 */
	@Override
	public void onConnectivityChanged(boolean isConnected) {
		if (!isConnected) {
			AdUtils.log("Network turned off");
			mHandler.sendEmptyMessage(MSG_TYPE_NETWORK_OFF);
		}
	}
}
