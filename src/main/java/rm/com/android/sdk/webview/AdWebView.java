/*
 * Hosts an ad page in a full-size WebView inside a RelativeLayout and decides where each
 * navigation goes. AdWebViewClient passes every URL to handleUrl: http and https stay in the
 * WebView, while market, intent and other schemes are handed to outside apps through ACTION_VIEW
 * intents, with the Play Store details page as the last resort. Each successful hand-off records a
 * click through Rm.adClicked. The Back key walks back through the page history and then calls
 * close(), which tears the WebView down and sets it to null; later handlers see the null and do
 * nothing.
 */
package rm.com.android.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URISyntaxException;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.Logger;

public class AdWebView extends RelativeLayout {

    private WebView webView;
    /**
     * Matched as its own case in AdWebViewClient.onReceivedSslError, where it cancels the request
     * like every other case.
     */
    static final int sentinelCode = 1234;
    /**
     * Notified once from close(), before the view is detached and destroyed.
     */
    public interface CloseListener{
        public void onClose();
    }
    private CloseListener closeListener;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView (Activity activity, String referrer , String url, CloseListener closeListener, Rm.AdUnit adUnit) {

        super(activity);
        this.closeListener = closeListener;

        // Setup the WebView
        webView = new WebView(activity);
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Disallow possibly unsafe features.
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setAllowFileAccess(false);

        // Make sure the page fills the available space.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setAllowContentAccess only exists from API 11, and the two file-URL setters below only
        // from API 16, so each is guarded by the platform version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        // The client is set before loadUrl so that the first navigation already passes through
        // AdWebViewClient and its scheme routing.
        webView.setWebViewClient(new AdWebViewClient(this, adUnit, url, activity, referrer));

        // A null or empty url leaves the WebView blank, with the client still attached.
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new AdWebChromeClient(this));

