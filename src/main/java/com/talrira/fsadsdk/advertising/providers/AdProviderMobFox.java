/*
 * Wraps the MobFox AdView as an ad provider. createInternal builds a view against the MobFox
 * request URL and sizes it from the optimal of four banner sizes. It hides the view, waits two
 * seconds on the calling thread, then adds it to the ad target. The AdListener callbacks report
 * clicks, impressions and failures. mAdFailCalled makes noAdFound and adClosed report failure at
 * most once per created view. Refresh is a full close followed by a new create, not a reload on
 * the same view.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.graphics.Color;
import android.view.View;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.talrira.fsadsdk.advertising.utils.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdProviderMobFox extends AdProvider implements AdListener
{
	private AdView mMobFoxView = null;
	private String mMobFoxPublisherId;
	/**
	 * Reset to false by each createInternal and set once the first failure from noAdFound or
	 * adClosed has been reported.
	 */
	private boolean mAdFailCalled = false;
	
	private List<BannerSizes> bannerSizes = new ArrayList<AdProvider.BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90,
			BannerSizes.BANNER_320X50,
			BannerSizes.BANNER_300X50,
			BannerSizes.BANNER_216X36));
	
	public AdProviderMobFox(String mobFoxPublisherId)
	{
		this.mMobFoxPublisherId = mobFoxPublisherId;
	}
	
	@Override
	public String getName()
	{
		return "mobfox";
	}

	@Override
	protected void Initialize()
	{
		// No initialization needed here
	}

	@Override
	public void createInternal(boolean testMode)
	{
		try
		{
			this.mMobFoxView = new AdView(getActivity(), "http://my.mobfox.com/request.php", this.mMobFoxPublisherId, false, false);
			
			BannerSizes optimal = this.getOptimalSlotSize(getActivity(), this.bannerSizes);
			
			// Element 0 is the width and element 1 the height; both become the view's ad space
			// size.
			int[] result = getBannerSizeValues(optimal);
			int placementWidth = result[0];
			int placementHeight = result[1];
						
			AdUtils.log("MobFox banner size optimized to: " + optimal.toString());
			
			this.mMobFoxView.setBackgroundColor(Color.TRANSPARENT);
			this.mMobFoxView.setAdspaceWidth(placementWidth);
			this.mMobFoxView.setAdspaceHeight(placementHeight);
			this.mMobFoxView.setAdListener(this);
			this.mMobFoxView.setVisibility(View.GONE);
			// Cleared before the view is attached, so the new view can report one failure of its
			// own.
			this.mAdFailCalled = false;
			try
			{
				// Blocks the calling thread for 2000 ms before adding the view. An interrupt is
				// only printed, and the add still happens.
				Thread.sleep(2000);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			getAdTarget().addView(mMobFoxView, adParams);
			AdUtils.log(this.getName() + " - onProviderCreate");
		}
		catch(Exception e)
		{
			// Any exception is reported as a failure. The view may already be assigned but not yet
			// attached.
			this.onAdViewFailed();
		}

	}

	@Override
	public void pauseInternal()
	{
		if(this.mMobFoxView != null)
		{
			this.mMobFoxView.pause();
			// Goes through the inherited hide() after pausing the SDK view; resumeInternal mirrors
			// this with resume() and show().
			this.hide();
			AdUtils.log("Mobfox paused");
		}
		else
		{
			this.onAdViewFailed();
			AdUtils.log("Can't pause mobfox, view null");
		}
	}

	@Override
	protected void resumeInternal()
	{
		if(this.mMobFoxView != null)
		{
			this.mMobFoxView.resume();
			this.show();
			AdUtils.log("Mobfox resumed");
		}
		else
		{
			AdUtils.log("Can't resume mobfox, view null");
			this.onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal()
	{
		if(this.mMobFoxView != null)
		{
			// The listener is removed first, so no callback arrives while the view is being paused
			// and removed.
			this.mMobFoxView.setAdListener(null);
			this.mMobFoxView.setVisibility(View.GONE);
			this.mMobFoxView.pause();
			getAdTarget().removeView(this.mMobFoxView);
			this.mMobFoxView = null;
		}
		else
			AdUtils.log("Can't close mobfox, already gone");
	}
	
	@Override
	public void adClicked()
	{
		this.recordClick();
	}

	@Override
	public void noAdFound()
	{
		AdUtils.log(this.getName() + " - No ad found");
		
		// Only the first of noAdFound or adClosed reports failure for this view.
		if(this.mAdFailCalled == false)
		{
			this.onAdViewFailed();
			this.mAdFailCalled = true;
		}
	}

	@Override
	public void adLoadSucceeded(Ad arg0)
	{
		// Load results that arrive after closeInternal are ignored.
		if(this.mMobFoxView == null)
		{
			AdUtils.log("Can't load mobfox, view null");
			return;
		}
		
		AdUtils.log(this.getName() + " - Ad Loaded");
		this.recordImpression();
		this.trackPageView("adreceived/mobfox");
		this.onAdViewSuccess();
	}

	@Override
	public void adClosed(Ad arg0, boolean arg1)
	{
		AdUtils.log(this.getName() + " - Ad closed");
		
		// A closed ad counts as a failure and shares the one-shot guard with noAdFound.
		if(this.mAdFailCalled == false)
		{
			this.onAdViewFailed();
			this.mAdFailCalled = true;
		}
	}

	@Override
	public void hideInternal()
	{
		if(this.mMobFoxView != null)
		{
			AdUtils.log("MobFox hide");
			this.mMobFoxView.setVisibility(View.GONE);
		}
		else
			AdUtils.log("Can't hide mobfox, view null");
	}

	@Override
	public void showInternal()
	{
		if(this.mMobFoxView != null)
		{
			AdUtils.log("MobFox show");
			this.mMobFoxView.setVisibility(View.VISIBLE);
		}
		else
		{
			AdUtils.log("Can't show mobfox, view null");
			this.onAdViewFailed();
		}
	}

	@Override
	public void adShown(Ad arg0, boolean arg1)
	{
		// Do nothing
	}

	@Override
	protected void refreshInternal()
	{
		// Refresh closes the old view, then builds a new one through createInternal with the
		// inherited testMode, resetting mAdFailCalled and sleeping again.
		this.closeInternal();
		// Rebuilds the view through createInternal with the inherited testMode, which resets
		// mAdFailCalled and waits again before attaching.
		this.createInternal(this.testMode);
	}
}
