/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): an error that it reports.
 */
package com.tapdaq.sdk.common;

public class TMAdError {
	private final String _message;

	public TMAdError(String message) {
		_message = message;
	}

	public String getErrorMessage() {
		return _message;
	}
}
