/*
 * Shows Tapdaq interstitials and rewarded videos through two placement tags. Each request loads a
 * fresh ad and shows the one loaded before it. The constructor reads an app id and client key from
 * resources. When both are present, it builds one listener per ad kind plus an init listener and
 * starts the SDK, and only a successful initialisation enables the provider and loads the first ad
 * of each kind. Ready flags set by the load callbacks gate each show, and mShowPending lets a load
 * failure end a request whose ad never displayed.
 */
package com.welbelia.player.ad.tapdaq;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.GSMetrics;
import com.welbelia.player.R;
import com.welbelia.player.ad.base.GSFullScreenAdProvider;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.TapdaqPlacement;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;
import com.tapdaq.sdk.model.rewards.TDReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapdaqFullscreenAd extends GSFullScreenAdProvider {

    private static final String PROVIDER = "tapdaq";

    /**
     * False until didInitialise and false again after any load failure. While false, requests
     * neither load nor show and end at once.
     */
    private boolean mEnabled = false;

    /**
     * Set by the matching didLoad and cleared when requestAd or requestRewardAd starts a show.
     */
    private boolean mInterstitialReady = false;
    private boolean mRewardAdReady = false;
    /** Set from a show until its ad displays: a failure then is the show's, and ends the request. */
    private boolean mShowPending = false;

    /**
     * These stay null when the app id or client key is empty. mEnabled is then never set, so
     * requests never pass them to the SDK.
     */
    private TMAdListener mInterstitialListener;
    private TMAdListener mRewardAdListener;
    private TMInitListener mInitListener;

    /**
     * Each tag is registered with its creative types in the config below and is the same tag used
     * for every load and show of that kind.
     */
    private static final String PLACEMENT_TAG_INTERSTITIAL = "my_interstitial_tag";
    private static final String PLACEMENT_TAG_REWARD = "my_reward_tag";


    public TapdaqFullscreenAd() {
        super();
        final TapdaqFullscreenAd ad = this;

        /*
         * Tapdaq setup
         */

        final GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
        String tapdaqAppId = activity.getResources().getString(R.string.GSTapdaqAppId);
        String tapdaqClientKey = activity.getResources().getString(R.string.GSTapdaqClientKey);

        // Example: with an empty client key nothing in this block runs and no SDK is started, so
        // each request goes straight to finshedRequest.
        if(tapdaqAppId != null && !tapdaqAppId.isEmpty() && tapdaqClientKey != null && !tapdaqClientKey.isEmpty()){

            // Interstitial callbacks
            mInterstitialListener = new TMAdListener() {
                @Override
                public void didLoad() {
                    Log.d("GSAds_Fullscreen", "Tapdaq TMAdListener.didLoad");

                    // Cleared when the interstitial is shown, so a spent one is never shown again.
                    mInterstitialReady = true;
                }

                @Override
                public void didFailToLoad(TMAdError tmAdError) {
                    Log.d("GSAds_Fullscreen", "Tapdaq TMAdListener.didFailToLoad");
                    super.didFailToLoad(tmAdError);
                    // A load failure of either kind sets mEnabled to false, and ends a request only
                    // while its shown ad has not displayed. No further loads are attempted, because
                    // requestAd and requestRewardAd only load while enabled.
                    ad.didFailToReachServer();
                }

                @Override
                public void didDisplay() {
                    Log.d("GSAds_Fullscreen", "Tapdaq TMAdListener.didDisplay");

                    ad.didDisplayInterstitial();
                }

                @Override
                public void didClose() {
                    Log.d("GSAds_Fullscreen", "Tapdaq TMAdListener.didClose");

                    ad.didCloseInterstitial();
                }

                @Override
                public void didClick() {
                    Log.d("GSAds_Fullscreen", "Tapdaq TMAdListener.didClick");

                    ad.didClickInterstitial();
                }
            };

            // Reward callbacks
            mRewardAdListener = new TMAdListener() {
                @Override
                public void didLoad() {
                    // The reward ad loaded here is only used by the next requestRewardAd.
                    mRewardAdReady = true;
                }

                @Override
                public void didFailToLoad(TMAdError tmAdError) {
                    if(Log.isLoggable("GSAds_Fullscreen", Log.DEBUG)) Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.didFailToLoad: " + tmAdError.getErrorMessage());
                    super.didFailToLoad(tmAdError);
                    ad.didFailToReachServer();
                }

                @Override
                public void didDisplay() {
                    Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.didDisplay");

                    ad.didDisplayRewardedVideo();
                }

                @Override
                public void didClose() {
                    Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.didClose");

                    ad.didCloseRewardedVideo();
                }

                @Override
                public void didClick() {
                    Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.didClick");

                    ad.didClickRewardedVideo();
                }

                @Override
                public void didVerify(TDReward reward) {
                    Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.didVerify");

                    // The verified reward's own value is reported to the game.
                    ad.didCompleteRewardedVideo(reward);
                }

                @Override
                public void onUserDeclined() {
                    Log.d("GSAds_Fullscreen", "Tapdaq Reward TMAdListener.onUserDeclined");

                    // A decline ends the request with no reward beyond the empty one reported at
                    // the start of requestRewardAd.
                    ad.didDismissRewardedVideo();
                }
            };

            // Initialisation callbacks
            mInitListener = new TMInitListener() {
                @Override
                public void didInitialise() {
                    super.didInitialise();
                    Log.d("GSAds_Fullscreen", "Tapdaq TMInitListener.didInitialise");

                    // Set before the first loads, so a failure from them can turn the provider
                    // back off.
                    mEnabled = true;

                    // Load first tapdaq ad
                    Tapdaq.getInstance().setContentGiven(activity, ad.consentGiven());
                    Tapdaq.getInstance().loadRewardedVideo(activity, PLACEMENT_TAG_REWARD, mRewardAdListener);
                    Tapdaq.getInstance().loadInterstitial(activity, PLACEMENT_TAG_INTERSTITIAL, mInterstitialListener);
                }

                @Override
                public void didFailToInitialise(TMAdError tmAdError) {
                    Log.e("GSAds_Fullscreen", "Tapdaq TMInitListener.didFailToInitialise: " + tmAdError.getErrorMessage());
                    super.didFailToInitialise(tmAdError);
                    // mEnabled stays false, so every later request ends without loading or
                    // showing.
                    mRewardAdReady = false;
                }
            };

            TapdaqConfig config = new TapdaqConfig(activity);

            // Interstitial
            Log.d("GSAds_Fullscreen", "Enabling interstitials");
            // The interstitial placement takes both orientations, while the reward placement takes
            // only rewarded video interstitials.
            List<CreativeType> portraitCreativeTypeList = Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT,CreativeType.INTERSTITIAL_LANDSCAPE);
            List<TapdaqPlacement> enabledPlacements = new ArrayList<>();
            enabledPlacements.add(TapdaqPlacement.createPlacement(portraitCreativeTypeList, PLACEMENT_TAG_INTERSTITIAL));

            // Reward video
            Log.d("GSAds_Fullscreen", "Enabling video reward ads");
            List<CreativeType> rewardCreativeTypeList = Arrays.asList(CreativeType.REWARDED_VIDEO_INTERSTITIAL);
            enabledPlacements.add(TapdaqPlacement.createPlacement(rewardCreativeTypeList, PLACEMENT_TAG_REWARD));

            config.withPlacementTagSupport(enabledPlacements.toArray(new TapdaqPlacement[enabledPlacements.size()]));
            // Initial consent goes into the config; setContentGiven refreshes it before each later
            // load.
            config.setConsentGiven(this.consentGiven());

            // Init Tapdaq
            Log.d("GSAds_Fullscreen", "Init Tapdaq " + tapdaqAppId);
            Tapdaq.getInstance().initialize(activity, tapdaqAppId, tapdaqClientKey, config, mInitListener);
        }

    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    // Implementation

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {
        final GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
        // Pauses the SDK with the wrapper activity; onResume below resumes it the same way.
        Tapdaq.getInstance().onPause(activity);
    }

    @Override
    public void onResume() {
        final GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
        Tapdaq.getInstance().onResume(activity);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    // Fullscreen ad
    @Override
    public void requestAd() {
        final GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);

        // Load new ad if required
        if(mEnabled) {
            Tapdaq.getInstance().setContentGiven(activity, consentGiven());
            Tapdaq.getInstance().loadInterstitial(activity, PLACEMENT_TAG_INTERSTITIAL, mInterstitialListener);
        }

        // Show current ad
        if(isEnabled() && mInterstitialReady) {
            // The flag is cleared before showing so a spent ad is not shown twice. mShowPending
            // marks the show as waiting for didDisplay.
            mInterstitialReady = false;
            mShowPending = true;
            Tapdaq.getInstance().showInterstitial(activity, PLACEMENT_TAG_INTERSTITIAL, mInterstitialListener);
        } else {
            finshedRequest();
        }
    }

    // Rewarded ad

    @Override
    public void requestRewardAd() {
        final GSGameWrapperActivity activity = ((GSGameWrapperActivity) GSPlayerActivity.Instance);

        // Load new ad if required
        if(mEnabled) {
            Tapdaq.getInstance().setContentGiven(activity, consentGiven());
            Tapdaq.getInstance().loadRewardedVideo(activity, PLACEMENT_TAG_REWARD, mRewardAdListener);
        }
        // The reward is reported empty, with value 0, before any show. didVerify reports the real
        // value if the video is watched.
        giveVideoAdReward("", 0);

        // Show current ad
        if(isEnabled() && mRewardAdReady){
            // Same steps as the interstitial show, except that the request can also end through
            // onUserDeclined.
            mRewardAdReady = false;
            mShowPending = true;
            Tapdaq.getInstance().showRewardedVideo(activity, PLACEMENT_TAG_REWARD, mRewardAdListener);
        } else {
            finshedRequest();
        }
    }

    // Callbacks

    public void finshedRequest(){
        final GSGameWrapperActivity activity = ((GSGameWrapperActivity)GSPlayerActivity.Instance);
        activity.onAdFinished();
    }

    public void didDisplayInterstitial() {
        // Display clears the pending mark, so a later load failure no longer ends this request;
        // didClose does.
        mShowPending = false;
        GSMetrics.trackAdShown(PROVIDER);
    }

    public void didDisplayRewardedVideo() {
        mShowPending = false;
        GSMetrics.trackAdShown(PROVIDER);
    }

    /**
     * Closing either ad kind ends the request that showed it.
     */
    public void didCloseInterstitial() {
        finshedRequest();
    }

    public void didCloseRewardedVideo() {
        finshedRequest();
    }

    public void didClickInterstitial() {
        GSMetrics.trackAdClicked(PROVIDER);
    }

    public void didClickRewardedVideo() {
        GSMetrics.trackAdClicked(PROVIDER);
    }

    /**
     * Disables the provider for the rest of its life. Nothing in this class sets mEnabled back to
     * true except a successful initialisation. Only a show that has not displayed waits on this;
     * the failure of a load ends no request.
     */
    public void didFailToReachServer() {
        mEnabled = false;
        GSMetrics.trackAdLoadFailed(PROVIDER);
        // Example: a show starts, then the load from the same request fails before didDisplay.
        // mEnabled becomes false, the mark clears, and the request ends once. If the failure comes
        // after didDisplay, it only disables the provider, and the close ends the request.
        if(mShowPending) {
            mShowPending = false;
            finshedRequest();
        }
    }

    public void didCompleteRewardedVideo(TDReward reward) {
        giveVideoAdReward(PROVIDER, reward.getValue());
    }

    /**
     * Reached from onUserDeclined on the reward listener.
     */
    public void didDismissRewardedVideo() {
        finshedRequest();
    }

}
