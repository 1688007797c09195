/*
 * Robolectric tests drive the Revmob banner and full-screen ad paths of a TestPlayer activity.
 * They check what ends up on screen, how many matching log lines were written and the value of
 * player.adsFinished. TestPlayer keeps its settings, consent and logs in static state, so every
 * test resets it first. Consent is set either before start with saveConsent or after start through
 * GameState. TestPlayer.idle() is called wherever posted callbacks must run before an assertion,
 * and the full-screen tests call TestPlayer.later() before each showAd.
 */
package com.welbelia.player.ad.revmob;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welbelia.common.GameState;
import com.welbelia.player.R;
import com.welbelia.player.TestPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.webview.AdWebView;

import static com.welbelia.player.TestPlayer.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RevmobTest {
	@Before
	public void setUp() {
		// Static TestPlayer state outlives a test, so it is reset before revmob is chosen as the
		// banner provider in the strings map.
		TestPlayer.reset();
		TestPlayer.strings.put("GSBannerAdProvider", "revmob");
	}

	/**
	 * A full-screen ad is added over the content, so only the last child of the content frame is
	 * looked at. Any other view there gives null, and so does an empty frame, since getChildAt(-1)
	 * returns null.
	 */
	private static AdWebView adOnScreen(TestPlayer player) {
		ViewGroup content = player.findViewById(android.R.id.content);
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof AdWebView ? (AdWebView) last : null;
	}

	/**
	 * Back is sent through dispatchKeyEventPreIme because that is where AdWebView handles it, as
	 * AdWebViewTest shows. Idle then runs the posted close, so adsFinished and the metrics are
	 * current.
	 */
	private static void pressBack(AdWebView ad) {
		ad.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestPlayer.idle();
	}

	@Test
	public void bannerWithConsentStartsTheNetworkAtOnce() {
		// Consent saved before start lets the network begin fetching during start, so exactly one
		// Fetching Ad line is logged before any banner is asked for.
		TestPlayer.saveConsent(1);
		TestPlayer player = TestPlayer.start().get();
		assertEquals(1, logged("GSAds_Banner", "Revmob.initNetwork - Fetching Ad"));
		player.bannerAdManager.showBanner(0);
		TestPlayer.idle();
		RelativeLayout root = player.findViewById(R.id.rootViewGroup);
		// The banner becomes the first child of the root layout.
		assertTrue(root.getChildAt(0) instanceof RMBannerView);
		assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
		assertEquals(1, logged("GSMetrics", "AdShown: revmob"));
	}

	@Test
	public void bannerWithoutConsentStartsNothingUntilConsentIsGivenThenShowsOnceCached() {
		TestPlayer player = TestPlayer.start().get();
		RelativeLayout root = player.findViewById(R.id.rootViewGroup);
		// Without consent the request adds no view and the network is never initialised, even
		// after idle.
		player.bannerAdManager.showBanner(8);
		TestPlayer.idle();
		assertEquals("no banner without consent", 0, root.getChildCount());
		assertEquals(0, logged("GSAds_Banner", "Revmob.initNetwork"));
		// Consent given after start is set straight on GameState. The next showBanner then starts
		// the network, and the banner appears only once idle has delivered the cached ad.
		GameState.hasInitialized = true;
		GameState.privateDataConsentForAds = 1;
		player.bannerAdManager.showBanner(8);
		assertEquals("waits for the banner to be cached", 0, root.getChildCount());
		TestPlayer.idle();
		assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
		assertEquals(1, logged("GSAds_Banner", "Revmob.initNetwork - Fetching Ad"));
	}

	@Test
	public void fullScreenAdsOpenInTheAdWebViewAndEndWithTheBackKey() throws Exception {
		TestPlayer.saveProviders("revmob", false);
		TestPlayer.saveConsent(1);
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		AdWebView ad = adOnScreen(player);
		// The ad stays up, and the request counts as unfinished, until the back key closes it.
		assertEquals(0, player.adsFinished);
		pressBack(ad);
		assertEquals(null, adOnScreen(player));
		assertEquals(1, player.adsFinished);
		assertEquals(1, logged("GSMetrics", "AdShown: revmob"));
		assertEquals("the first ad and the next are cached", 2, logged("GSAds_Fullscreen", "Revmob.fetchAd.onRmAdReceived"));

		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		// With showAd(2, …) the reward is logged on closing, not on showing: 0 before back, 1
		// after.
		assertEquals(0, logged("GameState", "GiveAdReward [revmob, 1]"));
		pressBack(adOnScreen(player));
		assertEquals(1, logged("GameState", "GiveAdReward [revmob, 1]"));
		assertEquals(2, player.adsFinished);
	}

	@Test
	public void aLinkFollowedInTheAdIsAClickAndGivesTheVideoReward() throws Exception {
		TestPlayer.saveProviders("revmob", false);
		TestPlayer.saveConsent(1);
		TestPlayer player = TestPlayer.start().get();
		String[] links = { "examplegame://level/2", "market://details?id=com.example.game",
				"intent://scan/#Intent;scheme=examplescan;package=com.example.scan;end" };
		for (String link : links) {
			TestPlayer.later();
			player.fullScreenAdManager.showAd(1, false);
			TestPlayer.idle();
			AdWebView ad = adOnScreen(player);
			WebView page = (WebView) ad.getChildAt(0);
			// shouldOverrideUrlLoading answering true means the ad took the link out of the page.
			// Each of the three kinds is then counted as one click.
			assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
			TestPlayer.idle();
			pressBack(ad);
		}
		assertEquals(3, logged("GSMetrics", "AdClicked: revmob"));

		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		WebView page = (WebView) adOnScreen(player).getChildAt(0);
		// A click during showAd(2, …) also earns the reward once, without the back key.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "examplegame://level/2");
		TestPlayer.idle();
		assertEquals(1, logged("GameState", "GiveAdReward [revmob, 1]"));
	}

	@Test
	public void anAdThatIsNotReadyEndsAtOnceAndIsCachedForTheNextRequest() throws Exception {
		TestPlayer.saveProviders("revmob", false);
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		// No consent is saved here, so the first request finds nothing cached and finishes at
		// once, before any idle.
		assertEquals(1, player.adsFinished);
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		// The second request shows the ad that was cached meanwhile and stays unfinished.
		assertTrue(adOnScreen(player) != null);
		assertEquals(1, player.adsFinished);
	}
}
