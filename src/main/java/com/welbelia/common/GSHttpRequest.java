/*
 * Fetches one URL off the UI thread with the method from its GSHttpParams and returns the status
 * and body text, then onPostExecute hands that result to the params' callback on the UI thread.
 * doInBackground stores the params in a field, and onPostExecute reads that field, so it depends
 * on doInBackground having run first, as AsyncTask ensures.
 */
package com.welbelia.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request off the UI thread and hands its result to the callback on the UI thread.
 */
public class GSHttpRequest extends AsyncTask<GSHttpParams, Void, GSHttpResult> {
	private static final String LOG_TAG = "GSHttpRequest";

	private GSHttpParams _params;

	@Override
	protected GSHttpResult doInBackground(GSHttpParams... params) {
		_params = params[0];
		GSHttpResult result = new GSHttpResult();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(_params.url).openConnection();
			connection.setRequestMethod(_params.method);
			result.status = connection.getResponseCode();
			// Statuses of 400 and up read the error stream, because getInputStream throws for
			// them; getErrorStream can answer null when there is no body, hence the null check
			// below.
			InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, read);
				}
				in.close();
			}
			// The body is decoded as UTF-8 whatever charset the server names; a missing stream
			// leaves it as "".
			result.body = body.toString("UTF-8");
		} catch (Exception err) {
			Log.e(LOG_TAG, "Request to " + _params.url + " failed", err);
			// No answer at all reads as a server error.
			result.status = 500;
			result.body = "";
		} finally {
			if (connection != null) connection.disconnect();
		}
		return result;
	}

	@Override
	protected void onPostExecute(GSHttpResult result) {
		if (_params.callback != null) _params.callback.callback(result);
	}
}
