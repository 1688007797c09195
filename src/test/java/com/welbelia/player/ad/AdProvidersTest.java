/*
 * Drives the ad providers through TestPlayer under Robolectric and checks their outcomes.
 * GSMetrics lines show shown, clicked and failed ads, GameState lines show rewards, and the Ads
 * log shows the AdMob request. adsFinished counts each ad request that ended. Being offline is
 * simulated by clearing the active network. Providers other than AdMob are picked by saving
 * adproviders.json before the player starts, and each test first clears the shared strings and
 * game state.
 */
package com.welbelia.player.ad;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.welbelia.player.R;
import com.welbelia.player.TestPlayer;
import com.welbelia.player.ad.admob.AdmobBannerAd;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.listeners.TMInitListener;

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

	/** Sets the active network, and answers the one it replaced. */
	static NetworkInfo network(NetworkInfo network) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo before = connectivity.getActiveNetworkInfo();
		// Setting null makes getActiveNetworkInfo answer null, which stands for having no
		// connection in these tests.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		return before;
	}

	static NetworkInfo noNetwork() {
		return network(null);
	}

	@Test
	public void admobBannerShowsOnceLoadedAndAsksForNonPersonalizedAdsWithoutConsent() {
		TestPlayer player = TestPlayer.start().get();
		RelativeLayout root = player.findViewById(R.id.rootViewGroup);
		player.bannerAdManager.showBanner(0);
		// The banner is added hidden and becomes visible only once the main looper has run its
		// load.
		assertEquals(View.GONE, root.getChildAt(0).getVisibility());
		TestPlayer.idle();
		assertEquals(View.VISIBLE, root.getChildAt(0).getVisibility());
		// With no consent saved, the request carries npa=1, which asks AdMob for non-personalized
		// ads.
		assertEquals(1, logged("Ads", "AdView.loadAd placeholder-admob-banner-unit AdRequest{AdMobAdapter=Bundle[{npa=1}]}"));

		TestPlayer.saveConsent(1);
		player.bannerAdManager.showBanner(0);
		// Once consent 1 is saved, the next request carries no extras.
		assertEquals(1, logged("Ads", "AdView.loadAd placeholder-admob-banner-unit AdRequest{} "));

		noNetwork();
		player.bannerAdManager.showBanner(0);
		TestPlayer.idle();
		// Offline, the load fails, the banner goes back to hidden, and exactly one failure is
		// reported.
		assertEquals(View.GONE, root.getChildAt(0).getVisibility());
		assertEquals(1, logged("GSMetrics", "AdLoadFailed: admob"));
	}

	@Test
	public void anAdmobBannerIsNotUndoneByTheOneItReplaced() {
		TestPlayer.start();
		AdmobBannerAd provider = new AdmobBannerAd();
		// The first banner is asked for offline and the second online, and the second replaces the
		// first before either load has run.
		NetworkInfo connected = noNetwork();
		provider.getBanner(0);
		network(connected);
		View loading = provider.getBanner(0);
		TestPlayer.idle();
		assertEquals("the earlier banner's failure leaves the new one", View.VISIBLE, loading.getVisibility());
		assertEquals("the replaced banner is destroyed", 0, logged("GSMetrics", "AdLoadFailed: admob"));

		// This is the reverse case: the earlier banner starts online and the newer one offline, so
		// the earlier one's success must not show the newer one.
		provider.getBanner(0);
		noNetwork();
		View failing = provider.getBanner(0);
		TestPlayer.idle();
		assertEquals("the earlier banner's load shows no other", View.GONE, failing.getVisibility());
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
		// Each of the two clicks gives its own AdClicked line.
		assertEquals(2, logged("GSMetrics", "AdClicked: admob"));

		// The second player takes its banner provider from the overridden GSBannerAdProvider
		// string, with consent saved, and its click is reported under revmob.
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
		// The clock is moved past the delay before the player is built, so the request is not too
		// early after boot. The ad only shows once the looper runs its load, and closing it counts
		// one finish.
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
		// Offline from boot, the start-of-game request has already ended once; the later request
		// also ends, with no ad shown.
		assertEquals(1, player.adsFinished);
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(2, player.adsFinished);
		assertEquals(0, logged("GSMetrics", "AdShown"));
	}

	@Test
	public void anAdmobRewardedVideoThatFailedToLoadLoadsAgainAtTheNextRequest() {
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		NetworkInfo connected = noNetwork();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		network(connected);
		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		// Of three rewarded requests, the offline one ends without a reward, and the next two load
		// again and each give 10 coins. That makes two rewards and three finishes.
		assertEquals(2, logged("GameState", "GiveAdReward [coins, 10]"));
		assertEquals(3, player.adsFinished);
	}

	@Test
	public void providersWithoutIdsStayOffAndEveryRequestEnds() throws Exception {
		// Each row names a provider and the two strings that hold its ids; both strings are set
		// empty below.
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
			// Both requests still end, once each, so the game is not left waiting.
			assertEquals(provider[0], 2, player.adsFinished);
		}
		// These counts cover the log of all three players in the loop.
		assertEquals(0, logged("GSMetrics", "AdShown"));
		assertEquals(0, logged("GameState", "GiveAdReward [chartboost"));
	}

	@Test
	public void chartboostAdsEndWithTheBackPressAndGiveTheReward() throws Exception {
		TestPlayer.saveProviders("chartboost", false);
		TestPlayer player = TestPlayer.start().get();
		// With no consent saved, Chartboost is told to restrict data collection.
		assertEquals(1, logged("Chartboost", "restrictDataCollection true"));
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		assertEquals(1, logged("GSMetrics", "AdShown: chartboost"));
		assertEquals(0, player.adsFinished);
		// The back press goes to the open ad, ending it without finishing the activity.
		player.onBackPressed();
		TestPlayer.idle();
		assertFalse(player.isFinishing());
		assertTrue(player.adsFinished > 0);

		TestPlayer.later();
		player.adsFinished = 0;
		player.fullScreenAdManager.showAd(2, false);
		TestPlayer.idle();
		// The reward is logged while the rewarded ad is still open; the request only ends with the
		// back press.
		assertEquals(1, logged("GameState", "GiveAdReward [chartboost, 10]"));
		assertEquals(0, player.adsFinished);
		player.onBackPressed();
		TestPlayer.idle();
		assertTrue(player.adsFinished > 0);
		// With no ad left on screen, the back press reaches the activity and finishes it.
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void chartboostInterstitialAskedBeforeItIsCachedAgainEndsTheRequestOnce() throws Exception {
		TestPlayer.saveProviders("chartboost", false);
		TestPlayer player = TestPlayer.start().get();
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		player.onBackPressed();
		// Runs only the next queued main-looper task, leaving later ones pending when the second
		// request arrives.
		shadowOf(Looper.getMainLooper()).runOneTask();
		int finished = player.adsFinished;
		// 31 seconds is one more than the secsBetweenViews of 30 that saveProviders writes.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		// The request made before the interstitial is cached again must end exactly once and must
		// not count as a load failure.
		assertEquals(finished + 1, player.adsFinished);
		assertEquals(0, logged("GSMetrics", "AdLoadFailed: chartboost"));
	}

	@Test
	public void tapdaqAdWhoseLoadsFailEndsItsRequestOnce() throws Exception {
		TestPlayer.saveProviders("tapdaq", false);
		TestPlayer player = TestPlayer.start().get();
		// Tapdaq starts again without the provider's placements, so that its loads fail.
		Tapdaq.getInstance().initialize(player, "app", "key", new TapdaqConfig(player), new TMInitListener());
		TestPlayer.later();
		player.fullScreenAdManager.showAd(1, false);
		TestPlayer.idle();
		// Both failed loads are reported, yet the request ends only once.
		assertEquals(2, logged("GSMetrics", "AdLoadFailed: tapdaq"));
		assertEquals(1, player.adsFinished);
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
		// Both ads are shown and each request ends once. Only the rewarded one gives the reward,
		// and no load fails.
		assertEquals(2, logged("GSMetrics", "AdShown: tapdaq"));
		assertEquals(1, logged("GameState", "GiveAdReward [tapdaq, 10]"));
		assertEquals(0, logged("GSMetrics", "AdLoadFailed"));
	}
}
