/*
 * Decides whether ad-data consent was given and keeps it in the activity's private preferences.
 * Before the game state is initialized it reads the stored value; afterwards it asks the game
 * state and writes back any value that differs from the last one read or saved, so the next launch
 * starts from the latest answer.
 */
package com.welbelia.player.ad.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameState;

public class GSAdConsentChecker {
	private static final String CHECKER_LOG_TAG = "GSAds CONSENTSTATE";
	// Shared Preferences reference
	private static final String CONSENT_PREF_KEY = "GSConsentState"; 
	/**
	 * Shared by every instance because it is static. -2 means the preference has not been read yet
	 * in this process; -1 means it was read but no value was stored.
	 */
	private static int lastPrefConsentState = -2;
	
	public boolean consentGiven() {
		Log.d(CHECKER_LOG_TAG, "================= Figuring out consent state");
		
    	int consentResult;
		
		if (!GameState.hasInitialized) {
            SharedPreferences sharedPref = GSPlayerActivity.Instance.getPreferences(Context.MODE_PRIVATE);
    	    lastPrefConsentState = sharedPref.getInt(CONSENT_PREF_KEY, -1);
    	    consentResult = lastPrefConsentState;
    	    Log.d(CHECKER_LOG_TAG, "Loaded Consent State: "+lastPrefConsentState);
        }
        else {
        		// If the preference was never read (the cache is still -2), a value returned here
        		// is not saved, even when it is 1.
        		consentResult = GameState.GetPrivateDataConsentForAds(GSPlayerActivity.getLuaState());
    	    	Log.d(CHECKER_LOG_TAG, "Game Consent State: " + consentResult);
        }
    	
    	//if the preference has been read and the
    	//new consent state is different then the old consent state
    	//then save the new consent state
    	if ( lastPrefConsentState != -2 && lastPrefConsentState != consentResult ) {
    		Log.w(CHECKER_LOG_TAG, "Saving Consent State: " + consentResult);
	    	//save new consent state
	    	SharedPreferences sharedPref = GSPlayerActivity.Instance.getPreferences(Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor = sharedPref.edit();
		    editor.putInt(CONSENT_PREF_KEY, consentResult);
		    editor.commit();
		    
		    // Keeping the cache in step means the same value is not written again on later calls.
		    lastPrefConsentState = consentResult;
	    }

    	Log.d(CHECKER_LOG_TAG, "Banner Consent State: " + consentResult);

		// Only exactly 1 counts as consent, so the default -1, or any other value, gives false.
		return consentResult == 1;
	}
}
