/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt). It initialises with an app id and a client key; an ad loads when its placement tag is
 * registered in the config for that kind of creative, and is used up by showing it; a rewarded
 * video earns 10. Callbacks come posted on the main thread.
 */
package com.tapdaq.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;
import com.tapdaq.sdk.model.rewards.TDReward;

import java.util.HashSet;
import java.util.Set;

public class Tapdaq {
	private static final String LOG_TAG = "Tapdaq";
	private static final Tapdaq instance = new Tapdaq();

	private final Handler _main = new Handler(Looper.getMainLooper());
	private TapdaqConfig _config;
	private final Set<String> _loaded = new HashSet<>();

	public static Tapdaq getInstance() {
		return instance;
	}

	public void initialize(Activity activity, String appId, String clientKey, final TapdaqConfig config, final TMInitListener listener) {
		_config = null;
		_loaded.clear();
		final boolean valid = appId != null && !appId.isEmpty() && clientKey != null && !clientKey.isEmpty();
		_main.post(new Runnable() {
			public void run() {
				if (valid) {
					_config = config;
					listener.didInitialise();
				} else {
					listener.didFailToInitialise(new TMAdError("Invalid app id or client key"));
				}
			}
		});
	}

	public void setContentGiven(Activity activity, boolean consentGiven) {
		Log.i(LOG_TAG, "setContentGiven " + consentGiven);
	}

	public void loadInterstitial(Activity activity, String tag, TMAdListener listener) {
		load("interstitial:" + tag, tag, listener, CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE);
	}

	public void loadRewardedVideo(Activity activity, String tag, TMAdListener listener) {
		load("rewarded:" + tag, tag, listener, CreativeType.REWARDED_VIDEO_INTERSTITIAL);
	}

	public void showInterstitial(Activity activity, String tag, TMAdListener listener) {
		show("interstitial:" + tag, listener, null);
	}

	public void showRewardedVideo(Activity activity, String tag, TMAdListener listener) {
		// Each rewarded video pays a fixed 10 in this stub, whatever the placement; the real SDK
		// takes the reward from the placement's own settings.
		show("rewarded:" + tag, listener, new TDReward(10));
	}

	/**
	 * The lifecycle calls do nothing in this stub.
	 */
	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	private void load(final String key, final String tag, final TMAdListener listener, final CreativeType... creativeTypes) {
		_main.post(new Runnable() {
			public void run() {
				if (_config == null) {
					listener.didFailToLoad(new TMAdError("Tapdaq has not initialised"));
				} else if (!_config.supports(tag, creativeTypes)) {
					listener.didFailToLoad(new TMAdError("No placement " + tag + " for this kind of ad"));
				} else {
					_loaded.add(key);
					listener.didLoad();
				}
			}
		});
	}

	private void show(final String key, final TMAdListener listener, final TDReward reward) {
		_main.post(new Runnable() {
			public void run() {
				if (!_loaded.remove(key)) {
					listener.didFailToLoad(new TMAdError("No ad loaded for " + key));
					return;
				}
				listener.didDisplay();
				if (reward != null) listener.didVerify(reward);
				listener.didClose();
			}
		});
	}
}
