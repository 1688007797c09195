package com.welbelia.player.ad.revmob;

import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.GSGameWrapperActivity;
import com.welbelia.player.R;

import rm.com.android.sdk.Rm;

/**
 * Shared Revmob initialisation used by the Revmob ad providers. Its state is static, so it is
 * shared across all instances.
 */
public class RevmobAdManager {
    private static final String LOG_TAG = "GSAds_Revmob";
    private final static String PROVIDER = "revmob";

    /**
     * Set to true once the Revmob network has been initialized, so that
     * the ad providers sharing it can check it and initialize it only once.
     */
    private static boolean _revmobInited = false;

    public static boolean isRevmobReady() { return _revmobInited; }

    /**
     * Calling this again after the first init does nothing. The flag is not synchronised, so calls
     * are expected to come from one thread.
     */
    public static void createRevMob() {
        // initialize Revmob only once
        if (!_revmobInited) {
            final GSGameWrapperActivity activity = (GSGameWrapperActivity)GSPlayerActivity.Instance;
            String revmobAdId = activity.getResources().getString(R.string.GSRevmobAppId);

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Revmob.createRevMob Starting Revmob: " + revmobAdId);
            }

            Rm.init(activity, revmobAdId);

            // The flag is set after Rm.init returns, so an exception inside init leaves it false
            // and a later call tries again.
            _revmobInited = true;

            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Revmob.onRevMobSessionIsStarted");
            }
        }
    }
}
