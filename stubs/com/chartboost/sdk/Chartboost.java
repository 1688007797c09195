/*
 * Stand-in for the Chartboost SDK (ad services are not rebuilt). Ads cache once the SDK has started
 * with an app id and a signature; a shown ad stays on screen until the player closes it with the
 * back key, and a rewarded video earns 10. Callbacks come posted on the main thread.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	public enum CBFramework {
		CBFrameworkWelbeLia
	}

	private static final String LOG_TAG = "Chartboost";
	private static final Handler main = new Handler(Looper.getMainLooper());

	private static ChartboostDelegate delegate = new ChartboostDelegate() {
	};
	private static boolean started;
	private static final Set<String> cachedInterstitials = new HashSet<>();
	private static final Set<String> cachedRewardedVideos = new HashSet<>();
	/** The location of the ad on screen, and whether it is a rewarded video; null when none. */
	private static String visibleLocation;
	private static boolean visibleIsRewarded;

	public static void setDelegate(ChartboostDelegate newDelegate) {
		delegate = newDelegate;
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		started = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
		cachedInterstitials.clear();
		cachedRewardedVideos.clear();
		visibleLocation = null;
		Log.i(LOG_TAG, "startWithAppId " + appId + " started=" + started);
	}

	public static void setFramework(CBFramework framework, String version) {
		Log.i(LOG_TAG, "setFramework " + framework + " " + version);
	}

	public static void restrictDataCollection(Context context, boolean restrict) {
		Log.i(LOG_TAG, "restrictDataCollection " + restrict);
	}

	/**
	 * The lifecycle calls do nothing in this stub, whereas the Chartboost SDK uses them to follow
	 * its host activity.
	 */
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
		visibleLocation = null;
	}

	public static void cacheInterstitial(final String location) {
		main.post(new Runnable() {
			public void run() {
				if (!started) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else if (delegate.shouldRequestInterstitial(location)) {
					cachedInterstitials.add(location);
					delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static void cacheRewardedVideo(final String location) {
		main.post(new Runnable() {
			public void run() {
				if (!started) {
					delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
				} else {
					cachedRewardedVideos.add(location);
					delegate.didCacheRewardedVideo(location);
				}
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cachedInterstitials.contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return cachedRewardedVideos.contains(location);
	}

	public static void showInterstitial(final String location) {
		final boolean cached = cachedInterstitials.remove(location);
		main.post(new Runnable() {
			public void run() {
				if (!cached) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				} else if (visibleLocation != null) {
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
				} else if (delegate.shouldDisplayInterstitial(location)) {
					visibleLocation = location;
					visibleIsRewarded = false;
					delegate.didDisplayInterstitial(location);
				}
			}
		});
	}

	public static void showRewardedVideo(final String location) {
		final boolean cached = cachedRewardedVideos.remove(location);
		main.post(new Runnable() {
			public void run() {
				if (!cached) {
					delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
				} else if (visibleLocation != null) {
					delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
				} else if (delegate.shouldDisplayRewardedVideo(location)) {
					visibleLocation = location;
					visibleIsRewarded = true;
					delegate.willDisplayVideo(location);
					delegate.didDisplayRewardedVideo(location);
					// The video plays to its end.
					delegate.didCompleteRewardedVideo(location, 10);
				}
			}
		});
	}

	/**
	 * Closes the ad on screen, if there is one, and answers whether it did.
	 */
	public static boolean onBackPressed() {
		final String location = visibleLocation;
		if (location == null) return false;
		final boolean rewarded = visibleIsRewarded;
		visibleLocation = null;
		main.post(new Runnable() {
			public void run() {
				if (rewarded) {
					delegate.didCloseRewardedVideo(location);
					delegate.didDismissRewardedVideo(location);
				} else {
					delegate.didCloseInterstitial(location);
					delegate.didDismissInterstitial(location);
				}
			}
		});
		return true;
	}
}
