/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): why a connection failed, and its resolution: the sign-in screen. Starting it stands for the
 * player signing in.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int _errorCode;
	private final Intent _resolution;

	public ConnectionResult(int errorCode, Intent resolution) {
		_errorCode = errorCode;
		_resolution = resolution;
	}

	public boolean hasResolution() {
		return _errorCode != 0 && _resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (!hasResolution()) return;
		try {
			activity.startActivityForResult(_resolution, requestCode);
		} catch (ActivityNotFoundException err) {
			throw new IntentSender.SendIntentException(err);
		}
		// Counts as signed in once the screen starts, whatever its result.
		activity.getSharedPreferences(GoogleApiClient.STAND_IN_SERVICE, Activity.MODE_PRIVATE).edit()
				.putBoolean("signedIn", true).commit();
	}
}
