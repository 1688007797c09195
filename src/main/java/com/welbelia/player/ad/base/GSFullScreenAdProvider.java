/*
 * Base for full-screen ad providers. Subclasses supply lifecycle handling, an enabled check,
 * interstitial and reward requests and back-press handling, and inherit the consent check.
 * giveVideoAdReward passes a reward to the Lua game state as the external event "GiveAdReward",
 * with the label and the amount as strings.
 */
package com.welbelia.player.ad.base;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameState;

public abstract class GSFullScreenAdProvider extends GSAdConsentChecker {
    public abstract void onStart();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onStop();
    public abstract void onDestroy();
    public abstract boolean isEnabled();
    public abstract void requestAd();
    public abstract void requestRewardAd();
    public abstract boolean onBackPressed();
    
    protected static final String LOG_TAG = "GSAds_Fullscreen";
    
    protected void giveVideoAdReward(String label, int amount) {
        String[] userInfo = new String[2];
        userInfo[0] = label;
        userInfo[1] = Integer.toString(amount);
        try {
            // The count 2 matches the length of userInfo. A failure is only logged, so the reward
            // is lost without an error reaching the caller.
            GameState.RaiseExternalEvent(GSPlayerActivity.getLuaState(), "GiveAdReward", userInfo, 2);
        } catch(Exception err) {
            Log.e(LOG_TAG, "Unable to send video ad reward to lua: " + err.toString());
        }
    }
}
