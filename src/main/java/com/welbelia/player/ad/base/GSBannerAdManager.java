/*
 * Picks a banner ad provider by name from a string resource, creates it by reflection, and places
 * the provider's banner view in the activity's root RelativeLayout at the top or bottom. When a
 * show request arrives before the provider is ready, the first requested format is remembered. It
 * is shown once the provider fires an "isReady" property change. All view changes run on the UI
 * thread. Lifecycle calls are passed on to the provider when one exists.
 */
package com.welbelia.player.ad.base;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class GSBannerAdManager implements GSIBannerAdManager, PropertyChangeListener {

	private GSBannerAdProvider _bannerAdProvider;
	private View _bannerView;
	
	private boolean _showBannerWhenManagerIsReady = false;
	/**
	 * Only the first pending request is kept; the guard in showBanner ignores later formats until
	 * the retry has run.
	 */
	private int _showBannerWhenManagerIsReadyAdFormat = 0;
	
	public GSBannerAdManager() {
		try {
			GSPlayerActivity activity = GSPlayerActivity.Instance;

			// An unrecognized name leaves cls null. _bannerAdProvider then stays null, and every
			// public method does nothing or only logs.
			String bannerAdProviderType = activity.getString(activity.getResources().getIdentifier("GSBannerAdProvider",
	                "string", activity.getPackageName()));
			
			Log.e("GSAds", "Finding banner ad provider for: " + bannerAdProviderType);

			
			Class<?> cls = null;
			if ("admob".equalsIgnoreCase(bannerAdProviderType)) {
				cls = Class.forName("com.welbelia.player.ad.admob.AdmobBannerAd");
			}
			else if ("revmob".equalsIgnoreCase(bannerAdProviderType)) {
				cls = Class.forName("com.welbelia.player.ad.revmob.RevmobBannerAd");
			}
			// Stub used by the viewer
			else if ("viewer".equalsIgnoreCase(bannerAdProviderType)) {
				cls = Class.forName("com.welbelia.viewer.GSBannerAdStub");
			}

			if ( cls != null ) {
				Log.e("GSAds", "Create banner ad object for: " + bannerAdProviderType);
				// newInstance() is called with no arguments, so the first public constructor must
				// take none; otherwise the exception is caught below and no provider is set.
				_bannerAdProvider = (GSBannerAdProvider) cls.getConstructors()[0].newInstance();
				_bannerAdProvider.addIsReadyListener(this);
			}
		}
		catch( Exception err ) {
			Log.e("GSAds", "Unable to create banner ad class " + err.getLocalizedMessage());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from other sources or for other properties are ignored.
		if ( evt.getSource() == _bannerAdProvider && "isReady".equals(evt.getPropertyName()) ) {
			if ( _bannerAdProvider.getIsReady() ) {
				// Listening stops after the first ready signal, so the pending banner is retried
				// at most once.
				_bannerAdProvider.removeIsReadyListener(this);
				
				if ( _showBannerWhenManagerIsReady ) {
					Log.e("GSAds", "Re-Trying to show banner");
					_showBannerWhenManagerIsReady = false;
					showBanner( _showBannerWhenManagerIsReadyAdFormat );
				}
			}
		}
	}
	
	@Override
	public void showBanner(final int adFormat) {
		// Valid formats are 0 to 15 (0xF). Any other value, or a missing provider, is only logged.
		if( _bannerAdProvider != null && adFormat >= 0 && adFormat <= 0xF ) {
			if ( !_bannerAdProvider.getIsReady() ) {
				Log.e("GSAds", "Unable to show banner will wait for manager to be ready");
				if ( !_showBannerWhenManagerIsReady ) {
					_showBannerWhenManagerIsReady = true;
					_showBannerWhenManagerIsReadyAdFormat = adFormat;
				}
				
				return;
			}

			GSPlayerActivity.Instance.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Log.e("GSAds", "cleanupBannerAd");

						// Removing the old banner first leaves at most one banner added by this
						// manager in the layout.
						cleanupBannerAd();

						Log.e("GSAds", "getting banner");
						
						View bannerView = _bannerAdProvider.getBanner(adFormat);

						if ( bannerView != null ) {
							GSPlayerActivity activity = GSPlayerActivity.Instance;
							
							RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
							        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
							
							// A format that maps to the bottom position aligns to the parent's
							// bottom; every other format aligns to the top.
							if ( GSBannerAdProvider.convertToPositionIndexForBannerFormat(adFormat) == GSBannerAdProvider.GSBannerPosition.GSBannerBottom)
								bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							else
								bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	
							RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(R.id.rootViewGroup);
							if (rootLayout != null) {
								rootLayout.addView(bannerView, bannerLayoutParams);
								// Keeps the banner drawn above the root layout's other children.
								bannerView.bringToFront();
								
								// Recorded only after a successful add, so cleanupBannerAd removes
								// only a view that was attached.
								_bannerView = bannerView;
							}
							else Log.e("GSAds", "rootLayout is null");
						}
					}
					catch(Exception err) {
						Log.e("GSAds", "Displaying a banner cause " + (err.getCause() != null ? err.getCause().getMessage() : err.getMessage()));
					}
				}
			});
		}
		else {
			Log.e("GSAds", "Can not show banner format " + adFormat);
		}
	}
	
	@Override
	public void hideBanner() {
		if ( _bannerAdProvider != null ) {
			// The provider's own cleanup runs even if no banner view is currently shown.
			GSPlayerActivity.Instance.runOnUiThread(new Runnable() {
				public void run() {
					cleanupBannerAd();
				}
			});
		}
	}
		
	private void cleanupBannerAd() {
		//Remove the previous banner ad if it's still displayed
		if ( _bannerView != null ) {
			ViewGroup parent = (ViewGroup)_bannerView.getParent();
			// Detaches the view from whatever parent it was added to.
			parent.removeView(_bannerView);
			
			_bannerView =  null;
		}
		// Let the provider do its own cleanup after the banner is removed
		if ( _bannerAdProvider != null )
			_bannerAdProvider.cleanupBanner();
	}

	@Override
	public void onStart() {
		if ( _bannerAdProvider != null ) 
			_bannerAdProvider.onStart();
	}

	@Override
	public void onPause() {
		if ( _bannerAdProvider != null ) 
			_bannerAdProvider.onPause();
	}

	@Override
	public void onResume() {
		if ( _bannerAdProvider != null ) 
			_bannerAdProvider.onResume();
	}

	@Override
	public void onStop() {
		if ( _bannerAdProvider != null ) 
			_bannerAdProvider.onStop();
	}

	@Override
	public void onDestroy() {
		if ( _bannerAdProvider != null ) 
			_bannerAdProvider.onDestroy();
	}
}
