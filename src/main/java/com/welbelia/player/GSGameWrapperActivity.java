package com.welbelia.player;

import android.os.Bundle;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.base.GSBannerAdManager;
import com.welbelia.player.ad.base.GSFullScreenAdManager;
import com.welbelia.player.game.GooglePlayGameServicesProvider;

/**
 * The player's launcher activity: it sets the layout, creates the ad managers and the game service
 * provider, and initializes the provider.
 */
public class GSGameWrapperActivity extends GSPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// These must be set here, before onStart, because the base activity's lifecycle methods
		// call them without a null check.
		bannerAdManager = new GSBannerAdManager();
		fullScreenAdManager = new GSFullScreenAdManager();
		gameServiceProvider = new GooglePlayGameServicesProvider();
		// This runs during create, before any pause or resume reaches the provider.
		gameServiceProvider.initialize();
	}
}
