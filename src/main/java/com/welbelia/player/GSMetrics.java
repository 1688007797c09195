package com.welbelia.player;

import android.util.Log;

/**
 * Ad events, each written to the log with the provider it came from.
 */
public class GSMetrics {
	private static final String LOG_TAG = "GSMetrics";

	/**
	 * Each event is one line under the GSMetrics tag, for example "AdShown: admob". Tests count
	 * these lines.
	 */
	public static void trackAdShown(String provider) {
		Log.i(LOG_TAG, "AdShown: " + provider);
	}

	public static void trackAdClicked(String provider) {
		Log.i(LOG_TAG, "AdClicked: " + provider);
	}

	public static void trackAdLoadFailed(String provider) {
		Log.i(LOG_TAG, "AdLoadFailed: " + provider);
	}
}
