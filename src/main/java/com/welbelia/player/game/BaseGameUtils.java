package com.welbelia.player.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Helpers for the Google Play Games sign-in flow.
 */
public class BaseGameUtils {
	private static final String LOG_TAG = "GSGameServices-GooglePlay";

	/**
	 * Starts the resolution of a connection failure, such as the sign-in screen.
	 * @return true if the resolution was started; false if it failed to start (the client connects
	 * again) or if there is none (errorMessage is shown in a dialog).
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
			ConnectionResult result, int requestCode, String errorMessage) {
		if (result.hasResolution()) {
			try {
				// The outcome returns to the activity's onActivityResult under requestCode.
				result.startResolutionForResult(activity, requestCode);
				return true;
			} catch (IntentSender.SendIntentException err) {
				Log.e(LOG_TAG, "Unable to start the resolution, connecting again", err);
				// If the resolution could not start, the client retries the connection and no
				// dialog is shown.
				client.connect();
				return false;
			}
		}
		// With no resolution, only the message is shown and nothing is retried.
		makeSimpleDialog(activity, errorMessage).show();
		return false;
	}

	/**
	 * A dialog that shows the text with an OK button.
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) {
		// The null listener means OK only dismisses the dialog.
		return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}
}
