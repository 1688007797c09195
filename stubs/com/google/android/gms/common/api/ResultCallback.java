/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): what receives a pending result.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
