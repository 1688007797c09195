/*
 * Shows Revmob interstitials and rewarded videos, keeping one cached ad of each kind ready between
 * requests. Each kind has two flags: one says an ad is cached and one says a fetch is waiting on
 * its callback. fetchAd and fetchRewardAd start a cache only when both flags are false, and the
 * SDK cache callbacks flip them. requestAd and requestRewardAd show the cached ad. When it fails
 * or is dismissed, they start the next fetch and tell the wrapper activity the request is over
 * through finshedRequest. Prefetching starts at construction if consent is already given,
 * otherwise on a resume after it is given, and also on every request.
 */
package com.welbelia.player.ad.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RevmobFullscreenAd extends GSFullScreenAdProvider {

    private static final String PROVIDER = "revmob";

    /**
     * True while a cached interstitial can be shown. The cache callback sets it, and a display or
     * a failed show clears it.
     */
    private AtomicBoolean _interstitialAdReady = new AtomicBoolean(false);
    private AtomicBoolean _rewardAdReady = new AtomicBoolean(false);

    /**
     * Consent as read in the constructor, never updated afterwards. Every resume with consent
     * given calls prefetchAds again, and the ready and fetching flags turn that into no new fetch
     * when an ad is cached or pending.
     */
    private boolean _initConsentValue = false;

    /**
     * True while a cacheInterstitial call awaits its callback. Together with the ready flag it
     * keeps repeated fetchAd calls from starting another cache.
     */
    private AtomicBoolean _fetchingAd = new AtomicBoolean(false);
    private AtomicBoolean _fetchingRewardAd = new AtomicBoolean(false);

    public RevmobFullscreenAd(){
        super();
        this._initConsentValue = consentGiven();
        if(this._initConsentValue) {
            prefetchAds();
        }
    }

    private void prefetchAds(){
        // The Revmob session is created here on first use, before any cache call is made.
        if(!RevmobAdManager.isRevmobReady()){
            RevmobAdManager.createRevMob();
        }
        Log.d("GSAds_Fullscreen", "Revmob - First Ad Fetch");
        if(!this._interstitialAdReady.get()){
            fetchAd();
        }
        if(!this._rewardAdReady.get()){
            fetchRewardAd();
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        // Consent may have been granted after construction
        if(!this._initConsentValue && this.consentGiven()){
            prefetchAds();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void requestAd() {
        if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) Log.d("GSAds_Fullscreen", "Revmob.requestAd: _interstitialAdReady = " + this._interstitialAdReady);

        // Runs on every request, so a missing ad is already being fetched before the check below.
        // An ad fetched now is only shown on a later request.
        prefetchAds();

        if(_interstitialAdReady.get()) {
            GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
            Rm.showInterstitial(activity, null, new RmListener.Show() {
                @Override
                public void onRmAdDisplayed() {
                    // The request stays open after display; only a dismissal or a failure ends it.
                    // Clearing the flag lets the dismiss callback's fetchAd start the next cache.
                    GSMetrics.trackAdShown(PROVIDER);
                    _interstitialAdReady.set(false);
                }

                @Override
                public void onRmAdFailed(String s) {
                    // A failed show is counted as a load failure. It drops the spent ad, starts a
                    // new fetch and ends the request.
                    _interstitialAdReady.set(false);
                    GSMetrics.trackAdLoadFailed(PROVIDER);
                    fetchAd();
                    finshedRequest();
                }

                @Override
                public void onRmAdDismissed() {
                    fetchAd();
                    finshedRequest();
                }

                @Override
                public void onRmAdClicked() {
                    GSMetrics.trackAdClicked(PROVIDER);
                }
            });
        } else {
            Log.d("GSAds_Fullscreen", "Revmob.requestAd: ad is not ready");
            // prefetchAds has already tried to fetch, so this call starts a cache only if none is
            // pending.
            if(RevmobAdManager.isRevmobReady()) fetchAd();
            finshedRequest();
        }
    }

    @Override
    public void requestRewardAd() {
        if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) Log.d("GSAds_Fullscreen", "Revmob.requestRewardAd: _rewardAdReady = " + this._rewardAdReady);

        // The reward is first reported as an empty provider with value 0. Only the completion or
        // click callbacks below report PROVIDER with 1.
        giveVideoAdReward("", 0);
        if(_rewardAdReady.get()){
            Log.d("GSAds_Fullscreen", "Revmob.requestRewardAd: ad is ready showing");
            GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
            Rm.showRewardedVideo(activity, null, new RmListener.ShowRewardedVideo() {

                @Override
                public void onRmRewardedVideoCompleted() { giveVideoAdReward(PROVIDER, 1); }

                @Override
                public void onRmAdDisplayed() { _rewardAdReady.set(false); }

                @Override
                public void onRmAdFailed(String s) {
                    _rewardAdReady.set(false);
                    GSMetrics.trackAdLoadFailed(PROVIDER);
                    fetchRewardAd();
                    finshedRequest();
                }

                @Override
                public void onRmAdDismissed() {
                    fetchRewardAd();
                    finshedRequest();
                }

                @Override
                public void onRmAdClicked() { giveVideoAdReward(PROVIDER, 1); }
            });
        } else {
            Log.d("GSAds_Fullscreen", "Revmob.requestVideoAd: ad is not ready");
            if(RevmobAdManager.isRevmobReady()) fetchRewardAd();
            finshedRequest();
        }
    }

    public void fetchAd(){
        Log.d("GSAds_Fullscreen", "Revmob.fetchAd: revMobValid = " + RevmobAdManager.isRevmobReady());
        // Example: with both flags false, a cache starts and fetching becomes true. onRmAdReceived
        // then leaves ready true and fetching false, so further calls do nothing until a show
        // clears ready.
        if(!this._fetchingAd.get() && !this._interstitialAdReady.get()){
            Log.d("GSAds_Fullscreen", "Revmob.fetchAd: Trying to fetch ad");
            this._interstitialAdReady.set(false);
            this._fetchingAd.set(true);
            Rm.cacheInterstitial(new RmListener.Cache() {
                @Override
                public void onRmAdReceived() {
                    Log.d("GSAds_Fullscreen", "Revmob.fetchAd.onRmAdReceived");
                    _interstitialAdReady.set(true);
                    _fetchingAd.set(false);
                }

                @Override
                public void onRmAdNotReceived(String s) {
                    Log.d("GSAds_Fullscreen", "Revmob.fetchAd.onRmAdNotReceived: " + s);
                    // An interstitial miss only clears the fetching flag and records no metric, so
                    // the next request or resume tries again.
                    _fetchingAd.set(false);
                }
            });
        }
    }

    public void fetchRewardAd(){
        if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd: revMobValid = " + RevmobAdManager.isRevmobReady());
        if(!this._fetchingRewardAd.get() && !this._rewardAdReady.get()){
            Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd: Trying to fetch ad");
            this._rewardAdReady.set(false);
            this._fetchingRewardAd.set(true);
            Rm.cacheRewardedVideo(new RmListener.Cache() {
                @Override
                public void onRmAdReceived() {
                    Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd.onRmAdReceived");
                    _rewardAdReady.set(true);
                    _fetchingRewardAd.set(false);
                }

                @Override
                public void onRmAdNotReceived(String s) {
                    Log.d("GSAds_Fullscreen", "Revmob.fetchRewardAd.onRmAdNotReceived");
                    // Unlike the interstitial miss, a rewarded miss is also counted as a load
                    // failure.
                    _rewardAdReady.set(false);
                    _fetchingRewardAd.set(false);
                    GSMetrics.trackAdLoadFailed(PROVIDER);
                }
            });
        }
    }


    /**
     * Ends the current request on the wrapper activity. The show paths reach this on failure or
     * dismissal, and the not-ready paths reach it at once.
     */
    public void finshedRequest(){
        GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
        activity.onAdFinished();
    }

}
