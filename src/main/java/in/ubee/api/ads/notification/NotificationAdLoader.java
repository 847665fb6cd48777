/*
 * Prepares a notification ad from an ad server response. onResponseReceived parses the ad and
 * decides what must be fetched: the icon image always, and an AdWebView with the content only when
 * the intent URL cannot be resolved and the content is not empty. Each finished fetch counts down
 * loadBarrier, whose count is set to the number of fetches before any starts; at zero,
 * onNotificationReady receives the ad, the icon and the web view, which stays null when no content
 * was loaded. An error on either fetch goes to the failure path, so the barrier never completes
 * for that response.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.AdCallback;
import in.ubee.private_.CompletionBarrier;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.SdkLog;

import org.json.JSONObject;

public abstract class NotificationAdLoader extends AdLoader {

    private static final String TAG = LogTags.tagFor(NotificationAdLoader.class);

    /**
     * Written on the response path and read later by the barrier's completion runnable.
     */
    private NotificationAd notificationAd;

    private Bitmap icon;
    /**
     * Set only when the content page has loaded; otherwise null is passed on.
     */
    private AdWebView webView;

    public NotificationAdLoader(Context context, AdRequestParams params) {
        super(context, params);
    }

    @Override
    protected void onResponseReceived(JSONObject jsonObject, long requestId) throws Throwable {
        notificationAd = (NotificationAd) AdMapper.parseAd(jsonObject, getAdRequestParams().getAdType());
        notificationAd.setTrackingId(requestId);

        String intent = notificationAd.getIntentUrl();
        boolean hasIntent = DeepLinkResolver.isResolvable(getAppContext(), intent);

        String content = notificationAd.getContent();
        // The rejection test below looks only at null, while display needs content that
        // isEmptyString accepts; content that is non-null but fails isEmptyString therefore passes
        // the check yet is not loaded, and only the icon is awaited.
        boolean isContentDisplayable = !Preconditions.isEmptyString(content);

        // A resolvable intent takes priority, so its content is never loaded even when present;
        // failure happens only with neither intent nor content.
        if (!hasIntent && content == null) {
            if (notificationAd.getIntentUrl() != null) {
                SdkLog.warn("No listener for the url " + notificationAd.getIntentUrl());
            } else {
                SdkLog.warn("The notification does not have any displayable content");
            }

            notifyFailure(AdError.REQUEST_INVALID);
        } else {
            boolean displayContent = !hasIntent && isContentDisplayable;
            // Waits for the icon, and for the web view too when the content is displayed
            loadBarrier.setCount(displayContent ? 2 : 1);

            if (displayContent) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdWebView adWebView = new AdWebView(getAppContext());
                            adWebView.setAdWebViewClient(new AdWebView.AdWebViewClient() {

                                @Override
                                public void onPageLoaded(@NonNull AdWebView webView) {
                                    // The view is stored before counting down so that onComplete
                                    // can pass it on.
                                    NotificationAdLoader.this.webView = webView;
                                    loadBarrier.countDown();
                                }

                                @Override
                                public void onError(@NonNull AdWebView webView,
                                                    @NonNull AdError error,
                                                    String message,
                                                    String failingUrl) {
                                    super.onError(webView, error, message, failingUrl);
                                    // A page error fails the load without counting down, so
                                    // onNotificationReady is not reached.
                                    notifyFailure(error);
                                }
                            });
                            adWebView.loadAd(notificationAd);
                        } catch (Throwable t) {
                            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
                            notifyFailure(AdError.INTERNAL_ERROR);
                        }
                    }
                });
            }

            // Runs whether or not content is displayed; its failure goes to handleError, and
            // without its count-down the barrier stays open.
            UbeeClient.getInstance(getAppContext()).getImage(notificationAd.getIconUrl(), new AdCallback<Bitmap>() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    icon = bitmap;
                    loadBarrier.countDown();
                }

                @Override
                public void onFailure(AdRequestException e) {
                    NotificationAdLoader.this.handleError(e);
                }
            });
        }
    }

    /**
     * A field initializer, so the barrier exists from construction, before onResponseReceived sets
     * its count.
     */
    private CompletionBarrier loadBarrier = new CompletionBarrier() {

        @Override
        protected void onComplete() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked on the posted run, so a loader finished after the last count-down
                    // delivers nothing.
                    if (!isFinished()) {
                        onNotificationReady(notificationAd, icon, webView);
                    }
                }
            });
        }
    };

    public abstract void onNotificationReady(NotificationAd notificationAd, Bitmap icon, AdWebView webView);
}
