/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): a call's result, handed to its callback posted on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R _result;

	public PendingResult(R result) {
		_result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(_result);
			}
		});
	}
}
