/*
 * Wraps the InMobi banner SDK as an ad provider. Initialize registers the app id with InMobi.
 * createInternal picks a slot from bannerSizes, builds an IMBanner, starts a load and adds the
 * banner to the ad target. The IMBannerListener callbacks then report the result through
 * onAdViewSuccess or onAdViewFailed. The banner field is the shared state: every lifecycle method
 * checks it for null, and closeInternal or a failed create clears it. Automatic refresh is off at
 * creation and while hidden or paused, and is set to 60 while shown or resumed.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class AdProviderInMobi extends AdProvider implements IMBannerListener
{
	private String inMobiId;
	/**
	 * Set by createInternal and cleared by closeInternal or a failed create. Callbacks and
	 * lifecycle methods treat null as having no ad.
	 */
	private IMBanner banner = null;
	
	/**
	 * Candidate sizes for getOptimalSlotSize. The switch below also has cases for 300x250 and
	 * 120x600, which are reached only if the helper returns a size outside this list.
	 */
	private List<BannerSizes> bannerSizes = new ArrayList<AdProvider.BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90,
			BannerSizes.BANNER_468X60,
			BannerSizes.BANNER_320X50));
	
	/***
	 * Initialize the instance with the ad id and enable portrait only mode
	 * 
	 * @param inMobiId
	 * @param portraitOnly
	 */
	public AdProviderInMobi(String inMobiId, boolean portraitOnly)
	{
		this.inMobiId = inMobiId;
		// Stores the flag in the inherited portraitOnly field. The one-argument constructor leaves
		// that field at its inherited default.
		this.portraitOnly = portraitOnly;
	}
	
	/***
	 * Initialize with the inMobi id
	 * @param inMobiId
	 */
	public AdProviderInMobi(String inMobiId)
	{
		this.inMobiId = inMobiId;
	}
	
	@Override
	protected void Initialize()
	{
		// Registers the app id before any banner is built; createInternal passes the same id again
		// to the IMBanner.
		InMobi.initialize(getActivity(), inMobiId);
	}

	@Override
	public String getName()
	{
		return "in_mobi";
	}

	@Override
	public void createInternal(boolean testMode)
	{
		// Stays false unless every step below, including addView, completes, so any exception
		// leaves it false.
		this.createDone = false;
		
		try
		{
			AdUtils.log(this.getName() + " - onProviderCreate");
			
			if(AdUtils.logEnabled)
				InMobi.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
			
			// Default used when the optimal size matches no case below, for example BANNER_480X60
			// would keep 320x50.
			int slotId = IMBanner.INMOBI_AD_UNIT_320X50;
			BannerSizes optimal = this.getOptimalSlotSize(getActivity(), this.bannerSizes);
			
			// Map the optimal size to the matching InMobi ad unit
			switch(optimal)
			{
				case BANNER_728X90: slotId = IMBanner.INMOBI_AD_UNIT_728X90;	break;
				case BANNER_300X250: slotId = IMBanner.INMOBI_AD_UNIT_300X250;	break;
				case BANNER_320X50:	slotId = IMBanner.INMOBI_AD_UNIT_320X50;	break;
				case BANNER_468X60: slotId = IMBanner.INMOBI_AD_UNIT_468X60;	break;
				case BANNER_120X600: slotId = IMBanner.INMOBI_AD_UNIT_120X600;	break;
			}
			
			AdUtils.log("InMobi banner size optimal set to " + optimal);
			
			this.banner = new IMBanner(getActivity(), inMobiId, slotId);
			// Automatic refresh stays off until showInternal or resumeInternal sets it to 60.
			this.banner.setRefreshInterval(IMBanner.REFRESH_INTERVAL_OFF);
			this.banner.setBackgroundColor(Color.TRANSPARENT);
			// The listener is attached before loadBanner so that the request's success or failure
			// callback reaches this provider.
			this.banner.setIMBannerListener(this);
			this.banner.loadBanner();
			
			AdUtils.log(this.getName() + " - Called load ad");
			
			this.getAdTarget().addView(this.banner, this.adParams);	
			this.banner.setBackgroundColor(Color.TRANSPARENT);
			this.createDone = true;
		}
		catch(Exception e)
		{
			// A null optimal size also ends up here, because switching on a null enum throws
			// NullPointerException.
			banner = null;
			AdUtils.log(getName() + " " + e.getMessage());
			onAdViewFailed();
		}
		catch(OutOfMemoryError error)
		{
			// Running out of memory while building the view is handled like any other failure: the
			// banner is dropped and failure is reported.
			banner = null;
			AdUtils.log(getName() + " Out of memory");
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal()
	{
		if(this.banner != null)
		{
			this.getAdTarget().removeView(this.banner);
			// Detaching the listener keeps late SDK callbacks from reaching this provider after
			// close.
			this.banner.setIMBannerListener(null);
			this.banner = null;
		}
	}

	@Override
	public void onShowBannerScreen(IMBanner arg0)
	{
		AdUtils.log("InMobi SHOWBANNER");
		if(this.banner != null)
			this.banner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1)
	{
		// An interaction is counted as a click, and it sends the same page view that a received ad
		// sends.
		this.trackPageView("adreceived/inmobi");
		this.recordClick();
	}

	@Override
	public void onBannerRequestFailed(IMBanner arg0, IMErrorCode errorCode)
	{
		AdUtils.log(this.getName() + " - Banner failed with error " + errorCode.name());
		// Closes the provider through the inherited close() before reporting the failure.
		this.close();
		
		this.onAdViewFailed();
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner view)
	{
		// A success can arrive after closeInternal has nulled the banner. In that case the
		// provider is hidden instead of reporting success.
		if(this.banner == null) 
		{
			AdUtils.log("Can't load inmobi ad, view is null");
			this.hide();
			return;
		}
		
		this.onAdViewSuccess();
		this.recordImpression();
		this.trackPageView("adreceived/inmobi");
		
	}

	@Override
	public void onDismissBannerScreen(IMBanner arg0)
	{
		// Ignore
	}

	@Override
	public void onLeaveApplication(IMBanner arg0)
	{
		// Ignore
	}

	@Override
	protected void resumeInternal()
	{
		AdUtils.log("InMobi RESUME");
		if(this.banner != null)
		{
			this.banner.setVisibility(View.VISIBLE);
			// Turns automatic refresh back on; pauseInternal and hideInternal set it to
			// REFRESH_INTERVAL_OFF again.
			this.banner.setRefreshInterval(60);
		}
		else
		{
			AdUtils.log("InMobi banner is null can't resume");
			// Resuming without a banner is reported as a failed ad, as are show and pause.
			onAdViewFailed();
		}
	}

	@Override
	public void pauseInternal()
	{
		AdUtils.log("InMobi PAUSE");
		if(this.banner != null)
		{
			this.banner.setVisibility(View.GONE);
			this.banner.setRefreshInterval(IMBanner.REFRESH_INTERVAL_OFF);
		}
		else
		{
			onAdViewFailed();
			AdUtils.log("Can't pause inmobi, view null");
		}
	}

	@Override
	public void showInternal()
	{
		AdUtils.log("InMobi SHOW");
		if(this.banner != null)
		{
			this.banner.setVisibility(View.VISIBLE);
			this.banner.setRefreshInterval(60);
		}
		else
		{
			AdUtils.log("Can't show inmobi, view null");
			onAdViewFailed();
		}
	}

	@Override
	public void hideInternal()
	{
		AdUtils.log("InMobi HIDE");
		if(this.banner != null)
		{
			this.banner.setVisibility(View.GONE);
			this.banner.setRefreshInterval(IMBanner.REFRESH_INTERVAL_OFF);
		}
		else
			AdUtils.log("Can't hide inmobi, view null");
	}

	@Override
	protected void refreshInternal()
	{
		if(this.banner != null)
		{
			// Requests a new ad on the existing banner. With no banner, refresh does nothing.
			this.banner.loadBanner();
			AdUtils.log("InMobi banner refresh done");
		}
	}
}
