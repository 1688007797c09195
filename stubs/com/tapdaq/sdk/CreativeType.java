/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): the kinds of creative a placement takes.
 */
package com.tapdaq.sdk;

public enum CreativeType {
	INTERSTITIAL_PORTRAIT,
	INTERSTITIAL_LANDSCAPE,
	REWARDED_VIDEO_INTERSTITIAL
}
