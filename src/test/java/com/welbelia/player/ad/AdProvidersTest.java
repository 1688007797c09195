package com.welbelia.player.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.welbelia.player.R;
import com.welbelia.player.TestPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.welbelia.player.TestPlayer.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdProvidersTest {
	@Before
	public void setUp() {
		TestPlayer.reset();
	}

	static void noNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	@Test
	public void admobBannerShowsOnceLoadedAndAsksForNonPersonalizedAdsWithoutConsent() {
		TestPlayer player = TestPlayer.start().get();
		RelativeLayout root = player.findViewById(R.id.rootViewGroup);
		player.bannerAdManager.showBanner(0);
		assertEquals(View.GONE, root.getChildAt(0).getVisibility());
		TestPlayer.idle();
		assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
		assertEquals(1, logged("Ads", "AdView.loadAd placeholder-admob-banner-unit AdRequest{AdMobAdapter=Bundle[{npa=1}]}"));

		TestPlayer.saveConsent(1);
		player.bannerAdManager.showBanner(0);
		assertEquals(1, logged("Ads", "AdView.loadAd placeholder-admob-banner-unit AdRequest{} "));

		noNetwork();
		player.bannerAdManager.showBanner(0);
		TestPlayer.idle();
		assertEquals(View.GONE, root.getChildAt(0).getVisibility());
		assertEquals(1, logged("GSMetrics", "AdLoadFailed: admob"));
	}

	@Test
	public void eachTapOnTheShownBannerIsReported() {
		TestPlayer player = TestPlayer.start().get();
		player.bannerAdManager.showBanner(0);
		TestPlayer.idle();
		View banner = ((RelativeLayout) player.findViewById(R.id.rootViewGroup)).getChildAt(0);
		banner.performClick();
		banner.performClick();
		TestPlayer.idle();
		assertEquals(2, logged("GSMetrics", "AdShown: admob"));
		assertEquals(2, logged("GSMetrics", "AdClicked: admob"));

		TestPlayer.strings.put("GSBannerAdProvider", "revmob");
		TestPlayer.saveConsent(1);
		player = TestPlayer.start().get();
		player.bannerAdManager.showBanner(0);
		TestPlayer.idle();
		((RelativeLayout) player.findViewById(R.id.rootViewGroup)).getChildAt(0).performClick();
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdClicked: revmob"));
	}

	@Test
	public void admobInterstitialAskedBeforeItLoadedIsShownWhenItLoads() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		TestPlayer player = Robolectric.buildActivity(TestPlayer.class).setup().get();
		player.fullScreenAdManager.showAd(1, false);
		assertEquals(0, player.adsFinished);
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdShown: admob"));
		assertEquals(1, player.adsFinished);
	}

	@Test
	public void admobInterstitialLoadFailureTurnsAdmobOff() {
		noNetwork();
		TestPlayer player = TestPlayer.start().get();
		assertEquals(1, player.adsFinished);
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(2, player.adsFinished);
		assertEquals(0, logged("GSMetrics", "AdShown"));
	}

	@Test
	public void providersWithoutIdsStayOffAndEveryRequestEnds() throws Exception {
		String[][] providers = { { "admob", "GSAdmobFullscreenAdUnit", "GSAdMobAdUnit" },
				{ "chartboost", "GSChartboostAppId", "GSChartboostAppSig" },
				{ "tapdaq", "GSTapdaqAppId", "GSTapdaqClientKey" } };
		for (String[] provider : providers) {
			TestPlayer.saveProviders(provider[0], false);
			TestPlayer.strings.put(provider[1], "");
			TestPlayer.strings.put(provider[2], "");
			TestPlayer player = TestPlayer.start().get();
			TestPlayer.later();
			player.fullScreenAdManager.showAd(1, false);
			TestPlayer.later();
			player.fullScreenAdManager.showAd(2, false);
			TestPlayer.idle();
			assertEquals(provider[0], 2, player.adsFinished);
		}
		assertEquals(0, logged("GSMetrics", "AdShown"));
		assertEquals(0, logged("GameState", "GiveAdReward [chartboost"));
	}

	@Test
	public void chartboostAdsEndWithTheBackPressAndGiveTheReward() throws Exception {
		TestPlayer.saveProviders("chartboost", false);
		TestPlayer player = TestPlayer.start().get();
		assertEquals(1, logged("Chartboost", "restrictDataCollection true"));
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdShown: chartboost"));
		assertEquals(0, player.adsFinished);
		player.onBackPressed();
		TestPlayer.idle();
		assertFalse(player.isFinishing());
		assertTrue(player.adsFinished > 0);

		TestPlayer.later();
		player.adsFinished = 0;
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		assertEquals(1, logged("GameState", "GiveAdReward [chartboost, 10]"));
		assertEquals(0, player.adsFinished);
		player.onBackPressed();
		TestPlayer.idle();
		assertTrue(player.adsFinished > 0);
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void tapdaqRewardedAdAfterAnInterstitialGivesItsReward() throws Exception {
		TestPlayer.saveProviders("tapdaq", false);
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(1, player.adsFinished);
		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		assertEquals(2, player.adsFinished);
		assertEquals(2, logged("GSMetrics", "AdShown: tapdaq"));
		assertEquals(1, logged("GameState", "GiveAdReward [tapdaq, 10]"));
		assertEquals(0, logged("GSMetrics", "AdLoadFailed"));
	}
}
