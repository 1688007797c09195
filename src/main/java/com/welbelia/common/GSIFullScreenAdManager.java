package com.welbelia.common;

/**
 * The full-screen ad manager as the game and the player activity call it.
 */
public interface GSIFullScreenAdManager {
	void onStart();
	void onPause();
	void onResume();
	void onStop();
	void onDestroy();
	/**
	 * True when an ad took the back press, so the activity must not finish.
	 */
	boolean onBackPressed();
	void onAdFinished();
	void showAd(int showAdType, boolean startOfGame);
}
