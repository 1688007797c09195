/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): banner sizes.
 */
package com.google.android.gms.ads;

public final class AdSize {
	/** Full width, 50dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	/**
	 * SMART_BANNER is fixed at 50 here; Google's smart banner height depends on screen height.
	 */
	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
