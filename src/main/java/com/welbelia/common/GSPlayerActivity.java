package com.welbelia.common;

import android.app.Activity;
import android.os.Bundle;

/**
 * The player's base activity: it holds the ad managers and the game service provider through which
 * the game calls them, and forwards the activity lifecycle to them.
 */
public class GSPlayerActivity extends Activity {
	/** The running player activity, set when it is created. */
	public static GSPlayerActivity Instance;

	/** The game engine's state handle; the engine's core sets it once the game has loaded. */
	protected static long luaState = 0;

	public GSIBannerAdManager bannerAdManager;
	public GSIFullScreenAdManager fullScreenAdManager;
	public GameServiceProvider gameServiceProvider;

	public static long getLuaState() {
		return luaState;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set on every create, so the latest activity wins. It is not cleared on destroy.
		Instance = this;
	}

	/**
	 * Called by the ad providers when an ad flow is over.
	 */
	public void onAdFinished() {
		// The lifecycle methods below call the managers, so a subclass must set them in onCreate,
		// before onStart.
		fullScreenAdManager.onAdFinished();
	}

	@Override
	protected void onStart() {
		super.onStart();
		bannerAdManager.onStart();
		fullScreenAdManager.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		bannerAdManager.onPause();
		fullScreenAdManager.onPause();
		// The game service gets only pause and resume. It gets no start, stop or destroy.
		gameServiceProvider.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bannerAdManager.onResume();
		fullScreenAdManager.onResume();
		gameServiceProvider.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bannerAdManager.onStop();
		fullScreenAdManager.onStop();
	}

	@Override
	protected void onDestroy() {
		// The managers are torn down before super.onDestroy, while the activity is still alive.
		bannerAdManager.onDestroy();
		fullScreenAdManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An ad on screen takes the back press first.
		if (!fullScreenAdManager.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
