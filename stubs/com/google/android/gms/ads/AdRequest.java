/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): an ad request, with the
 * network extras and test devices it was built with.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private final Map<String, Bundle> _networkExtras;
	private final List<String> _testDevices;

	private AdRequest(Builder builder) {
		_networkExtras = new HashMap<>(builder._networkExtras);
		_testDevices = new ArrayList<>(builder._testDevices);
	}

	@Override
	public String toString() {
		return "AdRequest" + _networkExtras + " testDevices=" + _testDevices.size();
	}

	public static class Builder {
		private final Map<String, Bundle> _networkExtras = new HashMap<>();
		private final List<String> _testDevices = new ArrayList<>();

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			_networkExtras.put(adapterClass.getSimpleName(), extras);
			return this;
		}

		public Builder addTestDevice(String deviceId) {
			_testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}

	/**
	 * What the network answers to a load for this ad unit: null when it loads, else the error code.
	 * Loading needs an ad unit and a connected network.
	 */
	public static Integer loadError(Context context, String adUnitId) {
		if (adUnitId == null || adUnitId.isEmpty()) return ERROR_CODE_INVALID_REQUEST;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected() ? null : ERROR_CODE_NETWORK_ERROR;
	}
}
