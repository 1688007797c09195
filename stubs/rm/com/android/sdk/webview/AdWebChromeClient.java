/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt): the chrome client of its ad web view; a window that the page closes closes the view.
 */
package rm.com.android.sdk.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AdWebChromeClient extends WebChromeClient {
	private final AdWebView adView;

	AdWebChromeClient(AdWebView adView) {
		this.adView = adView;
	}

	@Override
	public void onCloseWindow(WebView window) {
		adView.close();
	}
}
