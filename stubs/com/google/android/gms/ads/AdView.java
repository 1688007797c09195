/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a banner view that shows a
 * plain placeholder bar once its ad has loaded; a tap on it opens the ad outside the app. Callbacks
 * come posted on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String _adUnitId;
	private AdListener _listener = new AdListener() {
	};
	private boolean _destroyed;
	private boolean _loaded;

	public AdView(Context context) {
		super(context);
		setText("AdMob banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xF0, 0xC0, 0x40));
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight((int) (adSize.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "AdView.loadAd " + _adUnitId + " " + request);
		final Integer error = AdRequest.loadError(getContext(), _adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (_destroyed) return;
				_loaded = error == null;
				if (error == null) _listener.onAdLoaded();
				else _listener.onAdFailedToLoad(error);
			}
		});
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!_loaded || _destroyed || !isShown()) return handled;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				_listener.onAdOpened();
				_listener.onAdLeftApplication();
			}
		});
		return true;
	}

	/**
	 * Does nothing here, unlike Google's AdView, which pauses its ad.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		_destroyed = true;
	}
}
