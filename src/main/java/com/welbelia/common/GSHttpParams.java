package com.welbelia.common;

/**
 * What a GSHttpRequest asks for, and whom it answers.
 */
public class GSHttpParams {
	public String url;
	public String method;
	/**
	 * Receives the result on the UI thread. If it is null, the result is dropped.
	 */
	public GSHttpResult.GSHttpResultCallback callback;
}
