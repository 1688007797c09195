/*
 * Bridges the Chartboost SDK to the player's full-screen ad slot for interstitials and rewarded
 * videos, all at the single "Default" location. The constructor starts the SDK and pre-caches one
 * ad of each kind only when both the app id and the signature strings are non-empty, and mEnabled
 * records that outcome. requestAd and requestRewardAd show a cached ad, or recache and end at
 * once. The anonymous delegate routes SDK events to the private handlers, which record metrics,
 * recache and end the request through finshedRequest, which calls the host activity's
 * onAdFinished. Consent is pushed to the SDK before start-up and before each request, and the
 * lifecycle methods forward to the SDK with the shared player activity.
 */
package com.welbelia.player.ad.chartboost;

import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;

public class ChartboostFullscreenAd extends GSFullScreenAdProvider {
    /**
     * Provider name sent with each metrics event in this class and with a completed video's
     * reward, so results from this network can be told apart.
     */
    private final static String PROVIDER = "chartboost";

    /**
     * True only after the constructor has started the SDK. It stays false when either credential
     * string is empty, and requests then skip every show and cache call and end immediately.
     */
    private boolean mEnabled;

    public ChartboostFullscreenAd() {
        mEnabled = false;

        // Both credentials come from string resources of the shared player activity, which is cast
        // to the wrapper type that the SDK calls below use.
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        String appId = activity.getResources().getString(R.string.GSChartboostAppId);
        String appSig = activity.getResources().getString(R.string.GSChartboostAppSig);

        // Logs the app id but only whether a signature is present, never the signature's value.
        if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
            Log.d("GSAds_Fullscreen", "Chartboost appId [" + appId + "] -- appSig set [" + (appSig != null && !appSig.isEmpty()) + "]");
        }

        // For example, with appId set and appSig empty this check fails, nothing below runs, and
        // isEnabled keeps returning false.
        if (appId != null && !appId.isEmpty() && appSig != null && !appSig.isEmpty()) {

            String creatorVersion = GSPlayerActivity.Instance.getResources().getString(R.string.creatorVersion);

            // The delegate's callbacks share their names with this class's private handlers, so an
            // unqualified call inside the anonymous class would resolve to the delegate's own
            // method and recurse. Calls through this captured reference reach the outer handlers.
            final ChartboostFullscreenAd ad = this;

            ChartboostDelegate delegate = new ChartboostDelegate() {
                // The should* hooks only log and return the SDK default, so Chartboost keeps the
                // request and display decisions.
                public boolean shouldRequestInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.shouldRequestInterstitial: " + location);
                    }
                    return super.shouldRequestInterstitial(location);
                }

