/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): the status of a call.
 */
package com.google.android.gms.common.api;

public final class Status {
	private final int _code;
	private final String _message;

	public Status(int code, String message) {
		_code = code;
		_message = message;
	}

	public boolean isSuccess() {
		return _code <= 0;
	}

	public String getStatusMessage() {
		return _message;
	}
}
