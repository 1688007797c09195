/*
 * Supplies Revmob banner views to the player and holds back network start-up until the user has
 * given consent. When consent exists at construction, or first appears at a later getIsReady call,
 * initNetwork starts the shared Revmob session through RevmobAdManager and caches a banner, and
 * the cache callback sets the inherited ready flag. getBanner then releases any previous banner,
 * creates and shows a new one, and returns it.
 */
package com.welbelia.player.ad.revmob;

import android.util.Log;
import android.view.View;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.ad.base.GSBannerAdProvider;

import java.util.concurrent.atomic.AtomicBoolean;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.ads.banner.RMBannerView;

public class RevmobBannerAd extends GSBannerAdProvider {
    private static final String PROVIDER = "revmob";

    /**
     * Set while a cache request is pending and cleared in either cache callback, so fetchAd skips
     * new requests while one is outstanding.
     */
    private AtomicBoolean _fetchingAd = new AtomicBoolean(false);
    private AtomicBoolean _adLoaded = new AtomicBoolean(false);

    /**
     * Banner currently handed out. It is null until the first getBanner that finds the provider
     * ready, and again after cleanupBanner.
     */
    private RMBannerView _adView;

    /**
     * Records whether the network has been started for consent. It flips to true once, in the
     * constructor or in getIsReady, so these two paths call initNetwork at most once between them.
     */
    private boolean _initConsentValue;

    public RevmobBannerAd() {
        _adView = null;

        Log.d("GSAds_Banner", "Revmob - Setting ready state to false.");
        // The provider starts out not ready; fetchAd sets the flag once a banner has been cached.
        setIsReady(false);

        Log.d("GSAds_Banner", "Revmob - Checking for consent.");
        _initConsentValue = consentGiven();
        if (_initConsentValue) {
            initNetwork();
        }
    }

    ///////////////////////////
    // network init
    ///////////////////////////
    private void initNetwork() {
        // RevmobAdManager keeps a static flag, so this check and createRevMob start the session
        // only once even when several providers share it.
        if (!RevmobAdManager.isRevmobReady()) {
            Log.d("GSAds_Banner", "Revmob.initNetwork - Initializing Revmob network.");
            RevmobAdManager.createRevMob();
        }

        Log.d("GSAds_Banner", "Revmob.initNetwork - Fetching Ad");
        fetchAd();
    }

    ///////////////////////////
    // ad provider
    ///////////////////////////
    public boolean getIsReady() {
        // Consent granted after construction is picked up here: the first call that sees it starts
        // the network and a banner fetch before reading the ready flag.
        if (!_initConsentValue && consentGiven()) {
            _initConsentValue = true;
            initNetwork();
        }
        return super.getIsReady();
    }

    public View getBanner(int adFormat) {
        Log.d("GSAds_Banner", "Revmob.getBanner");
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        // This call can itself start the network when consent has only just been given.
        if (getIsReady()) {
            Log.d("GSAds_Banner", "RevmobBannerAds.getBanner: ad loaded");
            // The banner that this one replaces is released first.
            cleanupBanner();
            // The listener passed here only logs and records shown, failed and clicked events in
            // metrics.
            _adView = (RMBannerView) Rm.getBanner(activity, null , new RmListener.Get() {
                @Override
                public void onRmAdDisplayed() {
                    GSMetrics.trackAdShown(RevmobBannerAd.PROVIDER);
                }

                @Override
                public void onRmAdFailed(String s) {
                    if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
                        Log.d("GSAds_Banner", "RevmobBannerAds.getBanner.onRmAdFailed: " + s);
                    }
                    GSMetrics.trackAdLoadFailed(RevmobBannerAd.PROVIDER);
                }

                @Override
                public void onRmAdDismissed() {
                    if (Log.isLoggable("GSAds_Banner", Log.DEBUG)) {
                        Log.d("GSAds_Banner", "RevmobBannerAds.getBanner.onRmAdDismissed");
                    }
                }

                @Override
                public void onRmAdClicked() {
                    GSMetrics.trackAdClicked(RevmobBannerAd.PROVIDER);
                }
            });

            _adView.show();
        } else {
            Log.d("GSAds_Banner", "RevmobBannerAds.getBanner: Not loaded");
        }
        // When not ready, whatever _adView already holds is returned: null before any banner,
        // otherwise the banner from an earlier call.
        return _adView;
    }

    public void cleanupBanner() {
        if (_adView != null) {
            // The banner is hidden, then released, then dropped, so a later getBanner starts
            // fresh.
            _adView.hide();
            _adView.release();
            _adView = null;
        }
    }

    public void fetchAd() {
        if (!_fetchingAd.get()){
            Log.d("GSAds_Banner", "RevmobBannerAds: fetchAd");

            // Ready is cleared before caching, so getIsReady reports false until the new banner
            // arrives.
            setIsReady(false);
            _fetchingAd.set(true);

            Rm.cacheBanner(new RmListener.Cache() {
                @Override
                public void onRmAdReceived() {
                    Log.d("GSAds_Banner", "RevmobBannerAds.fetchAd ad cached");

                    setIsReady(true);
                    _fetchingAd.set(false);
                }


                @Override
                public void onRmAdNotReceived(String s) {
                    // On failure the ready flag stays false, and another fetchAd call is needed to
                    // try again.
                    Log.e("GSAds_Banner", "RevmobBannerAds.fetchAd error: " + s);
                    GSMetrics.trackAdLoadFailed(RevmobBannerAd.PROVIDER);
                    _fetchingAd.set(false);
                }
            });
        }
    }
}
