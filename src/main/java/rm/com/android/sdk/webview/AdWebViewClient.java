/*
 * Connects WebView events to the AdWebView that owns it. Every page load is checked against
 * AdWebView.handleUrl, and a load sent to another app is stopped in the WebView. Errors on the
 * main frame, HTTP errors and SSL errors close the ad and send an ErrorReport. SSL problems are
 * never allowed to proceed.
 */
package rm.com.android.sdk.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.util.ErrorReport;

class AdWebViewClient extends WebViewClient {
    final AdWebView adView;
    final Rm.AdUnit adUnit;
    final String url;
    final Activity activity;
    final String referrer;

    AdWebViewClient(AdWebView adView, Rm.AdUnit adUnit, String url, Activity activity, String referrer) {
        this.adView = adView;
        this.adUnit = adUnit;
        this.url = url;
        this.activity = activity;
        this.referrer = referrer;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Runs the same scheme check on each started page, including redirects, and stops loading
        // when the URL went to an outside app.
        if (shouldOverrideUrlLoading(view, url)) view.stopLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This older callback has no frame information, so any error closes the ad.
        super.onReceivedError(view, errorCode, description, failingUrl);
        adView.close();
        new ErrorReport.Builder(new Exception())
                .withMessage("onReceivedError: " + errorCode)
                .withUrl(failingUrl)
                .build().send();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Errors on sub-resources such as images or scripts are ignored; only a failure of the
        // page itself closes the ad.
        if (!request.isForMainFrame()) return;
        adView.close();
        new ErrorReport.Builder(new Exception())
                .withMessage("onReceivedError: " + error)
                .withUrl(view.getUrl())
                .build().send();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!request.isForMainFrame()) return;
        adView.close();

        new ErrorReport.Builder(new Exception())
                .withAdUnit(adUnit)
                .withMessage("ClickWebView onReceivedHttpError: " + errorResponse)
                .withUrl(request.getUrl().toString())
                .build().send();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Stays -1 for the sentinel case and for unlisted error kinds. The four known kinds record
        // their own code for the report.
        int errorCode = -1;
        switch (error.getPrimaryError()) {
            case SslError.SSL_NOTYETVALID:
                errorCode = SslError.SSL_NOTYETVALID;
                handler.cancel();
                break;
            case SslError.SSL_EXPIRED:
                errorCode = SslError.SSL_EXPIRED;
                handler.cancel();
                break;
            case SslError.SSL_IDMISMATCH:
                errorCode = SslError.SSL_IDMISMATCH;
                handler.cancel();
                break;
            case SslError.SSL_UNTRUSTED:
                errorCode = SslError.SSL_UNTRUSTED;
                handler.cancel();
                break;
            case AdWebView.sentinelCode:
                handler.cancel();
                break;
            default:
                handler.cancel();
        }

        new ErrorReport.Builder(new Exception())
                .withMessage("onReceivedSslError:" + errorCode + " " + error)
                .withUrl(view.getUrl())
                .build().send();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True for schemes that AdWebView sent to an outside app, false for http and https, which
        // the WebView then loads itself.
        return adView.handleUrl(url, activity, referrer, adUnit);
    }
}
