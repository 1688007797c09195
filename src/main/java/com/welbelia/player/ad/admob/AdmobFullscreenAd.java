/*
 * Wraps AdMob's interstitial and rewarded-video APIs behind the fullscreen provider interface. The
 * constructor resolves an ad unit (the fullscreen-specific one, then the general one), wires
 * listeners to both ad objects and preloads one ad of each kind; a missing unit or any exception
 * leaves the provider disabled. requestAd shows a loaded interstitial, or sets mAdRequestPending
 * so that onAdLoaded shows it later. requestRewardAd shows a loaded rewarded ad, or otherwise
 * releases the caller straight away. Closes, click-outs, disabling failures and the no-reward path
 * all end in finshedRequest, which notifies the activity through onAdFinished, and each close
 * reloads that kind of ad.
 */
package com.welbelia.player.ad.admob;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/*
 * This class is a wrapper around admobs interstitial api (mInterstitial) and
 * the reward based video ad api (mRewardAd)
 */
public class AdmobFullscreenAd extends GSFullScreenAdProvider
{
    private static final String PROVIDER = "admob";
	
	/**
	 * Becomes true only once the constructor completes; an interstitial load failure clears it. It
	 * gates requestAd and the reload inside requestRewardAd.
	 */
	private boolean             mEnabled = false;
	/**
	 * Set when requestAd finds no interstitial loaded; cleared when the ad is shown or when a
	 * failure disables the provider.
	 */
	private boolean             mAdRequestPending = false;
	
	/**
	 * A single unit id that both the interstitial and the rewarded ad use.
	 */
	private String              adUnit;
	private InterstitialAd      mInterstitial;
	private RewardedVideoAd     mRewardAd;
	public AdmobFullscreenAd()
	{
	    // All setup sits in one try, so any exception, for example a failed cast of Instance,
	    // leaves mEnabled false.
	    try
	    {
	        GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
	        
	        adUnit = activity.getResources().getString( R.string.GSAdmobFullscreenAdUnit );
	        if( adUnit == null || adUnit.isEmpty() )
            {
	            adUnit = activity.getResources().getString( R.string.GSAdMobAdUnit );
            }
	        
	        if( adUnit == null || adUnit.isEmpty() )
	        {
	            if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
	            {
	                Log.d( "GSAds_Fullscreen", "Admob - No Ad Unit, Disabled" );
	            }
	            
	            mEnabled = false;
	            // Returning here skips creating both ad objects, so they stay null and every null
	            // check below skips its work.
	            return;
	        }
	        else
	        {
	            if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
                {
                    Log.d( "GSAds_Fullscreen", "Admob - Ad Unit: " + adUnit );
                }
	        }
	        
	        // Outer instance captured for use inside the anonymous listener classes.
	        final AdmobFullscreenAd ad = this;
	        
	        mInterstitial = new InterstitialAd(activity);
	        mInterstitial.setAdUnitId( adUnit );
	        	        
	        mRewardAd = MobileAds.getRewardedVideoAdInstance( activity );
	        
	        mInterstitial.setAdListener(new AdListener() 
	        {
	            @Override
	            public void onAdClosed() 
	            {
                    Log.d( "GSAds_Fullscreen", "Admob.onAdClosed(Interstitial)" );
	                
	                // The next interstitial starts loading before the activity is told, so a
	                // following requestAd may already find one ready.
	                ad.createNewAd();
	                
	                // Let the activity know the ad is finished
	                ad.finshedRequest();
	            }
	            
	            @Override
	            public void onAdFailedToLoad( int errCode ) 
	            {
                    Log.d( "GSAds_Fullscreen", "Admob.onAdFailedToLoad(Interstitial)" );
	                
                    GSMetrics.trackAdLoadFailed( PROVIDER );
                    
	                // Interstitial failures pass true, which disables the provider and releases
	                // any caller left waiting.
	                ad.onAdFailedToLoad( errCode, true );
	            }
	            
	            @Override
	            public void onAdLeftApplication() 
	            {
	                Log.d( "GSAds_Fullscreen", "Admob.onAdLeftApplication(Interstitial)" );
	                
	                GSMetrics.trackAdClicked( PROVIDER );
	                
	                ad.finshedRequest();
	            }
	            
	            @Override
	            public void onAdLoaded() 
	            {
                    Log.d( "GSAds_Fullscreen", "Admob.onAdLoaded(Interstitial)" );
	                
	                // Show the ad now if a request is pending
	                if( ad.mAdRequestPending )
	                    ad.requestAd();
	            }
	            
	            @Override
	            public void onAdOpened() 
	            {
	                Log.d( "GSAds_Fullscreen", "Admob.onAdOpened(Interstitial)" );
	                
	                GSMetrics.trackAdShown( PROVIDER );
	            }
	        }); 
	        
	        mRewardAd.setRewardedVideoAdListener( new RewardedVideoAdListener()
	        {
                @Override
                public void onRewarded(RewardItem reward)
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewarded(Reward)" );
                    
                    // Reward the player
                    giveVideoAdReward( reward.getType(), reward.getAmount() );
                }

                @Override
                public void onRewardedVideoAdClosed()
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoAdClosed(Reward)" );
                    
                    ad.createNewRewardAd();
                    
                    // Let the activity know the ad is finished
                    ad.finshedRequest();                    
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errCode)
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoAdFailedToLoad(Reward)" );
                    
                    GSMetrics.trackAdLoadFailed( PROVIDER );
                    
                    // Rewarded failures pass false. They are only logged: the provider stays
                    // enabled and finshedRequest is not called, and a later requestRewardAd
                    // finding nothing loaded starts another load.
                    ad.onAdFailedToLoad( errCode, false );
                }

                @Override
                public void onRewardedVideoAdLeftApplication()
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoAdLeftApplication(Reward)" );
                    
                    GSMetrics.trackAdClicked( PROVIDER );
                    
                    ad.finshedRequest();
                }

