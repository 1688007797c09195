/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): the placements that the app registers, and the user's consent.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.util.Log;

import com.tapdaq.sdk.ads.TapdaqPlacement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TapdaqConfig {
	private List<TapdaqPlacement> _placements = Arrays.asList();

	public TapdaqConfig(Context context) {
	}

	public TapdaqConfig withPlacementTagSupport(TapdaqPlacement... placements) {
		_placements = Arrays.asList(placements);
		return this;
	}

	public void setConsentGiven(boolean consentGiven) {
		// Only logged; the SDK keeps this consent.
		Log.i("Tapdaq", "config consentGiven " + consentGiven);
	}

	/** Whether a placement of that tag takes one of these creative types. */
	boolean supports(String tag, CreativeType... creativeTypes) {
		for (TapdaqPlacement placement : _placements) {
			if (placement.getTag().equals(tag) && !Collections.disjoint(placement.getCreativeTypes(), Arrays.asList(creativeTypes))) {
				return true;
			}
		}
		return false;
	}
}
