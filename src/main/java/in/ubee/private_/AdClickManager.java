/*
 * Turns a tap on an advertisement into navigation and reports the click to the server.
 * performClick picks one destination in a fixed order: an app that handles the deep link, then the
 * notification screen for notification ads, then an app that handles the ad URL, then a web view
 * for http or https URLs. sendClick and sendClickWithDelay register the click remotely, record the
 * outcome in AdEventTracker, and only then notify the optional callback. saveState and
 * restoreState carry the ad and its click URLs across Activity recreation inside one nested
 * Bundle.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeepLinkResolver;

public class AdClickManager {

    private static final String TAG = LogTags.tagFor(AdClickManager.class);

    /**
     * Neither field is final because restoreState replaces both, and equals, hashCode and toString
     * all read the current values.
     */
    private Advertisement ad;
    private AdClick clickedUrls;

    public AdClickManager(Advertisement ad, AdClick clickedUrls) {
        this.ad = ad;
        this.clickedUrls = clickedUrls;
    }

    /**
     * Returns true once an Activity has been started and false when none of the four routes
     * applies. The deep link is tried first so that an installed app takes precedence over any SDK
     * screen. A notification ad whose deep link no app resolves always ends at the notification
     * screen, so its plain URL is never tried.
     */
    public boolean performClick(Context context) {
        SdkLog.info("Performing ad click action");

        //If there is an activity for handling the Deeplink, open
        //this activity.
        if(DeepLinkResolver.resolve(context, clickedUrls.getDeeplink())) {
            openUrl(context, clickedUrls.getDeeplink());
            return true;
        } else {
            // The message is logged only when a deep link was set; a null deep link falls through
            // without a log line.
            if(clickedUrls.getDeeplink() != null) {
                SdkLog.info("No activity found to handle the deeplink '" + clickedUrls.getDeeplink() + "'. Regular content will be shown");
            }
        }
        if(ad.getType().isNotification()) {
            // The cast requires that isNotification is true only for NotificationAd instances; any
            // other Advertisement type here throws ClassCastException.
            AdActivity.startActivityToShowNotificationAd(context, (NotificationAd) ad);
            return true;
        }
        //If there is an activity to handle the url, we will open the activity
        if(DeepLinkResolver.resolve(context, clickedUrls.getUrl())) {
            openUrl(context, clickedUrls.getUrl());
            return true;
        } else if (URLUtil.isHttpUrl(clickedUrls.getUrl()) || URLUtil.isHttpsUrl(clickedUrls.getUrl())) {
            AdActivity.startActivityToShowAdContentInWebView(context, clickedUrls);
            return true;
        }

        SdkLog.info("Click not performed. No activity found to handle the ad url: '" + clickedUrls.getUrl() + "'");
        return false;
    }


    private void openUrl(Context context, String url) {
        // Called only after DeepLinkResolver.resolve has reported a handler for the same URL.
        context.startActivity(IntentFactory.createIntent(context, url));
    }

    /**
     * On success the click is marked in AdEventTracker before the callback runs, so listeners see
     * the tracker already updated. If anything throws synchronously, for example in getInstance or
     * getRegisterClickUrl, the error is reported and wrapped in an AdConfigException for the
     * callback, so the callback hears about a failure either way. The callback may be null.
     */
    public void sendClick(final Context context, @Nullable final AdCallback<Void> callback) {
        try {
            UbeeClient.getInstance(context).registerUrl(ad.getRegisterClickUrl(), new AdCallback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    AdEventTracker.getInstance(context).markClicked(ad.getId());
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(AdRequestException exception) {
                    // Only configuration errors go to ErrorReporter; every failure, including
                    // these, is recorded against the ad id.
                    if (exception instanceof AdConfigException) {
                        ErrorReporter.reportError(TAG, exception, Sdk.Module.ADS, true);
                    }
                    AdEventTracker.getInstance(context).markFailed(ad.getId(), exception);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            });
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
            if (callback != null) {
                callback.onFailure(new AdConfigException(t));
            }
        }
    }

    /**
     * Follows the same flow as sendClick but calls sendBackToApplication with the ad's
     * back-to-application URL. It records the delay on success and uses the delayed-click failure
     * marker instead of markFailed. The delay is passed through unchanged in whatever unit
     * sendBackToApplication expects.
     */
    public void sendClickWithDelay(final Context context, final long delay, @Nullable final AdCallback<Void> callback) {
        try {
            UbeeClient.getInstance(context).sendBackToApplication(ad.getBackToApplicationUrl(), delay, new AdCallback<Void>() {
                @Override
                public void onSuccess(Void value) {
                    AdEventTracker.getInstance(context).markClicked(ad.getId(), delay);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(AdRequestException exception) {
                    if (exception instanceof AdConfigException) {
                        ErrorReporter.reportError(TAG, exception, Sdk.Module.ADS, true);
                    }
                    AdEventTracker.getInstance(context).markDelayedClickFailed(ad.getId(), exception);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                }
            });
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
            if (callback != null) {
                callback.onFailure(new AdConfigException(t));
            }
        }
    }

    public AdClick getClickedUrls() {
        return clickedUrls;
    }

    /**
     * Both values go under the single "AdClickManager" key so that restoreState can detect them
     * with one containsKey call. A null outState is ignored.
     */
    public void saveState(@Nullable Bundle outState) {
        if(outState != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ClickedUrls", clickedUrls);
            bundle.putSerializable("Advertisement", ad);
            outState.putBundle("AdClickManager", bundle);
        }
    }

    /**
     * When there is no saved bundle or no key, the current fields are left as they are, so the
     * constructor's values stay in use.
     */
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("AdClickManager")) {
            Bundle bundle = savedInstanceState.getBundle("AdClickManager");
            ad = (Advertisement) bundle.getSerializable("Advertisement");
            clickedUrls = (AdClick) bundle.getSerializable("ClickedUrls");
        }
    }

    /**
     * The comparison is null-safe and uses both the ad and the click URLs, so two managers are
     * equal only when both pairs match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdClickManager that = (AdClickManager) o;

        if (ad != null ? !ad.equals(that.ad) : that.ad != null) return false;
        if (clickedUrls != null ? !clickedUrls.equals(that.clickedUrls) : that.clickedUrls != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = clickedUrls != null ? clickedUrls.hashCode() : 0;
        result = 31 * result + (ad != null ? ad.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{" +
                "ad: " + ad +
                ", adClickUrls: " + getClickedUrls() +
                '}';
    }
}
