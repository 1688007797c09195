/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt). Ads cache once Rm.init has had an app id; a full-screen ad opens in the SDK's AdWebView over
 * the activity, on a page address of this machine, reports the links that the player follows in it
 * as clicks, and ends when the player closes it. Callbacks
 * come posted on the main thread.
 */
package rm.com.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;
import java.util.Map;

import rm.com.android.sdk.ads.banner.RMBannerView;
import rm.com.android.sdk.webview.AdWebView;

public final class Rm {
	public enum AdUnit {
		BANNER,
		INTERSTITIAL,
		REWARDED_VIDEO
	}

	/** Where the stand-in's ad pages are; nothing fetches them under Robolectric. */
	private static final String AD_PAGE_URL = "http://localhost/revmob/";

	private static final Handler main = new Handler(Looper.getMainLooper());
	private static String appId;
	private static boolean interstitialCached;
	private static boolean rewardedVideoCached;
	private static final Map<AdUnit, RmListener.Show> shown = new EnumMap<AdUnit, RmListener.Show>(AdUnit.class);

	public static void init(Activity activity, String revmobAppId) {
		appId = revmobAppId;
		interstitialCached = false;
		rewardedVideoCached = false;
		Log.i("Revmob", "init " + revmobAppId);
	}

	public static boolean isInitialized() {
		return appId != null && !appId.isEmpty();
	}

	public static View getBanner(Activity activity, String placementId, RmListener.Get listener) {
		return new RMBannerView(activity, listener);
	}

	public static void cacheBanner(RmListener.Cache listener) {
		cache(AdUnit.BANNER, listener);
	}

	public static void cacheInterstitial(RmListener.Cache listener) {
		cache(AdUnit.INTERSTITIAL, listener);
	}

	public static void cacheRewardedVideo(RmListener.Cache listener) {
		cache(AdUnit.REWARDED_VIDEO, listener);
	}

	private static void cache(final AdUnit adUnit, final RmListener.Cache listener) {
		main.post(new Runnable() {
			public void run() {
				if (!isInitialized()) {
					listener.onRmAdNotReceived("Revmob has not been initialized with an app id");
					return;
				}
				if (adUnit == AdUnit.INTERSTITIAL) interstitialCached = true;
				if (adUnit == AdUnit.REWARDED_VIDEO) rewardedVideoCached = true;
				listener.onRmAdReceived();
			}
		});
	}

	public static void showInterstitial(Activity activity, String placementId, RmListener.Show listener) {
		boolean cached = interstitialCached;
		interstitialCached = false;
		show(activity, AdUnit.INTERSTITIAL, cached, listener);
	}

	public static void showRewardedVideo(Activity activity, String placementId, RmListener.ShowRewardedVideo listener) {
		boolean cached = rewardedVideoCached;
		rewardedVideoCached = false;
		show(activity, AdUnit.REWARDED_VIDEO, cached, listener);
	}

	/** The ad's web view reports a link that the player followed in the ad of that unit. */
	public static void adClicked(AdUnit adUnit) {
		final RmListener.Show listener = shown.get(adUnit);
		if (listener == null) return;
		main.post(new Runnable() {
			public void run() {
				listener.onRmAdClicked();
			}
		});
	}

	private static void show(final Activity activity, final AdUnit adUnit, final boolean cached, final RmListener.Show listener) {
		main.post(new Runnable() {
			public void run() {
				if (!cached) {
					listener.onRmAdFailed("No " + adUnit + " ad cached");
					return;
				}
				AdWebView adWebView = new AdWebView(activity, null, AD_PAGE_URL + adUnit.name().toLowerCase(),
						new AdWebView.CloseListener() {
							public void onClose() {
								shown.remove(adUnit);
								if (listener instanceof RmListener.ShowRewardedVideo) {
									((RmListener.ShowRewardedVideo) listener).onRmRewardedVideoCompleted();
								}
								listener.onRmAdDismissed();
							}
						}, adUnit);
				activity.addContentView(adWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				adWebView.requestFocus();
				shown.put(adUnit, listener);
				listener.onRmAdDisplayed();
			}
		});
	}
}