                public boolean shouldDisplayInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.shouldDisplayInterstitial: " + location);
                    }
                    return super.shouldDisplayInterstitial(location);
                }

                public void didDisplayInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didDisplayInterstitial: " + location);
                    }

                    ad.didDisplayInterstitial(location);
                }

                public void didCacheInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didCacheInterstitial: " + location);
                    }

                }

                // Interstitial and rewarded load failures both end in the outer
                // didFailToLoadInterstitial, which logs a readable reason and finishes the
                // request.
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError err) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didFailToLoadInterstitial: " + location);
                    }

                    ad.didFailToLoadInterstitial(location, err);
                }

                public void didDismissInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didDismissInterstitial: " + location);
                    }

                    ad.didDismissInterstitial(location);
                }

                public void didCloseInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didCloseInterstitial: " + location);
                    }
                    ad.didCloseInterstitial(location);
                }

                public void didClickInterstitial(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didClickInterstitial: " + location);
                    }
                    ad.didClickInterstitial(location);
                }

                public boolean shouldDisplayRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.shouldDisplayRewardedVideo: " + location);
                    }
                    return super.shouldDisplayRewardedVideo(location);
                }

                public void didDisplayRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didDisplayRewardedVideo: " + location);
                    }

                    ad.didDisplayRewardedVideo(location);
                }

                public void didCacheRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didCacheRewardedVideo: " + location);
                    }

                    ad.didCacheRewardedVideo(location);
                }

                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError err) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didFailToLoadRewardedVideo: " + location);
                    }

                    ad.didFailToLoadRewardedVideo(location,err);
                }

                public void didDismissRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didDismissRewardedVideo: " + location);
                    }
                    ad.didDismissRewardedVideo(location);
                }

                public void didCloseRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didCloseRewardedVideo: " + location);
                    }
                    ad.didCloseRewardedVideo(location);
                }

                public void didClickRewardedVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didClickRewardedVideo: " + location);
                    }
                    ad.didClickRewardedVideo(location);
                }

                // The reward amount from the SDK goes to the outer handler unchanged.
                public void didCompleteRewardedVideo(String location, int reward) {

                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.didCompleteRewardedVideo: " + location);
                    }

                    ad.didCompleteRewardedVideo(location,reward);
                }

                public void willDisplayVideo(String location) {
                    if (Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) {
                        Log.d("GSAds_Fullscreen", "ChartboostDelegate.willDisplayVideo: " + location);
                    }
                }

            };

            // The delegate is registered before start-up and caching, so the load events from the
            // cacheInterstitial and cacheRewardedVideo calls below reach it.
            Chartboost.setDelegate(delegate);

            // Applied before startWithAppId so the session begins with the current data-collection
            // restriction.
            updateConsent();

            Log.d("GSAds_Fullscreen", "ChartboostFullscreenAd - Init Network");
            // startWithAppId comes before onCreate, and both caching calls run after these two, so
            // one interstitial and one rewarded video are requested at "Default" before the first
            // ad request.
            Chartboost.startWithAppId(activity, appId, appSig);
            Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkWelbeLia, creatorVersion);
            Chartboost.onCreate(activity);

            Log.d("GSAds_Fullscreen", "ChartboostFullscreenAd - Caching ads.");
            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheRewardedVideo("Default");


            // Set only after every SDK call above has been made.
            mEnabled = true;
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /////////////////////////////
    // player lifecycle
    /////////////////////////////
    @Override
    public void onStart() {
        // Each lifecycle hook passes the shared player activity to the matching Chartboost call.
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.onStart(activity);
    }

    @Override
    public void onPause() {
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.onPause(activity);
    }

    @Override
    public void onResume() {
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.onResume(activity);
    }

    @Override
    public void onStop() {
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.onStop(activity);
    }

    @Override
    public void onDestroy() {
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.onDestroy(activity);
    }

    @Override
    public boolean onBackPressed() {
        // Returns the SDK's answer, so the host can tell whether Chartboost handled the back
        // press.
        return Chartboost.onBackPressed();
    }

    /////////////////////////////
    // Ad provider
    /////////////////////////////
    public void requestAd(){

        Log.d("GSAds_Fullscreen", "ChartboostFullscreenAd.requestAd");

        // Consent is pushed again on each request, so a consent change made after construction
        // takes effect before the next ad.
        updateConsent();

        // On a hit the interstitial is shown, and the request ends later in a close, dismiss or
        // failure callback. On a miss a new one is cached for next time and the request ends right
        // here, so the activity is not left waiting.
        if (isEnabled() && Chartboost.hasInterstitial("Default")) {
            Chartboost.showInterstitial("Default");
        }
        else {
            if (isEnabled()) {
                Chartboost.cacheInterstitial("Default");
            }

            finshedRequest();
        }
    }

    /**
     * Works like requestAd for rewarded video: on a miss it only recaches and does not try to
     * show.
     */
    public void requestRewardAd(){

        Log.d("GSAds_Fullscreen", "ChartboostFullscreenAd.requestRewardAd");

        // Reports an empty provider and a zero reward before any video is tried. The provider name
        // and the SDK's amount are reported later, from didCompleteRewardedVideo.
        giveVideoAdReward("",0);

        updateConsent();

        // On a hit this method returns without finishing; the request ends in the dismiss, close,
        // click or failure handler.
        if (isEnabled() && Chartboost.hasRewardedVideo("Default")) {
            Chartboost.showRewardedVideo("Default");
        }
        else {
            if (isEnabled()) {
                Chartboost.cacheRewardedVideo("Default");
            }

            finshedRequest();
        }
    }


    /**
     * Common exit shared by both request methods and the SDK event handlers: it tells the host
     * activity that the full-screen ad is over.
     */
    public void finshedRequest(){

        Log.d("GSAds_Fullscreen", "ChartboostFullscreenAd.finshedRequest");

        final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
        activity.onAdFinished();
    }

    /////////////////////////////
    // Delegate
    /////////////////////////////

    private void didClickInterstitial(String location) {
        GSMetrics.trackAdClicked(ChartboostFullscreenAd.PROVIDER);
    }

    private void didDisplayInterstitial (String location) {
        GSMetrics.trackAdShown(ChartboostFullscreenAd.PROVIDER);
    }

    private void didFailToLoadInterstitial(String location, CBError.CBImpressionError err) {
        // The load failure is counted in metrics first; the error is then turned into a message
        // and the request is finished.
        GSMetrics.trackAdLoadFailed(ChartboostFullscreenAd.PROVIDER);

        String errMsg = null;
        // Maps the SDK error to a short log text. For example, NO_AD_FOUND logs "Chartboost ad
        // error: No ad found". Codes not listed fall to default, which appends the enum constant's
        // name.
        switch (err) {
            case INTERNAL:
                errMsg = "Internal error";
                break;

            case INTERNET_UNAVAILABLE:
                errMsg = "Internet unavailable";
                break;

            case TOO_MANY_CONNECTIONS:
                errMsg = "Too many connections";
                break;

            case WRONG_ORIENTATION:
                errMsg = "Bad orientation";
                break;

            case FIRST_SESSION_INTERSTITIALS_DISABLED:
                errMsg = "No ads on 1st session";
                break;

            case NETWORK_FAILURE:
                errMsg = "Network failure";
                break;

            case NO_AD_FOUND:
                errMsg = "No ad found";
                break;

            case SESSION_NOT_STARTED:
                errMsg = "Session not started";
                break;

            case IMPRESSION_ALREADY_VISIBLE:
                errMsg = "Ad already showing";
                break;

            case NO_HOST_ACTIVITY:
                errMsg = "No host";
                break;

            default:
                errMsg = "Unknow error code:" + err;
                break;
        }

        Log.e("GSAds_Fullscreen", "Chartboost ad error: " + errMsg);

        // Finishing here means a show attempt that fails to load does not leave the activity
        // waiting for onAdFinished.
        finshedRequest();
    }

    private void didCloseInterstitial(String location) {
        // The request ends before the recache, and the recache uses the location the SDK reported
        // rather than a fixed name.
        finshedRequest();

        // Immediately re-caches an interstitial
        Chartboost.cacheInterstitial(location);
    }

    private void didDismissInterstitial(String location) {
        // Handled the same way as a close: finish, then recache at the reported location.
        finshedRequest();

        // Immediately re-caches an interstitial
        Chartboost.cacheInterstitial(location);
    }

    /**
     * Video
     */

    private void didCacheRewardedVideo(String location) {

    }

    private void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError err) {
        // Rewarded failures reuse the interstitial handler, so they are counted as load failures,
        // log the same messages and finish the request. No video is recached here.
        didFailToLoadInterstitial(location,err);
    }

    private void didDismissRewardedVideo(String location) {
        // Unlike the interstitial handlers, the rewarded dismiss and close handlers finish without
        // recaching; the next requestRewardAd caches one on a miss.
        finshedRequest();
    }

    private void didCloseRewardedVideo(String location) {
        finshedRequest();
    }

    private void didClickRewardedVideo(String location) {
        finshedRequest();
    }

    private void didCompleteRewardedVideo(String location, int reward) {
        // Grants the SDK's reward amount under this provider's name and leaves finishing the
        // request to the other handlers.
        giveVideoAdReward(PROVIDER,reward);
    }

    private void didDisplayRewardedVideo(String location) {

    }

    /////////////////////////////
    // Consent
    /////////////////////////////
    private void updateConsent() {
        // restrictDataCollection receives the inverse of consentGiven, so data collection is
        // restricted whenever consent is missing. It runs in the constructor and at the start of
        // each request.
        GSGameWrapperActivity activity = (GSGameWrapperActivity) GSPlayerActivity.Instance;
        Chartboost.restrictDataCollection(activity, !consentGiven());
    }
}
