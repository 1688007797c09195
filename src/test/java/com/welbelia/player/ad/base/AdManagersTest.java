/*
 * Checks the ad managers and the consent checker through TestPlayer: where consent comes from, how
 * banners are placed and replaced, which full-screen provider is picked, and the delay rules for
 * full-screen ads. It also checks that the providers file is downloaded and used at the next
 * start. Ended requests are read from adsFinished and outcomes from the log.
 */
package com.welbelia.player.ad.base;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import com.welbelia.common.GameState;
import com.welbelia.player.R;
import com.welbelia.player.TestPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import static com.welbelia.player.TestPlayer.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
	@Before
	public void setUp() {
		TestPlayer.reset();
	}

	@Test
	public void consentComesFromPreferencesThenFromTheGameAndIsSavedWhenItChanges() {
		TestPlayer player = TestPlayer.start().get();
		GSAdConsentChecker checker = new GSAdConsentChecker();
		// With the game not loaded, the checker reads the saved preference, which is absent at
		// first, so no consent is given.
		assertFalse(checker.consentGiven());
		TestPlayer.saveConsent(1);
		assertTrue(checker.consentGiven());

		// Once the game has loaded, its value is used over the preference and is written back
		// under GSConsentState.
		GameState.hasInitialized = true;
		GameState.privateDataConsentForAds = 0;
		assertFalse(checker.consentGiven());
		assertEquals(0, player.getPreferences(Context.MODE_PRIVATE).getInt("GSConsentState", -1));
		GameState.privateDataConsentForAds = 1;
		assertTrue(checker.consentGiven());
		assertEquals(1, player.getPreferences(Context.MODE_PRIVATE).getInt("GSConsentState", -1));
		// 2, like 0, reads as refused.
		GameState.privateDataConsentForAds = 2;
		assertFalse(checker.consentGiven());
	}

	@Test
	public void oneBannerAtATimeAtTheBottomOrTheTop() {
		TestPlayer player = TestPlayer.start().get();
		RelativeLayout root = player.findViewById(R.id.rootViewGroup);

		player.bannerAdManager.showBanner(0);
		View banner = root.getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(View.GONE, banner.getVisibility());
		TestPlayer.idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Format 0 lacks the top bit 0x8, so the banner is pinned to the parent's bottom.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

		// 8 sets the top bit, so the new banner goes to the top and replaces the old one, leaving
		// one child.
		player.bannerAdManager.showBanner(8);
		TestPlayer.idle();
		assertEquals(1, root.getChildCount());
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) root.getChildAt(0).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);

		player.bannerAdManager.hideBanner();
		player.bannerAdManager.showBanner(16);
		player.bannerAdManager.showBanner(-1);
		// After hideBanner, formats 16 and -1 are expected to add no banner.
		assertEquals(0, root.getChildCount());
	}

	@Test
	public void viewerBannerIsAPlaceholderThatShows() {
		// The "viewer" string selects the placeholder banner, which is visible at once without
		// idling the looper.
		TestPlayer.strings.put("GSBannerAdProvider", "viewer");
		TestPlayer player = TestPlayer.start().get();
		player.bannerAdManager.showBanner(0);
		TextView banner = (TextView) ((RelativeLayout) player.findViewById(R.id.rootViewGroup)).getChildAt(0);
		assertEquals("Banner ad", banner.getText().toString());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void fullScreenProviderComesFromTheSavedFileElseFromTheStrings() throws Exception {
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		// The request flagged as start of game ends at once with no ad. The next request shows
		// AdMob, which comes from the strings.
		player.fullScreenAdManager.showAd(1, true);
		assertEquals(1, player.adsFinished);
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdShown: admob"));

		// A saved file with showAtStart true makes the start-of-game request show tapdaq.
		TestPlayer.saveProviders("tapdaq", true);
		player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, true);
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdShown: tapdaq"));

		FileOutputStream out = player.openFileOutput("adproviders.json", Context.MODE_PRIVATE);
		// This file is written without showAtStart.
		out.write("{\"providers\":[{\"provider\":\"tapdaq\",\"percentToUse\":100,\"showBetweenScenes\":true,\"secsBetweenViews\":30}]}".getBytes());
		out.close();
		player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals("a file that lacks a setting falls back to the strings", 2, logged("GSMetrics", "AdShown: admob"));
	}

	@Test
	public void adsKeepTheirDelayAndEveryRequestEnds() {
		TestPlayer player = TestPlayer.start().get();
		player.fullScreenAdManager.showAd(0, false);
		assertEquals(1, player.adsFinished);
		player.fullScreenAdManager.showAd(1, false);
		assertEquals("too early after boot", 2, player.adsFinished);

		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		player.fullScreenAdManager.showAd(1, false);
		assertEquals("the second request waits for the ad on screen", 2, player.adsFinished);
		TestPlayer.idle();
		assertEquals(3, player.adsFinished);
		player.fullScreenAdManager.showAd(2, false);
		assertEquals("within 60 seconds of the last ad", 4, player.adsFinished);

		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		assertEquals(5, player.adsFinished);
		// Only the rewarded request gives the reward, once.
		assertEquals(1, logged("GameState", "RaiseExternalEvent GiveAdReward [coins, 10]"));
	}

	@Test
	public void adProvidersFileIsFetchedAndSavedForTheNextStart() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final byte[] body = ("{\"providers\":[{\"provider\":\"chartboost\",\"percentToUse\":100,"
				+ "\"showAtStart\":false,\"showBetweenScenes\":true,\"secsBetweenViews\":30}]}").getBytes();
		server.createContext("/adproviders.json", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			TestPlayer.strings.put("InterstitialAdProvidersFileURL",
					"http://127.0.0.1:" + server.getAddress().getPort() + "/adproviders.json");
			TestPlayer player = TestPlayer.start().get();
			File saved = new File(player.getFilesDir(), "adproviders.json");
			// The download runs on another thread. The loop polls up to 100 times at 50 ms each,
			// about 5 seconds, idling the main looper so posted results are handled, until the
			// saved file has the full body.
			for (int i = 0; i < 100 && !(saved.exists() && saved.length() == body.length); i++) {
				Thread.sleep(50);
				TestPlayer.idle();
			}
			assertEquals(new String(body), new String(Files.readAllBytes(saved.toPath())));
		} finally {
			server.stop(0);
		}
		// With the URL override cleared, the next start reads the saved file and sets up
		// Chartboost.
		TestPlayer.strings.clear();
		TestPlayer.start();
		assertEquals(1, logged("GSAds_Fullscreen", "ChartboostFullscreenAd - Init Network"));
	}
}