        // Make the webview fill this layout
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(params);
        webView.requestFocus();
        addView(webView);
    }

   /**
    * Only the first call does any work, because the WebView is set to null at the end. The
    * listener runs first, then the view is detached, then the page history, cache and memory are
    * cleared before destroy().
    */
   final void close() {
        if (webView == null) return; // closed already
        if( closeListener != null) closeListener.onClose();
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl("about:blank");
        webView.freeMemory();
        webView.destroy();
        webView = null;
    }

    private void openPlayStore(Activity activity, String packageName, String query, Rm.AdUnit adUnit, String referrer) {
        String play = "http://play.google.com/store/apps/details?id=";

        if (webView != null) {
            webView.loadUrl(play + packageName + (query != null ? "&" + query : ""));
            onLinkHandled(activity, referrer, adUnit);
        }
    }

    /**
     * Records the click for this ad unit. Called after each successful redirect: an app launch, a
     * fallback URL or the store page.
     */
    private void onLinkHandled(Activity activity, String referrer, Rm.AdUnit adUnit) {
        Rm.adClicked(adUnit);
    }


    /**
     * Returns true when the URL was sent somewhere else, so the caller stops loading it in the
     * WebView. http and https return false and load as usual.
     */
    boolean handleUrl(String url, Activity activity, String referrer, Rm.AdUnit adUnit) {
        boolean wasHandled = false;
        Uri uri = Uri.parse(url);

        switch (uri.getScheme()) {
            case "market":
                wasHandled = handleMarketUri(uri, activity, referrer, adUnit);
                break;
            case "intent":
                wasHandled = handleIntentUri(uri, activity, referrer, adUnit);
                break;
            case "http":
            case "https":
                break;
            default:
                wasHandled = handleCustomSchemeUri(uri, activity, referrer, adUnit);
                break;
        }

        return wasHandled;
    }

    /**
     * Always reports the URL as handled. If no app accepts the market URI, the store page opens in
     * the WebView instead, with the URI's whole query appended.
     */
    private boolean handleMarketUri(Uri uri, Activity activity, String referrer, Rm.AdUnit adUnit) {
        if (!handleAppUri(uri, activity, referrer,adUnit)) {
            Logger.log("user doesnt have market installed");
            openPlayStore(activity, uri.getQueryParameter("id"), uri.getQuery(), adUnit, referrer);
        }
        return true;
    }

    /**
     * Parses an intent: URI and then tries three targets in order: an app for its data URI, then
     * the browser_fallback_url extra, then the store page for its package. For example, data that
     * no app accepts, no fallback and a package present lead to openPlayStore. A URI that fails to
     * parse is reported and returns false.
     */
    private boolean handleIntentUri(Uri uri, Activity activity, String referrer, Rm.AdUnit adUnit) {
        boolean wasHandled = false;

        if (webView != null) {
            Intent intent = null;

            try {
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                new ErrorReport.Builder(ex)
                        .withMessage("handleIntentScheme")
                        .withUrl(uri.toString())
                        .build().send();
            }

            if (intent != null) {
                String scheme = intent.getScheme();
                String dataString = intent.getDataString();
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                String packageName = intent.getPackage();

                if (scheme != null && dataString != null && handleAppUri(Uri.parse(dataString), activity, referrer, adUnit)) {
                    wasHandled = true;
                } else if (fallbackUrl != null) {
                    webView.loadUrl(fallbackUrl);
                    onLinkHandled(activity, referrer, adUnit);
                    wasHandled = true;
                } else if (packageName != null) {
                    openPlayStore(activity, packageName, dataString != null ? Uri.parse(dataString).getQuery() : null, adUnit, referrer);
                    wasHandled = true;
                }
            }
        }

        return wasHandled;
    }

    private boolean handleAppUri(Uri uri, Activity activity, String referrer, Rm.AdUnit adUnit) {
        boolean wasHandled;
        try {
            if (webView == null) {
                wasHandled = false;
            } else {
                // If no activity can take the intent, it throws before onLinkHandled runs, so a
                // click is only recorded for a launch that worked.
                launchViewIntent(uri, activity, referrer, adUnit);
                // Once the app is launched, the WebView is detached from this layout, but close()
                // is not called.
                ViewGroup parent = ((ViewGroup) webView.getParent());
                if (parent != null) {
                    parent.removeView(webView);
                }
                wasHandled = true;
            }
        } catch (ActivityNotFoundException ex) {
            Logger.log("user doesnt have app installed");
            wasHandled = false;
        }

        return wasHandled;
    }

    /**
     * Works like handleAppUri, except that a failed launch is also sent as an error report with
     * the ad unit attached.
     */
    private boolean handleCustomSchemeUri(Uri uri, Activity activity, String referrer, Rm.AdUnit adUnit) {
        boolean wasHandled;
        try {
            if (webView == null) {
                wasHandled = false;
            } else {
                launchViewIntent(uri, activity, referrer, adUnit);
                ViewGroup parent = ((ViewGroup) webView.getParent());
                if (parent != null) {
                    parent.removeView(webView);
                }
                wasHandled = true;
            }
        } catch (ActivityNotFoundException ex) {
            Logger.log("user doesnt have app installed");
            new ErrorReport.Builder(ex)
                    .withAdUnit(adUnit)
                    .withMessage("handleCustomScheme")
                    .withUrl(uri.toString())
                    .build().send();
            wasHandled = false;
        }

        return wasHandled;
    }

    /**
     * Always returns true on a normal return. A missing handler surfaces as
     * ActivityNotFoundException, which the callers catch.
     */
    private boolean launchViewIntent(Uri uri, Activity activity, String referrer, Rm.AdUnit adUnit) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        activity.startActivity(intent);
        onLinkHandled(activity, referrer, adUnit);

        return true;
    }

    /**
     * Handled before the input method gets the event, so Back is taken here even while a keyboard
     * is open.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        int keyCode = event.getKeyCode();
        Logger.log("dispatchKeyEventPreIme(" + event + ")");
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    // Only the key-down of Back is consumed. Its key-up and all other keys go to
                    // the default dispatch.
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            close();
                        }
                        return true;
                }

                break;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
