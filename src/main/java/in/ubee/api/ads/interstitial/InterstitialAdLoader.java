/*
 * Turns an ad server response into a ready interstitial web view. The base AdLoader hands the JSON
 * to onResponseReceived, which parses an InterstitialAdModel tagged with the request id and posts
 * the building of an AdWebView that loads it. When the page finishes, a second post calls the
 * subclass's onAdLoaded; a page error or an exception while building goes to notifyFailure
 * instead. isFinished is checked before building and again before delivering, so a loader finished
 * in between delivers nothing on those paths.
 */
package in.ubee.api.ads.interstitial;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.Sdk;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.InterstitialAdModel;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdEventTracker;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

import org.json.JSONObject;

public abstract class InterstitialAdLoader extends AdLoader {

    private static final String TAG = LogTags.tagFor(InterstitialAdLoader.class);

    /**
     * Time the response arrived, taken from elapsedRealtime; the failure path subtracts it to
     * report how long building the view took.
     */
    private long loadStartTime;

    public InterstitialAdLoader(Context appContext, AdRequestParams adRequestParams) {
        super(appContext, adRequestParams);
    }

    @Override
    protected void onResponseReceived(JSONObject jsonObject, final long requestId) throws Throwable {
        loadStartTime = SystemClock.elapsedRealtime();

        final InterstitialAdModel ad = (InterstitialAdModel) AdMapper.parseAd(jsonObject, getAdRequestParams().getAdType());
        ad.setTrackingId(requestId);

        // The check comes after parsing, so a parse exception still propagates to the caller,
        // while a finished loader stops before any view is created.
        if (isFinished()) {
            return;
        }

        // The web view is built on the main thread, since AdWebView is a view.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    AdWebView webView = new AdWebView(getAppContext().getApplicationContext());
                    webView.setAdWebViewClient(new AdWebView.AdWebViewClient() {

                        @Override
                        public void onPageLoaded(final AdWebView webView) {
                            super.onPageLoaded(webView);

                            webView.onLoadFinished();

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked inside the posted run, so a loader finished between
                                    // the page load and this run skips onAdLoaded.
                                    if (!isFinished()) {
                                        onAdLoaded((InterstitialAdModel) webView.getAd(), webView);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(AdWebView webView, AdError error, String message, String failingUrl) {
                            super.onError(webView, error, message, failingUrl);
                            webView.onLoadFailed(error, message);
                            // The page error is passed on as the load failure.
                            notifyFailure(error);
                        }
                    });
                    webView.loadAd(ad);
                } catch (Throwable t) {
                    ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
                    // Example: response at 1000 ms and exception at 1250 ms gives a load time of
                    // 250 ms, tracked as a failure under the request id.
                    long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
                    AdEventTracker.getInstance(getAppContext()).trackFailure(requestId,
                            null, AdRequestException.getFormattedMessage(t), loadTime);
                    notifyFailure(AdError.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Receives the model read back from the web view, not the parsed object, together with the
     * loaded view.
     */
    public abstract void onAdLoaded(InterstitialAdModel ad, AdWebView adWebView);
}
