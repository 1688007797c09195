/*
 * Robolectric tests exercise AdWebView on its own inside a plain activity. They cover how
 * handleUrl treats each kind of link and which store or fallback page it loads when no app can
 * take a link. They also check how page and HTTP errors close the view and log a report, and how
 * the back key first steps back in the page history. Each view is built by open(), whose close
 * callback raises the closes counter, so the counter shows how often a view closed itself.
 */
package rm.com.android.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;

import rm.com.android.sdk.Rm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewTest {
	private Activity activity;
	/**
	 * Counts calls of the close callback across all views a test opens. JUnit makes a new instance
	 * per test, so the count starts at 0 each time.
	 */
	private int closes;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume so that views can be added
		// to it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private AdWebView open() {
		// The view fills the content frame, which is the parent the tests check before and after a
		// close.
		AdWebView ad = new AdWebView(activity, null, "http://localhost/revmob/ad", () -> closes++, Rm.AdUnit.INTERSTITIAL);
		activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return ad;
	}

	private static WebView page(AdWebView ad) {
		// The WebView showing the ad is the first child of AdWebView.
		return (WebView) ad.getChildAt(0);
	}

	private static WebResourceRequest request(final String url, final boolean mainFrame) {
		// Only the URL and the main-frame flag vary, which is all the error tests need to tell the
		// page from its parts.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return mainFrame; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	private static WebResourceResponse response(int status) {
		// An empty body with the given status code.
		return new WebResourceResponse("text/html", "UTF-8", status, "Error", null, new ByteArrayInputStream(new byte[0]));
	}

	private boolean link(String url) {
		// Each link gets a fresh view. A true result means handleUrl took the link out of the page
		// rather than letting the WebView load it.
		return open().handleUrl(url, activity, null, Rm.AdUnit.INTERSTITIAL);
	}

	private String viewed() {
		// Takes the next started activity off the queue and checks that it is a view intent. If no
		// activity was started, this fails with a NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void linksAreHandledByTheirKind() {
		assertTrue(link("market://details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game", viewed());
		assertTrue(link("examplegame://level/2"));
		assertEquals("examplegame://level/2", viewed());
		assertTrue(link("intent://scan/#Intent;scheme=examplescan;package=com.example.scan;end"));
		assertEquals("examplescan://scan/", viewed());
		// Web links stay in the page: handleUrl answers false and starts nothing, as the null
		// check after them shows.
		assertFalse(link("http://localhost/revmob/next"));
		assertFalse(link("https://localhost/revmob/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void linksWithNoAppFallBackToTheBrowserUrlThenToTheStorePage() {
		// With activity checks on, starting an app that is not installed throws, which sends each
		// link to its fallback inside the page.
		shadowOf(activity.getApplication()).checkActivities(true);
		AdWebView ad = open();
		// The browser_fallback_url extra is percent-decoded and loaded in the WebView.
		assertTrue(ad.handleUrl("intent://scan/?q=1#Intent;scheme=examplescan;package=com.example.scan;"
				+ "S.browser_fallback_url=http%3A%2F%2Flocalhost%2Ffallback;end", activity, null, Rm.AdUnit.INTERSTITIAL));
		assertEquals("http://localhost/fallback", shadowOf(page(ad)).getLastLoadedUrl());
		assertTrue(ad.handleUrl("intent://scan/?q=1#Intent;scheme=examplescan;package=com.example.scan;end",
				activity, null, Rm.AdUnit.INTERSTITIAL));
		// Without a fallback, the store page is built from the package, and the link's query (here
		// q=1) is carried over.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.scan&q=1", shadowOf(page(ad)).getLastLoadedUrl());
		assertTrue(ad.handleUrl("market://details?id=com.example.game&referrer=ad", activity, null, Rm.AdUnit.INTERSTITIAL));
		Uri store = Uri.parse(shadowOf(page(ad)).getLastLoadedUrl());
		// A market link keeps its query parameters on the web store page. They are checked one by
		// one because their order is not fixed.
		assertEquals("http://play.google.com/store/apps/details", store.buildUpon().clearQuery().toString());
		assertEquals("com.example.game", store.getQueryParameter("id"));
		assertEquals("ad", store.getQueryParameter("referrer"));
		assertTrue(ad.handleUrl("intent:#Intent;package=com.example.scan;end", activity, null, Rm.AdUnit.INTERSTITIAL));
		// A bare intent: link with only a package still reaches the store page, with no extra
		// parameters.
		assertEquals("http://play.google.com/store/apps/details?id=com.example.scan", shadowOf(page(ad)).getLastLoadedUrl());
	}

	@Test
	public void pageAndHttpErrorsCloseTheViewAndAreReported() {
		AdWebView ad = open();
		WebView page = page(ad);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// The older error callback, which carries no request, closes the view: the view is
		// detached and closes counts one.
		client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "http://localhost/revmob/ad");
		assertNull(ad.getParent());
		assertEquals(1, closes);

		ad = open();
		page = page(ad);
		// An HTTP 500 on the main frame closes the view in the same way.
		shadowOf(page).getWebViewClient().onReceivedHttpError(page, request("http://localhost/revmob/ad", true), response(500));
		assertNull(ad.getParent());
		assertEquals(2, closes);
		int reports = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Revmob")) {
			if (item.msg.startsWith("ErrorReport: ")) reports++;
		}
		// Each of the two errors logs one report line under the Revmob tag.
		assertEquals(2, reports);

		ad = open();
		page = page(ad);
		client = shadowOf(page).getWebViewClient();
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "host lookup"; }
		};
		// Failures of a sub-resource, rather than the main frame, leave the view open.
		client.onReceivedError(page, request("http://localhost/revmob/logo.png", false), error);
		client.onReceivedHttpError(page, request("http://localhost/revmob/logo.png", false), response(404));
		assertEquals("a part of the page that fails leaves the ad", 2, closes);
		client.onReceivedError(page, request("http://localhost/revmob/ad", true), error);
		assertNull(ad.getParent());
		assertEquals(3, closes);
	}

	@Test
	public void backGoesBackInThePageElseClosesTheView() {
		AdWebView ad = open();
		WebView page = page(ad);
		// Two history entries let the page go back once.
		shadowOf(page).pushEntryToHistory("http://localhost/revmob/ad");
		shadowOf(page).pushEntryToHistory("http://localhost/revmob/second");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back steps back in the page and is consumed without closing the view.
		assertTrue(ad.dispatchKeyEventPreIme(back));
		assertEquals(0, closes);
		assertEquals(activity.findViewById(android.R.id.content), ad.getParent());
		// With no history left, the second back closes the view, detaches it and destroys its
		// WebView.
		assertTrue(ad.dispatchKeyEventPreIme(back));
		assertEquals(1, closes);
		assertNull(ad.getParent());
		assertTrue(shadowOf(page).wasDestroyCalled());
	}
}
