/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt): its log.
 */
package rm.com.android.sdk.util;

import android.util.Log;

public final class Logger {
	public static void log(String message) {
		Log.d("Revmob", message);
	}
}
