/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the shared rewarded video
 * ad of each context.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Map;
import java.util.WeakHashMap;

public class MobileAds {
	private static final Map<Context, RewardedVideoAd> rewardedVideoAds = new WeakHashMap<>();

	public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		RewardedVideoAd ad = rewardedVideoAds.get(context);
		if (ad == null) {
			ad = new RewardedVideoAd(context);
			rewardedVideoAds.put(context, ad);
		}
		return ad;
	}
}
