package in.ubee.api.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.InterstitialAdModel;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.SdkLog;

/**
 * Shows the HTML of an ad (inline markup or a page url) and reports to its AdWebViewClient when
 * the page has loaded, when it failed and, once loaded, every link the user follows.
 */
public class AdWebView extends WebView {

    private enum LoadState { LOADING, LOADED, FAILED }

    /**
     * Never null: setAdWebViewClient swaps null for a default that only logs, so the callbacks
     * below need no null check.
     */
    private AdWebViewClient adWebViewClient = new AdWebViewClient();
    private Advertisement ad;
    /**
     * Starting as LOADING lets the first finish or error of a new view be reported.
     */
    private LoadState loadState = LoadState.LOADING;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finish of a load counts; later ones come from the page itself.
                if (loadState == LoadState.LOADING) {
                    loadState = LoadState.LOADED;
                    adWebViewClient.onPageLoaded(AdWebView.this);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only an error during loading is reported, at most once; after FAILED a later
                // finish is not reported as loaded either.
                if (loadState == LoadState.LOADING) {
                    loadState = LoadState.FAILED;
                    adWebViewClient.onError(AdWebView.this, toAdError(errorCode), description, failingUrl);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Redirects while loading stay in the view; once shown, a followed link is a click.
                if (loadState == LoadState.LOADED) {
                    adWebViewClient.onUrlClicked(AdWebView.this, url);
                }
                // Returning false lets the WebView follow the url itself, which happens only while
                // LOADING; once LOADED or FAILED the view stays on the ad page.
                return loadState != LoadState.LOADING;
            }
        });
    }

    public void setAdWebViewClient(AdWebViewClient client) {
        // A null client restores the logging default.
        adWebViewClient = client != null ? client : new AdWebViewClient();
    }

    /** Loads the inline HTML of a display ad, or else its HTML page. */
    public void loadAd(InterstitialAdModel ad) {
        startLoading(ad);
        if (ad.getInlineHtml() != null) {
            loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
        } else {
            loadUrl(ad.getHtmlUrl());
        }
    }

    /** Loads the HTML content shown when a notification ad is opened. */
    public void loadAd(NotificationAd ad) {
        startLoading(ad);
        loadDataWithBaseURL(null, ad.getContent(), "text/html", "UTF-8", null);
    }

    /**
     * Resetting to LOADING lets the new ad get its own load or error report, and stops links from
     * counting as clicks until it has loaded.
     */
    private void startLoading(Advertisement ad) {
        this.ad = ad;
        loadState = LoadState.LOADING;
    }

    public Advertisement getAd() {
        return ad;
    }

    /** Called by the owner once it accepted the loaded page. */
    public void onLoadFinished() {
        // From here on, followed links are reported as clicks and no further page finish is
        // reported.
        loadState = LoadState.LOADED;
    }

    /** Called by the owner when the page cannot be shown: loading stops and no click is reported. */
    public void onLoadFailed(AdError error, String message) {
        // FAILED blocks any further navigation in the view and keeps links from being reported as
        // clicks.
        loadState = LoadState.FAILED;
        stopLoading();
        SdkLog.warn("AdWebView load failed: " + error + " " + message);
    }

    /**
     * Host lookup and connect errors both mean the network cannot be reached; every other code is
     * an internal error.
     */
    private static AdError toAdError(int errorCode) {
        switch (errorCode) {
            case WebViewClient.ERROR_TIMEOUT:
                return AdError.TIMEOUT;
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_CONNECT:
                return AdError.NETWORK_NOT_AVAILABLE;
            default:
                return AdError.INTERNAL_ERROR;
        }
    }

    /**
     * Receives the load results and clicks of an AdWebView; override the ones needed.
     */
    public static class AdWebViewClient {

        public void onPageLoaded(AdWebView view) {
            SdkLog.info("AdWebView loaded");
        }

        public void onError(AdWebView view, AdError error, String message, String failingUrl) {
            SdkLog.warn("AdWebView error: " + error + " " + message + " (" + failingUrl + ")");
        }

        public void onUrlClicked(AdWebView view, String url) {
            SdkLog.info("AdWebView url clicked: " + url);
        }
    }
}
