/*
 * Stand-in for the Chartboost SDK (ad services are not rebuilt): its error kinds.
 */
package com.chartboost.sdk.Model;

public final class CBError {
	public enum CBImpressionError {
		INTERNAL,
		INTERNET_UNAVAILABLE,
		TOO_MANY_CONNECTIONS,
		WRONG_ORIENTATION,
		FIRST_SESSION_INTERSTITIALS_DISABLED,
		NETWORK_FAILURE,
		NO_AD_FOUND,
		SESSION_NOT_STARTED,
		IMPRESSION_ALREADY_VISIBLE,
		NO_HOST_ACTIVITY
	}
}
