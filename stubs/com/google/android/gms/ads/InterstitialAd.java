/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): an interstitial that loads
 * when it has an ad unit and a network, and is used up by showing it. Callbacks come posted on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private final Context _context;
	private final Handler _main = new Handler(Looper.getMainLooper());
	private String _adUnitId;
	private AdListener _listener = new AdListener() {
	};
	private boolean _loaded;

	public InterstitialAd(Context context) {
		_context = context;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "InterstitialAd.loadAd " + _adUnitId + " " + request);
		final Integer error = AdRequest.loadError(_context, _adUnitId);
		_main.post(new Runnable() {
			public void run() {
				_loaded = error == null;
				if (_loaded) _listener.onAdLoaded();
				else _listener.onAdFailedToLoad(error);
			}
		});
	}

	public boolean isLoaded() {
		return _loaded;
	}

	public void show() {
		if (!_loaded) {
			Log.w("Ads", "InterstitialAd.show: the interstitial has not loaded yet");
			return;
		}
		_loaded = false;
		// Closed follows opened at once with nothing shown; the SDK waits for the user.
		_main.post(new Runnable() {
			public void run() {
				_listener.onAdOpened();
				_listener.onAdClosed();
			}
		});
	}
}
