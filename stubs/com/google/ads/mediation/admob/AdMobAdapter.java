/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): the AdMob adapter class,
 * the key of AdMob's network extras in a request.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
