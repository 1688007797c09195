/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a rewarded video that loads
 * when it has an ad unit and a network, and is used up by showing it; watching it earns
 * 10 "coins". Callbacks come posted on the main thread.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
	private final Context _context;
	private final Handler _main = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener _listener;
	private boolean _loaded;

	public RewardedVideoAd(Context context) {
		_context = context;
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		_listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request) {
		Log.i("Ads", "RewardedVideoAd.loadAd " + adUnitId + " " + request);
		final Integer error = AdRequest.loadError(_context, adUnitId);
		_main.post(new Runnable() {
			public void run() {
				_loaded = error == null;
				if (_loaded) _listener.onRewardedVideoAdLoaded();
				else _listener.onRewardedVideoAdFailedToLoad(error);
			}
		});
	}

	public boolean isLoaded() {
		return _loaded;
	}

	public void show() {
		if (!_loaded) {
			Log.w("Ads", "RewardedVideoAd.show: the rewarded video has not loaded yet");
			return;
		}
		_loaded = false;
		// Plays nothing: opened, started, a fixed 10-coin reward and closed fire at once.
		_main.post(new Runnable() {
			public void run() {
				_listener.onRewardedVideoAdOpened();
				_listener.onRewardedVideoStarted();
				_listener.onRewarded(new RewardItem("coins", 10));
				_listener.onRewardedVideoAdClosed();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
