package com.welbelia.common;

/**
 * The answer to a GSHttpRequest: the HTTP status and the body as text.
 */
public class GSHttpResult {
	public interface GSHttpResultCallback {
		void callback(GSHttpResult result);
	}

	/**
	 * This is 500 when no answer came at all, and the body is then empty.
	 */
	public int status;
	public String body;
}
