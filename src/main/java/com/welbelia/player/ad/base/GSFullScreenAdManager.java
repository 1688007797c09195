/*
 * Chooses a full-screen ad provider and decides when its ads may be shown. Settings come from
 * adproviders.json, either a locally saved copy or the bundled asset, where one provider entry is
 * drawn by weighted chance. If reading that fails, string and integer resources are used instead.
 * A download of a newer providers file also starts; a valid reply is saved locally and is read by
 * later constructions. showAd checks the start and between-scene flags, the provider name, the ad
 * type and a minimum gap in seconds. While an ad is marked as showing, further requests are
 * ignored until onAdFinished clears the flag.
 */
package com.welbelia.player.ad.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Log;

import com.welbelia.common.GSHttpParams;
import com.welbelia.common.GSHttpRequest;
import com.welbelia.common.GSHttpResult;
import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GSFullScreenAdManager implements GSIFullScreenAdManager {
    protected static final String LOG_TAG = "GSAds_Fullscreen";
    private GSFullScreenAdProvider _provider;
    
    private String _selectedProvider = null;
    private boolean _showAtStart = false;
    private boolean _showBetweenScenes = false;
    /**
     * Minimum gap in seconds between ads. The default is replaced by the JSON entry or, on
     * fallback, by a resource value.
     */
    private long _secsBetweenViews = 60;
    
    /**
     * Set when an ad request is sent to the provider and cleared only in onAdFinished; showAd
     * returns at once while it is set.
     */
    private boolean _isShowingAd;
    
    /**
     * Seconds of SystemClock.elapsedRealtime at the last ad. It starts at 0, so the first ad is
     * allowed once uptime exceeds _secsBetweenViews.
     */
    private long _lastTimeAdShown = 0;
    
    public GSFullScreenAdManager() {
        GSPlayerActivity activity = GSPlayerActivity.Instance;
        
        try { // to get adproviders.json info
            JSONObject providerData = GSFullScreenAdManager.loadProviders(activity);
            // A null result means the random draw matched no entry. The name then becomes empty,
            // which disables ads rather than falling back to the resources.
            if(providerData != null) {
                _selectedProvider = providerData.getString("provider");
                _showAtStart = providerData.getBoolean("showAtStart");
                _showBetweenScenes = providerData.getBoolean("showBetweenScenes");
                // Any missing key makes a getter throw, which sends control to the resource
                // fallback below.
                _secsBetweenViews = providerData.getInt("secsBetweenViews");
            } else {
                _selectedProvider = "";
            }
            Log.d(LOG_TAG, "Picked from application.json file: " + _selectedProvider);
        } catch(Exception e) { // or else get it from the manifest
            Log.e(LOG_TAG, "Error loading provider info.", e);
            _selectedProvider = null;
        }
        
        Resources resources = activity.getResources();
        // Reached only after an exception. In that case ads are shown between scenes but not at
        // start.
        if(_selectedProvider == null) {
            _selectedProvider = activity.getString(resources.getIdentifier("GSInterstitialAdProvider", "string", activity.getPackageName()));
            _showAtStart = false;
            _showBetweenScenes = true;
            _secsBetweenViews = resources.getInteger(R.integer.InterstitialAdDelaySecs);
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Picked from manifest: " + _selectedProvider);
            }
        }
        
        // Get updated ad providers info asynchronously.
        String providersURL = resources.getString(R.string.InterstitialAdProvidersFileURL);
        // The request is asynchronous and the providers file was already read above, so a newly
        // saved file only affects later constructions.
        if (providersURL != null && !providersURL.isEmpty()) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Grabbing online adproviders.json from " + providersURL);
            }
            GSHttpParams params = new GSHttpParams();
            params.url = providersURL;
            params.method = "GET";
            params.callback = new AdProvidersCallback();
            new GSHttpRequest().execute(params);
        }

        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "Full Screen Ad Provider: " + _selectedProvider);
        }
        if (_selectedProvider != null && !_selectedProvider.isEmpty()) {
            Class<?> fullScreenAdClass = null;
            String clazzName = null;
            // Names are matched case-sensitively. An unlisted name leaves clazzName null,
            // _provider stays null, and showAd never starts an ad.
            if(_selectedProvider.equals("chartboost")) {
                clazzName = "com.welbelia.player.ad.chartboost.ChartboostFullscreenAd";
            } else if(_selectedProvider.equals("revmob")) {
                clazzName = "com.welbelia.player.ad.revmob.RevmobFullscreenAd";
            } else if(_selectedProvider.equals("admob")) {
                clazzName = "com.welbelia.player.ad.admob.AdmobFullscreenAd";
            } else if(_selectedProvider.equals("tapdaq")) {
                clazzName = "com.welbelia.player.ad.tapdaq.TapdaqFullscreenAd";
            }
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Fullscreen Ad Provider class: " + clazzName);
            }
            if (clazzName != null) {
                try {
                    fullScreenAdClass = Class.forName(clazzName);
                } catch( Exception err ) {
                    Log.e(LOG_TAG, "Ad Provider class not found: " + clazzName, err);
                }
                if (fullScreenAdClass != null) {
                    try {
                        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                            Log.d(LOG_TAG, "Instantiating Fullscreen Ad Provider class " + clazzName);
                        }

                        // Needs a public no-argument constructor. Any failure is logged and leaves
                        // _provider null.
                        Constructor<?> ctor = fullScreenAdClass.getConstructor();
                        _provider = (GSFullScreenAdProvider)ctor.newInstance();
                    } catch( Exception err ) {
                        Log.e(LOG_TAG, "Unable to create Full Screen Ad provider: " + _selectedProvider, err);
                    }
                } else {
                    Log.e(LOG_TAG, "Unknown Full Screen Ad provider requested: " + _selectedProvider);
                }
            }
        }
        
        _isShowingAd = false;
    }
    
    private static JSONObject loadProviders(Activity activity) throws IOException, JSONException
    {
        InputStreamReader fReader;
        try {
            // The saved download takes priority. If it cannot be opened, the copy bundled in the
            // assets is read.
            FileInputStream fIn = activity.openFileInput("adproviders.json");
            fReader = new InputStreamReader(fIn);
        } catch (Exception e) {
            InputStream aIn = activity.getAssets().open("adproviders.json");
            fReader = new InputStreamReader(aIn);
        }
        BufferedReader buffreader = new BufferedReader(fReader);

        String inputStr;
        StringBuilder jsonData = new StringBuilder();
        // Lines are joined without separators, which keeps the JSON valid because line breaks
        // there are only whitespace.
        while ((inputStr = buffreader.readLine()) != null) {
            jsonData.append(inputStr);
        }
        
        buffreader.close();
        
        // randNum is from 1 to 100. Example: entries with percentToUse 30 and 50 and randNum 45
        // skip the first entry (45 > 30), leave 15, and pick the second. randNum 90 leaves 60
        // after the first entry, which is more than 50, so null is returned. An entry with 0 is
        // never picked.
        int randNum = ((int)(Math.random() * 100)) + 1;
        JSONTokener jsonTokener = new JSONTokener(jsonData.toString());
        JSONObject jsonObject = new JSONObject(jsonTokener);
        JSONArray providers = jsonObject.getJSONArray("providers");

        // Go through the providers until one of them hits
        for (int i = 0, count = providers.length(); i < count; i++) {
            JSONObject provider = providers.optJSONObject(i);
            int percentChance = provider.getInt("percentToUse");
            if(percentChance > 0 ) {
                if(randNum <= percentChance)
                    return provider;
            }
            randNum -= percentChance;
        }
        return null;
    }
    
    public void onStart() {
        if (_provider != null) _provider.onStart();
    }

    public void onPause() {
        if (_provider != null) _provider.onPause();
    }
    
    /**
     * Resuming while an ad is marked as showing is reported to the activity as the end of that ad.
     * The flag itself is cleared only by onAdFinished.
     */
    public void onResume() {
        if (_provider != null) _provider.onResume();
        
        // Send Ad Finished Notification if needed.
        if(_isShowingAd) {
	    	GSPlayerActivity activity = GSPlayerActivity.Instance;
	    	activity.onAdFinished();
        }
    }

    public void onStop() {
        if (_provider != null) _provider.onStop();
        
    }

    public void onDestroy() {
        if (_provider != null) _provider.onDestroy();
        
    }
    
    /**
     * The provider decides whether it consumed the press; with no provider the press is not
     * consumed.
     */
    public boolean onBackPressed() {
    	// Let the provider handle the Back press
        if(_provider != null) 
        	return _provider.onBackPressed();

		// No provider so return false
    	return false;
    }
    
    public void onAdFinished() {
        // currTime is only logged here; the gap timer is set in showAd.
        long currTime = SystemClock.elapsedRealtime()/1000;
    	if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "GSFullScreenAdManager.onAdFinished currentTime=" + currTime + ", _lastTimeAdShown = " + _lastTimeAdShown);
        }        

        _isShowingAd = false;
    }
    
    /**
     * showAdType 0 means no ad, 2 requests a reward ad, and any other non-zero value requests an
     * interstitial. startOfGame selects which of the two show flags applies.
     */
    public void showAd(final int showAdType, boolean startOfGame) {
    	if ( _isShowingAd )
    		return;

    	boolean adShown = false;
    	final GSPlayerActivity activity = GSPlayerActivity.Instance;
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "GSFullScreenAdManager.showAd startOfGame=" + startOfGame + ", _showAtStart " + _showAtStart + ", _showBetweenScenes = " + _showBetweenScenes);
        }        
    	if ((startOfGame && _showAtStart) || (!startOfGame && _showBetweenScenes)) {
    		Log.d(LOG_TAG, "GSFullScreenAdManager.showAd _selectedProvider=" + _selectedProvider + ", _selectedProvider.isEmpty() = " + _selectedProvider.isEmpty() + ", showAdType " + showAdType);
    		if(_selectedProvider != null && !_selectedProvider.isEmpty() && showAdType != 0) {
    	        long currTime = SystemClock.elapsedRealtime()/1000;
    	        boolean timeToShowAd = false;
    	        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
    	            Log.d(LOG_TAG, "GSFullScreenAdManager.showAd currentTime=" + currTime + ", _lastTimeAdShown = " + _lastTimeAdShown);
    	        }        
	            // Example: with a 60-second gap and the last ad at 1000 seconds, the next ad is
	            // allowed from 1061 onward, because the check is strictly greater.
	            if((showAdType != 0) && ( currTime - _lastTimeAdShown) > _secsBetweenViews) {
	                timeToShowAd = true;
	            }
	            if (timeToShowAd) {
	            	if (_provider != null && _provider.isEnabled()) {
		                if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
		                    Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Showing ad - type:" + showAdType);
		                }
	            		adShown = true;
	            		// Set before the UI-thread post, so a second showAd made before the
	            		// Runnable runs returns at once.
	            		_isShowingAd = true;
	            		_lastTimeAdShown = currTime;
	            		activity.runOnUiThread(new Runnable() {
			            	@Override
							public void run() {
	    			            if(showAdType == 2) {
	                                Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Reward Ad");
	    			            	_provider.requestRewardAd();
	    			            } else {
	                                Log.d(LOG_TAG, "GSFullScreenAdManager.showAd - Interstitial Ad");
	    			            	_provider.requestAd();
	    			            }
	                        }
			            });
	            	}
	            }
            }
    	}
    	
    	// If an ad isn't shown make an immediate ad finished call.
    	if (!adShown) {
    		// Covers every case where no ad was started: flags off, no provider, type 0, too soon,
    		// or a disabled provider. The activity hears at once that the ad finished.
    		activity.onAdFinished();
    	}
    }
    
    // Look for updated ad providers file.
    private class AdProvidersCallback implements GSHttpResult.GSHttpResultCallback {
        @Override
        public void callback(GSHttpResult result) {
            // Only a successful answer whose body reads as a providers file is saved.
            if (result.status >= 200 && result.status < 300) {
                GSPlayerActivity activity = GSPlayerActivity.Instance;
                try {
                    // Parsing first checks the reply has a "providers" array. An invalid body
                    // throws before the file is opened, so the previously saved file stays as it
                    // was.
                    new JSONObject(result.body).getJSONArray("providers");
                    FileOutputStream fOut = activity.openFileOutput("adproviders.json", Context.MODE_PRIVATE);
                    fOut.write(result.body.getBytes());
                    fOut.close();
                    Log.d(LOG_TAG, "Saving online version of adproviders.json");
                } catch(Exception e) {
                    // silently ignore
                }
            }
        }
    }
}
