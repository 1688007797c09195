/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): the connection to the game services. Until the player has signed in, a connection fails
 * with SIGN_IN_REQUIRED and the sign-in screen as its resolution. The player's service data (the
 * sign-in, steps, unlocks and scores) lives in this app's SharedPreferences file
 * STAND_IN_SERVICE. Callbacks come posted on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static final String STAND_IN_SERVICE = "google-play-games-stand-in";

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context _context;
	private final List<ConnectionCallbacks> _callbacks;
	private final List<OnConnectionFailedListener> _failedListeners;
	private boolean _connecting;
	private boolean _connected;

	private GoogleApiClient(Builder builder) {
		_context = builder._context;
		_callbacks = new ArrayList<>(builder._callbacks);
		_failedListeners = new ArrayList<>(builder._failedListeners);
	}

	public Context getContext() {
		return _context;
	}

	public void connect() {
		if (_connecting || _connected) return;
		_connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!_connecting) return;
				_connecting = false;
				if (_context.getSharedPreferences(STAND_IN_SERVICE, Context.MODE_PRIVATE).getBoolean("signedIn", false)) {
					_connected = true;
					for (ConnectionCallbacks callbacks : _callbacks) callbacks.onConnected(null);
				} else {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							new Intent("com.google.android.gms.games.SIGN_IN"));
					for (OnConnectionFailedListener listener : _failedListeners) listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		_connecting = false;
		_connected = false;
	}

	public boolean isConnected() {
		return _connected;
	}

	public static final class Builder {
		private final Context _context;
		private final List<ConnectionCallbacks> _callbacks = new ArrayList<>();
		private final List<OnConnectionFailedListener> _failedListeners = new ArrayList<>();

		public Builder(Context context) {
			_context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			_failedListeners.add(listener);
			return this;
		}

		/**
		 * Ignored in this stub; the SDK enables the API it is given.
		 */
		public Builder addApi(String api) {
			return this;
		}

		/**
		 * Ignored in this stub; the SDK requests the given scope at sign-in.
		 */
		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
