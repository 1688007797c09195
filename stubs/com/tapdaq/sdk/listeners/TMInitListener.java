/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): the initialisation listener, whose methods do nothing unless overridden.
 */
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMInitListener {
	public void didInitialise() {
	}

	public void didFailToInitialise(TMAdError error) {
	}
}
