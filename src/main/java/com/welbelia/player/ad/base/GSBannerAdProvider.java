package com.welbelia.player.ad.base;

import android.view.View;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A banner ad provider. Its "isReady" property is bound: the banner manager listens for its change
 * to show a banner that was asked for before the provider was ready.
 */
public abstract class GSBannerAdProvider extends GSAdConsentChecker {
	public enum GSBannerPosition {
		GSBannerTop,
		GSBannerBottom
	}

	/** Bit of the banner format that puts the banner at the top; without it, it goes at the bottom. */
	private static final int TOP_POSITION_BIT = 0x8;

	private final PropertyChangeSupport _isReadyChange = new PropertyChangeSupport(this);
	/**
	 * This starts as true, so a provider that never changes it can show at once.
	 */
	private boolean _isReady = true;

	public abstract View getBanner(int adFormat);
	public abstract void cleanupBanner();

	public static GSBannerPosition convertToPositionIndexForBannerFormat(int adFormat) {
		return (adFormat & TOP_POSITION_BIT) != 0 ? GSBannerPosition.GSBannerTop : GSBannerPosition.GSBannerBottom;
	}

	public boolean getIsReady() {
		return _isReady;
	}

	public void setIsReady(boolean isReady) {
		boolean wasReady = _isReady;
		_isReady = isReady;
		// PropertyChangeSupport fires only when the old and new values differ, so setting the same
		// value notifies no one.
		_isReadyChange.firePropertyChange("isReady", wasReady, isReady);
	}

	public void addIsReadyListener(PropertyChangeListener listener) {
		_isReadyChange.addPropertyChangeListener("isReady", listener);
	}

	public void removeIsReadyListener(PropertyChangeListener listener) {
		_isReadyChange.removePropertyChangeListener("isReady", listener);
	}

	/**
	 * The lifecycle hooks do nothing by default. Subclasses override the ones they need.
	 */
	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