                @Override
                public void onRewardedVideoAdLoaded()
                {
                    // No pending-request handling here; a loaded rewarded ad waits until
                    // requestRewardAd is called.
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoAdLoaded(Reward)" );                    
                }

                @Override
                public void onRewardedVideoAdOpened()
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoAdOpened(Reward)" );
                }

                @Override
                public void onRewardedVideoStarted()
                {
                    Log.d( "GSAds_Fullscreen", "Admob.onRewardedVideoStarted(Reward)" );
                    
                    // Count the ad as shown once the video starts
                    GSMetrics.trackAdShown( PROVIDER );
                }	            
	        });
	        
	        // Both preloads catch their own exceptions, so mEnabled is set true even if one of
	        // them fails to start.
	        createNewAd();
	        createNewRewardAd();
	        mEnabled = true;
	    }
	    catch( Exception err )
	    {
	        mEnabled = false;
	        Log.e("GSAds_Fullscreen", "Error initializing AdMob: " + err);
	    }
	}
	
	private void createNewAd()
	{
	    try
	    {
            if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
            {
                Log.d( "GSAds_Fullscreen", "Admob.createNewAd - " + (mInterstitial != null) );
            }
            
            if( mInterstitial != null )
            { 
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // The same six test device ids as the banner requests.
                adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice( "4BFD0B9B47B8709829A882923B9ADD17" )
                    .addTestDevice( "0FDDAD2FE8137016DADB8E7B971EE4DD" )
                    .addTestDevice( "D1350EB2F8A7C92E2EB2DE047F16C8F0" )
                    .addTestDevice( "3E6F1791FE0D6B400A3F2909D0B43975" )
                    .addTestDevice( "C3C8B114AD4A098B6FF9D09E9B1447C5" );
                
                if( consentGiven() == false )
                {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle( AdMobAdapter.class, extras );
                }
                
                AdRequest adRequest = adRequestBuilder.build();
              
                // The outcome arrives later through the listener's onAdLoaded or onAdFailedToLoad.
                mInterstitial.loadAd( adRequest );       
            }
        }
        catch( Exception err )
        {
            Log.e("GSAds_Fullscreen", "Error loading AdMob ad: " + err);
        }
	}
	
	private void createNewRewardAd()
	{
	    try
        {
            if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
            {
                Log.d( "GSAds_Fullscreen", "Admob.createNewRewardAd - " + (mRewardAd != null) );
            }
            
            if( mRewardAd != null )
            {
                // The rewarded request keeps all its extras in one bundle: "_noRefresh" always,
                // plus "npa" when consent is missing.
                Bundle extras = new Bundle();
                extras.putBoolean( "_noRefresh", true );
                
                if( consentGiven() == false )
                {
                    extras.putString("npa", "1");
                }
                
                AdRequest adRequest = 
                    new AdRequest.Builder()
                        .addNetworkExtrasBundle( AdMobAdapter.class, extras )
                        .build();
                
                // The rewarded API takes the unit id on each load, while the interstitial's unit
                // id was set once in the constructor.
                mRewardAd.loadAd( adUnit, adRequest );
            }
        }
        catch( Exception err )
        {
            Log.e("GSAds_Fullscreen", "Error loading AdMob reward ad: " + err);
        }
	}
	
	@Override
	public boolean isEnabled()
	{
		return mEnabled;
	}

	@Override
	public void onStart()
	{
        Log.d( "GSAds_Fullscreen", "Admob.onStart" );
	}

	@Override
	public void onPause()
	{
        Log.d( "GSAds_Fullscreen", "Admob.onPause" );

        // Only the rewarded ad receives lifecycle forwarding; the interstitial gets none here.
        if( mRewardAd != null )
        {
            mRewardAd.pause();
        }
	}

	@Override
	public void onResume()
	{
        Log.d( "GSAds_Fullscreen", "Admob.onResume" );
        
        if( mRewardAd != null )
        {
            mRewardAd.resume();
        }

	}

	@Override
	public void onStop()
	{
        Log.d( "GSAds_Fullscreen", "Admob.onStop" );
	}

	@Override
	public void onDestroy()
	{
        Log.d( "GSAds_Fullscreen", "Admob.onDestroy" );

        if( mRewardAd != null )
        {
            mRewardAd.destroy();
        }
	}

	@Override
	public boolean onBackPressed() 
	{
        return false;
	}

	@Override
	public void requestAd()
	{
        if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
        {
            Log.d( "GSAds_Fullscreen", "Admob.requestAd - mEnabled = " + 
                mEnabled + ", mInterstitial.isLoaded() = " + 
                (mInterstitial != null && mInterstitial.isLoaded()) );
        }
        
	    // When disabled, this call does nothing at all.
	    if( mEnabled )
	    {
    		// mInterstitial is non-null whenever mEnabled is true, since mEnabled is set only
    		// after it has been created.
    		if( mInterstitial.isLoaded() )
    		{
    		    mAdRequestPending = false;
    			mInterstitial.show();
    		}
    		else
    		{
    			// Set this so if we do get an ad while waiting, it will
    		    // request the ad
    			mAdRequestPending = true;
    		}
	    }
	}

	@Override
	public void requestRewardAd()
	{
	    if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
        {
            Log.d( "GSAds_Fullscreen", "Admob.requestRewardAd - mEnabled = " + 
                mEnabled + ", mRewardAd.isLoaded() = " + 
                (mRewardAd != null && mRewardAd.isLoaded()) );
        }
	    
	    // When no rewarded ad is ready the caller is released at once through finshedRequest, with
	    // no reward given, and another is loaded for the next request.
	    if( mEnabled && mRewardAd != null && mRewardAd.isLoaded() )
        {
	        mRewardAd.show();
        }
	    else
	    {
	        if( mEnabled )
	            createNewRewardAd();
	        // Reached both when the provider is disabled and when no rewarded ad has loaded.
	        finshedRequest();
	    }
	}
	
	/**
	 * Casts the shared activity instance and calls onAdFinished. Reached from closes, click-outs,
	 * the no-reward path and disabling failures.
	 */
	public void finshedRequest()
	{
        Log.d( "GSAds_Fullscreen", "Admob.finshedRequest" );
        
	    GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
	    activity.onAdFinished();
	}
	
	
	/**
	 * Trace: an interstitial NO_FILL logs "No ads to serve" and, with disableAds true, clears both
	 * flags, so later requestAd calls do nothing and the waiting activity is released.
	 */
	public void onAdFailedToLoad(int errCode, boolean disableAds)
	{
	    if( Log.isLoggable( "GSAds_Fullscreen", Log.DEBUG ) )
        {
            Log.d( "GSAds_Fullscreen", "Admob.onAdFailedToLoad errCode:" + errCode + " disableAds:" + disableAds );
        }
        
	    String errMsg;
	    switch( errCode )
	    {
	    case com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR:
	      errMsg = "Internal error";
	      break;
	    case com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST:
	      errMsg = "Invalid ad placement or other invalid request";
	      break;
	    case com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR:
	      errMsg = "No network connection";
	      break;
	    case com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL:
	      errMsg = "No ads to serve";
	      break;
	    default:
	      errMsg = "Unknown error code: " + errCode;
	      break;
	    }
	    
	    Log.e( "GSAds_Fullscreen", "AdMob.onAdFailedToLoad Error: " + errMsg );
	    
	    // Rewarded failures skip this block and leave the provider enabled.
	    if( disableAds )
	    {
	        mEnabled = false;
	        mAdRequestPending = false;
	        
	        finshedRequest();
	    }
	}

    /**
     * True only when an active network exists and reports itself connected; null network info
     * gives false.
     */
    private boolean isNetworkAvailable()
    {
        GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
