package com.welbelia.common;

/**
 * The banner ad manager as the game and the player activity call it.
 */
public interface GSIBannerAdManager {
	/**
	 * A format of 8 puts the banner at the top and 0 puts it at the bottom.
	 */
	void showBanner(int adFormat);
	void hideBanner();
	void onStart();
	void onPause();
	void onResume();
	void onStop();
	void onDestroy();
}
