/*
 * Drives a Samsung AdHubView that already exists in the activity's layout, found by the view id
 * given to the constructor. createInternal initializes it with the inventory id at 320x50,
 * attaches the listener and starts the ad. onAdReceived and onAdFailed then report the result.
 * Close, pause, resume, show and hide do nothing for this provider.
 */
package com.talrira.fsadsdk.advertising.providers;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

public class AdProviderSamsung extends AdProvider implements AdNotificationListener
{
	private AdHubView adView = null;
	private String inventoryId;
	private int viewId;

	public AdProviderSamsung(String inventoryId, int layoutId, int viewId)
	{
		this.inventoryId = inventoryId;
		this.viewId = viewId;
	}
	
	@Override
	public String getName()
	{
		return "samsung";
	}

	@Override
	protected void Initialize()
	{
		// Not used
	}

	@Override
	public void createInternal(boolean testMode)
	{
		try
		{
			AdUtils.log(this.getName() + " - onProviderCreate");
			// Looks the view up in the activity layout rather than creating one. A missing id
			// gives null, and the init call on the next line then throws into the catch below.
			this.adView = (AdHubView) getActivity().findViewById(viewId);		
			this.adView.init(getActivity(), this.inventoryId, AdSize.BANNER_320x50);
			this.adView.setListener(this);
			
			AdUtils.log(this.getName() + " - loading ad");
			this.adView.startAd();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal()
	{
		// no need to implement
	}

	@Override
	protected void pauseInternal()
	{
		// no need
	}

	@Override
	protected void resumeInternal()
	{
		// no need
	}

	@Override
	public void hideInternal()
	{
		// no need to implement
	}

	@Override
	public void showInternal()
	{
		// no need to impl
	}

	public void onAdFailed(AdHubView arg0, Exception e)
	{
		AdUtils.log(this.getName() + " - Ad loading failed - " + e.getMessage());
		// Reports the failure with no null check, since the view is never cleared by this
		// provider.
		this.onAdViewFailed();
	}

	public void onAdReceived(AdHubView arg0)
	{
		AdUtils.log(this.getName() + " - Ad loaded");
		// Only a page view and the success report are sent here; no impression is recorded for
		// this provider.
		this.trackPageView("adreceived/samsung");
		this.onAdViewSuccess();
	}

	@Override
	protected void refreshInternal()
	{
		// Calls startAd again on the same view. If createInternal never assigned a view, refresh
		// does nothing.
		if(this.adView != null)
			this.adView.startAd();
	}
}
