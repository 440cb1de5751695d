/*
 * Wraps the Millennial Media MMAdView as an ad provider. createInternal picks one of three sizes
 * and converts its dp width and height to pixels for fixed layout params aligned by getXAlignment
 * and getYAlignment. It then adds the view hidden to the ad target and requests an ad. The
 * RequestListener callbacks report success, with an impression and page view, or failure.
 * millennialAdView is the shared state: closeInternal clears it, and show, resume and refresh
 * check it for null. In test mode the fixed test placement id replaces the one given to the
 * constructor.
 */
package com.talrira.fsadsdk.advertising.providers;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrira.fsadsdk.advertising.utils.AdUtils;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class AdProviderMillenial extends AdProvider implements RequestListener
{
	private MMAdView millennialAdView = null;
	private String millennialId = null;
	/**
	 * Placement id used in place of millennialId when createInternal runs with testMode true.
	 */
	private String millennialTestId = "28913";
	
	/**
	 * Candidate sizes for getOptimalSlotSize. getBannerSizeValues turns the chosen one into a
	 * width and height.
	 */
	private List<BannerSizes> bannerSizes = new ArrayList<AdProvider.BannerSizes>(Arrays.asList(BannerSizes.BANNER_728X90,
			BannerSizes.BANNER_480X60,
			BannerSizes.BANNER_320X50));
	
	public AdProviderMillenial(String millennialId)
	{
		this.millennialId = millennialId;
	}

	@Override
	public void createInternal(boolean testMode)
	{	
		try
		{
			BannerSizes optimal = this.getOptimalSlotSize(getActivity(), this.bannerSizes);
			AdUtils.log("Optimal banner size for millenial is " + optimal);
			
			// Element 0 is the width and element 1 the height; both are used as dp values below.
			int [] bSize = getBannerSizeValues(optimal);
			
			int placementWidth = bSize[0];
			int placementHeight = bSize[1];
			
			AdUtils.log(this.getName() + " - onProviderCreate");
			this.millennialAdView = new MMAdView(getActivity());
			
			this.millennialAdView.setApid(testMode ? millennialTestId : millennialId);
			this.millennialAdView.setListener(this);
			
			this.millennialAdView.setId(MMSDK.getDefaultAdId());
			// The SDK gets the size in dp, while the layout params below get the same size
			// converted to pixels.
			this.millennialAdView.setWidth(placementWidth);
			this.millennialAdView.setHeight(placementHeight);
			
			// Example: a 320 dp width on a screen with density 2.0 gives 640 pixels. The int cast
			// drops any fraction, so 1.5 times 215 gives 322, not 322.5.
			int pixel_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementWidth, getActivity().getResources().getDisplayMetrics());
			int pixel_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, placementHeight, getActivity().getResources().getDisplayMetrics());
			
			// Replaces the inherited adParams with a fixed-size box placed by the manager's
			// alignment.
			this.adParams = new RelativeLayout.LayoutParams(pixel_width, pixel_height);
			this.adParams.addRule(getXAlignment());
			this.adParams.addRule(getYAlignment());
			this.millennialAdView.setLayoutParams(adParams);
			
			MMRequest request = new MMRequest();
			this.millennialAdView.setMMRequest(request);
			// The view starts hidden. requestCompleted reports success through onAdViewSuccess and
			// does not change visibility here.
			this.millennialAdView.setVisibility(View.GONE);
			this.getAdTarget().addView(this.millennialAdView);
			// The request starts only after the view is in the ad target. Its outcome arrives in
			// requestCompleted or requestFailed.
			this.millennialAdView.getAd();
			this.millennialAdView.setBackgroundColor(Color.TRANSPARENT);
		}
		catch(Exception e)
		{
			AdUtils.log("Error initialising AdMob provider: " + e.getMessage());
			// Any exception is reported as a failed ad. If it is thrown after the view was
			// created, millennialAdView stays non-null even though setup did not finish.
			this.onAdViewFailed();
		}
	}

	@Override
	public void pauseInternal()
	{
		// Pausing without a view does nothing, whereas resume and show report a failure.
		if(this.millennialAdView != null)
		{
			this.millennialAdView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void resumeInternal()
	{
		if(this.millennialAdView != null)
		{
			this.millennialAdView.setVisibility(View.VISIBLE);
		}
		else
		{
			AdUtils.log("Can't resume millenial, view null");
			onAdViewFailed();
		}
	}

	@Override
	protected void closeInternal()
	{
		if(this.millennialAdView != null)
		{
			this.getAdTarget().removeView(this.millennialAdView);
			// Clearing the field sends late callbacks into their null checks.
			this.millennialAdView = null;
		}
		else
			AdUtils.log("Can't close millenial, already closed");
	}

	@Override
	public void showInternal()
	{
		if(this.millennialAdView != null)
			this.millennialAdView.setVisibility(View.VISIBLE);
		else
		{
			onAdViewFailed();
			AdUtils.log("Can't show millenial, view null");
		}
	}

	@Override
	public void hideInternal()
	{
		if(this.millennialAdView != null)
		{
			this.millennialAdView.setVisibility(View.GONE);
		}
		else
		{
			AdUtils.log("Can't hide millenial, view null");
		}
	}

	@Override
	public String getName()
	{
		return "millennial";
	}

	@Override
	protected void Initialize()
	{
		MMSDK.initialize(getActivity());
	}

	@Override
	public void MMAdOverlayClosed(MMAd arg0)
	{
		// Ignore this event
	}

	@Override
	public void MMAdOverlayLaunched(MMAd arg0)
	{
		// Ignore this event
	}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0)
	{
		// Ignore this event
	}

	@Override
	public void onSingleTap(MMAd arg0)
	{
		// Each tap is recorded as a click.
		this.recordClick();
	}

	@Override
	public void requestCompleted(MMAd arg0)
	{
		// A success that arrives after closeInternal takes the pause path instead of reporting
		// success.
		if(this.millennialAdView == null) 
		{
			AdUtils.log("Can't complete millenial request, adview is null");
			this.pauseInternal();
			return;
		}

		AdUtils.log("millennial - Received ad");
		this.onAdViewSuccess();
		this.trackPageView("adreceived/millennial");
		this.recordImpression();
	}

	@Override
	public void requestFailed(MMAd arg0, MMException exception)
	{
		// A failure that arrives after close is dropped, so no failure is reported for a provider
		// that is already closed.
		if(this.millennialAdView == null) 
		{
			AdUtils.log("Failed millenial request, adview is null");
			return;
		}
		
		AdUtils.log("millennial Ad failed to load with error code: " + exception.getCode());
		this.onAdViewFailed();
	}

	@Override
	protected void refreshInternal()
	{
		if(this.millennialAdView != null)
		{
			// Requests a new ad on the same view, reusing the MMRequest set in createInternal.
			this.millennialAdView.getAd();
		}
		else
		{
			AdUtils.log("Can't refresh millenial, view null");
		}
	}
}
