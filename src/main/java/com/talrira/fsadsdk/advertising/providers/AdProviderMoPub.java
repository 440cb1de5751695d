/*
 * Wraps MoPub's MoPubView banner as an ad provider, with a separate ad unit id for tablets.
 * createInternal builds the view and swaps in the tablet id when DeviceCapabilities reports a
 * tablet. It then starts loading and attaches the view hidden at full width. onBannerLoaded and
 * onBannerFailed report the result to the inherited success and failure hooks. mMoPubView is
 * shared by all methods; closeInternal destroys and clears it, after which late callbacks are
 * ignored or hide the provider.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.DeviceCapabilities;
import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class AdProviderMoPub extends AdProvider implements MoPubView.BannerAdListener
{
	private MoPubView mMoPubView = null;
	private String moPubPublisherId;
	/**
	 * Ad unit id that replaces moPubPublisherId on tablets.
	 */
	private String tabletId;
	
	public AdProviderMoPub(String bannerId, String tabletId)
	{
		this.moPubPublisherId = bannerId;
		this.tabletId = tabletId;
	}
	
	@Override
	public String getName()
	{
		return "mopub";
	}

	@Override
	public void createInternal(boolean testMode)
	{
		try
		{
			AdUtils.log(this.getName() + " - onProviderCreate");
			this.mMoPubView = new MoPubView(getActivity());
			
			if(DeviceCapabilities.getDeviceType(getActivity()) == "tablet")
			{
				// Overwrites the phone id in place, so later creates on the same instance keep
				// using the tablet id.
				this.moPubPublisherId = this.tabletId;
			}
			
			// Replaces the inherited adParams with a full-width, wrap-content box placed by the
			// manager's vertical alignment.
			this.adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Only the vertical rule is added, since the width already spans the parent.
			this.adParams.addRule(getYAlignment());
			this.mMoPubView.setBackgroundColor(Color.TRANSPARENT);
			this.mMoPubView.setAdUnitId(this.moPubPublisherId);
			this.mMoPubView.loadAd();
			this.mMoPubView.setVisibility(View.GONE);
			this.mMoPubView.setBannerAdListener(this);
			// MoPub reloads ads on its own; refreshInternal can still force a reload with loadAd.
			this.mMoPubView.setAutorefreshEnabled(true);
			getAdTarget().addView(this.mMoPubView, adParams);	
			AdUtils.log(this.getName() + " - Called load ad");
		}
		catch(Exception e)
		{
			AdUtils.log(this.getClass() + " - Error creating object.");
			this.onAdViewFailed();
		}
	}

	@Override
	public void onBannerClicked(MoPubView arg0)
	{
		// Each banner click is recorded.
		this.recordClick();
	}

	@Override
	public void onBannerCollapsed(MoPubView arg0)
	{
		
	}

	@Override
	public void onBannerExpanded(MoPubView arg0)
	{
		
	}

	@Override
	public void onBannerFailed(MoPubView arg0, MoPubErrorCode errorCode)
	{
		if(this.mMoPubView == null) 
		{
			// A failure that arrives after closeInternal is ignored rather than reported.
			AdUtils.log("Can't onAdFailedToLoad mopub, view is null");
			return;
		}
		
		AdUtils.log("mopub" + " Ad failed to load with error code: " + errorCode);
		this.onAdViewFailed();		
	}

	@Override
	public void onBannerLoaded(MoPubView arg0)
	{
		// A load that arrives after closeInternal has cleared the view hides the provider instead
		// of counting an impression.
		if(this.mMoPubView == null) 
		{
			AdUtils.log("Can't load mopub ad, view is null");
			this.hide();
			return;
		}
		
		this.recordImpression();
		this.onAdViewSuccess();
		this.trackPageView("adreceived/mopub");
		
	}

	@Override
	protected void closeInternal()
	{
		if(this.mMoPubView != null)
		{
			this.getAdTarget().removeView(this.mMoPubView);
			// Destroys the MoPub view after removing it from the layout. The field is then cleared
			// so callbacks hit their null checks.
			this.mMoPubView.destroy();
			this.mMoPubView = null;
		}
		else
			AdUtils.log("Can't close mopub, already closed");
	}

	@Override
	public void pauseInternal()
	{
		if(this.mMoPubView != null)
		{
			AdUtils.log("Pausing MoPub");
			this.mMoPubView.setVisibility(View.GONE);
		}
		else
		{
			// Pausing without a view is reported as a failure, the same as show and resume.
			this.onAdViewFailed();
			AdUtils.log("Can't pause mopub, view null");
		}
	}

	@Override
	protected void resumeInternal()
	{
		if(this.mMoPubView != null)
		{
			AdUtils.log("Resuming MoPub");
			this.mMoPubView.setVisibility(View.VISIBLE);
		}
		else
		{
			AdUtils.log("Can't resume mopub, view null");
			this.onAdViewFailed();
		}
	}

	@Override
	public void hideInternal()
	{
		if(this.mMoPubView != null)
		{
			AdUtils.log("Hide MoPub");
			this.mMoPubView.setVisibility(View.GONE);
		}
		else
			AdUtils.log("Can't hide mopub, view null");
	}

	@Override
	public void showInternal()
	{
		if(this.mMoPubView != null)
		{
			AdUtils.log("Show MoPub");
			this.mMoPubView.setVisibility(View.VISIBLE);
		}
		else
		{			
			this.onAdViewFailed();
			AdUtils.log("Can't show mopub, view null");
		}
	}

	@Override
	protected void Initialize()
	{
		// No initialization needed for MoPub
	}

	@Override
	protected void refreshInternal()
	{
		if(this.mMoPubView != null)
		{
			// Requests a new ad on the existing view. With no view, refresh does nothing.
			this.mMoPubView.loadAd();
		}
	}
}
