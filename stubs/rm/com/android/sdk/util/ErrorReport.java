/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt): an error report, which the stand-in sends to the log.
 */
package rm.com.android.sdk.util;

import android.util.Log;

import rm.com.android.sdk.Rm;

public final class ErrorReport {
	private final Builder _builder;

	private ErrorReport(Builder builder) {
		_builder = builder;
	}

	public void send() {
		Log.e("Revmob", "ErrorReport: " + _builder._message + " url=" + _builder._url + " adUnit=" + _builder._adUnit, _builder._error);
	}

	public static final class Builder {
		private final Throwable _error;
		private String _message;
		private String _url;
		private Rm.AdUnit _adUnit;

		public Builder(Throwable error) {
			_error = error;
		}

		public Builder withMessage(String message) {
			_message = message;
			return this;
		}

		public Builder withUrl(String url) {
			_url = url;
			return this;
		}

		public Builder withAdUnit(Rm.AdUnit adUnit) {
			_adUnit = adUnit;
			return this;
		}

		public ErrorReport build() {
			return new ErrorReport(this);
		}
	}
}
