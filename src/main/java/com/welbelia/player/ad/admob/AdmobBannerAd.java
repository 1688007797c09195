/*
 * Supplies AdMob banner views to the shared banner framework. The constructor picks the
 * banner-specific ad unit from resources, falls back to the general AdMob unit, and reports the
 * provider not ready when both are empty. Each getBanner call tears down the previous banner,
 * builds a request, creates a hidden AdView, starts loading it and records it as the current view.
 * Listener callbacks compare their own view with _adView, so only the current banner is shown, or
 * destroyed on failure. The lifecycle methods forward pause, resume and destroy to that current
 * view, and metrics count failures, opens and clicks under the "admob" provider name.
 */
package com.welbelia.player.ad.admob;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSBannerAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Banner provider that builds one AdView per getBanner call and keeps only the latest in _adView,
 * destroying the one before; the view stays hidden until an ad has loaded.
 */
public class AdmobBannerAd extends GSBannerAdProvider
{
	private static final String PROVIDER = "admob";

	/**
	 * The current banner; null before the first getBanner, after cleanupBanner, and after the
	 * current view fails to load.
	 */
	private AdView _adView;
	private String _adUnit;
	
	public AdmobBannerAd()
	{
	    GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
	    _adUnit = activity.getResources().getString(R.string.GSAdmobBannerAdUnit);
	    // For example, an empty banner-specific string makes the general AdMob unit the one used;
	    // if that is empty too, the provider reports not ready.
	    if( _adUnit == null || _adUnit.isEmpty() )
	        _adUnit = activity.getResources().getString(R.string.GSAdMobAdUnit);
	    
        if( _adUnit == null || _adUnit.isEmpty() )
        {
            setIsReady(false);
        }
        else
        {
            if( Log.isLoggable( "GSAds_Banner", Log.DEBUG ) )
            {
                Log.d( "GSAds_Banner", "AdmobBannerAd - Ad Unit: " + _adUnit );
            }
        }
	}
	
	@Override
	public View getBanner(int adFormat) 
	{	    
	    GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
	    // The banner that this one replaces is destroyed, so that it is not left running.
	    cleanupBanner();
	    
	    AdRequest.Builder adReqBuilder = new AdRequest.Builder();
        // Without consent, the AdMob adapter gets the "npa" extra set to "1", which asks for
        // non-personalized ads only.
        if( consentGiven() == false )
        {
            Bundle extras = new Bundle();
            extras.putString( "npa", "1" );
            adReqBuilder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
        }
        
        // The same six test device ids are added to every banner request.
        AdRequest adRequest = adReqBuilder.addTestDevice( "B3EEABB8EE11C2BE770B684D95219ECB" )
                .addTestDevice( "4BFD0B9B47B8709829A882923B9ADD17" )
                .addTestDevice( "0FDDAD2FE8137016DADB8E7B971EE4DD" )
                .addTestDevice( "D1350EB2F8A7C92E2EB2DE047F16C8F0" )
                .addTestDevice( "3E6F1791FE0D6B400A3F2909D0B43975" )
                .addTestDevice( "C3C8B114AD4A098B6FF9D09E9B1447C5" )
                .build();
        
        AdView adView = new AdView(activity);
        // Kept GONE so an unloaded or failed banner takes no layout space; only onAdLoaded makes
        // it visible.
        adView.setVisibility(View.GONE);
        adView.setAdUnitId(_adUnit);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener( new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdLoaded()
            {                
                // Acts only while this view is still _adView, so a view already replaced or cleaned
                // up is never shown, nor is the one that replaced it.
                if( _adView == adView )
                {
                    _adView.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Counted for every failure, including one from a view that has already been
                // replaced, because the count comes before the identity check.
                GSMetrics.trackAdLoadFailed(PROVIDER);
                
                // Once this view has been replaced, cleaned up or has failed before, the failure is
                // only counted.
                if( _adView == adView )
                {
                    String errMsg;
                    switch( errorCode )
                    {
                    case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR:
                      errMsg = "internal error";
                      break;
                    case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST:
                      errMsg = "invalid ad id or other invalid request";
                      break;
                    case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR:
                      errMsg = "no network connection";
                      break;
                    case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL:
                      errMsg = "no ads to serve";
                      break;
                    default:
                        errMsg = "unknow error code: " + errorCode;
                      break;
                    }
                    
                    if( Log.isLoggable( "GSAds_Banner", Log.DEBUG ) )
                    {
                        Log.d( "GSAds_Banner", "AdmobBannerAd.onAdFailedToLoad: " + errMsg );
                    }

                    // Destroying and clearing the current view makes pause, resume and
                    // cleanupBanner do nothing until the next getBanner. The caller still holds
                    // the returned view, which stays GONE.
                    _adView.destroy();
                    _adView = null;
                }
            }
            
            @Override
            public void onAdOpened()
            {
                GSMetrics.trackAdShown(PROVIDER);
            }
            
            @Override
            public void onAdClosed()
            {
                
            }
            
            @Override
            public void onAdLeftApplication()
            {
                GSMetrics.trackAdClicked(PROVIDER);
            }
        });
                
        adView.loadAd(adRequest);      
        // Assigned after loadAd is called; a listener callback arriving before this line would
        // not find its view in _adView yet, and be ignored.
        _adView = adView;
        
        // The new, still hidden view goes back to the caller to be placed in its layout.
        return _adView;
	}
	
	@Override
    public void cleanupBanner() 
    {
        if( _adView != null )
        {
            // Hidden before it is destroyed so that its slot collapses at once.
            _adView.setVisibility(View.GONE);
            _adView.destroy();
            _adView = null;
        }        
    }
	
    @Override
    public void onPause() {
        if( _adView != null ) {
            _adView.pause();
        }
    }

    @Override
    public void onResume() {
        if( _adView != null ) {
            _adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the current banner when the host is destroyed.
        if( _adView != null ) {
            _adView.destroy();
        }
    }
}
