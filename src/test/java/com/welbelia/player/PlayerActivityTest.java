/*
 * Checks that the launcher activity registers itself as the running instance, inflates the root
 * layout and builds its own managers and provider. It then checks that GSPlayerActivity forwards
 * each lifecycle step, the ad finish and the back press to them in order. Recording proxies
 * replace the managers after create, so only calls from start onward are logged.
 */
package com.welbelia.player;

import android.widget.RelativeLayout;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameServiceProvider;
import com.welbelia.player.ad.base.GSBannerAdManager;
import com.welbelia.player.ad.base.GSFullScreenAdManager;
import com.welbelia.player.game.GooglePlayGameServicesProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	private final List<String> calls = new ArrayList<>();
	private boolean adTakesBack;

	@Before
	public void setUp() {
		TestPlayer.reset();
	}

	/**
	 * Builds a dynamic proxy of the interface that logs "name.method" for each call. Boolean
	 * methods answer adTakesBack and the others answer null, which the void methods ignore.
	 */
	private <T> T recorder(final String name, Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			calls.add(name + "." + method.getName());
			return method.getReturnType() == boolean.class ? adTakesBack : null;
		}));
	}

	@Test
	public void theLauncherStartsThePlayerWithItsManagersAndProvider() {
		ActivityController<GSGameWrapperActivity> controller = Robolectric.buildActivity(GSGameWrapperActivity.class).create();
		GSGameWrapperActivity player = controller.get();

		assertSame(player, GSPlayerActivity.Instance);
		assertTrue(player.findViewById(R.id.rootViewGroup) instanceof RelativeLayout);
		assertTrue(player.bannerAdManager instanceof GSBannerAdManager);
		assertTrue(player.fullScreenAdManager instanceof GSFullScreenAdManager);
		assertTrue(player.gameServiceProvider instanceof GooglePlayGameServicesProvider);

		// These are swapped in after create and before start, so the call to initialize made in
		// onCreate goes to the real provider and is not recorded.
		player.bannerAdManager = recorder("banner", GSIBannerAdManager.class);
		player.fullScreenAdManager = recorder("fullscreen", GSIFullScreenAdManager.class);
		player.gameServiceProvider = recorder("games", GameServiceProvider.class);
		controller.start().resume();
		player.onAdFinished();
		// While the ad takes the back press, the activity must not finish. After destroy, with the
		// press declined, super.onBackPressed finishes it.
		adTakesBack = true;
		player.onBackPressed();
		assertFalse(player.isFinishing());
		controller.pause().stop().destroy();
		adTakesBack = false;
		player.onBackPressed();
		assertTrue(player.isFinishing());

		// Resume and pause reach the banner manager, then the full-screen manager, then the game
		// services provider. The provider gets no start, stop or destroy. onDestroy reaches the
		// managers before super.
		assertEquals(List.of("banner.onStart", "fullscreen.onStart",
				"banner.onResume", "fullscreen.onResume", "games.onResume",
				"fullscreen.onAdFinished", "fullscreen.onBackPressed",
				"banner.onPause", "fullscreen.onPause", "games.onPause",
				"banner.onStop", "fullscreen.onStop",
				"banner.onDestroy", "fullscreen.onDestroy", "fullscreen.onBackPressed"), calls);
	}
}
