/*
 * Shows a notification ad's content full-screen in portrait. newInstance stores the ad as a
 * serializable argument under "Ad", and getContentView and getAd both read it back from there, so
 * the fragment needs the arguments newInstance sets. getContentView builds a new scrollable
 * AdWebView that loads the ad, closes the activity on a content error, and opens clicked URLs only
 * when some activity can resolve them.
 */
package in.ubee.api.ads.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.InterstitialAdFragment;
import in.ubee.private_.IntentFactory;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationAdFragment extends InterstitialAdFragment {

    public static final String TAG = LogTags.tagFor(NotificationAdFragment.class);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Always sensor portrait, whatever the ad, unlike the interstitial fragment which follows
        // the ad's orientation.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public View getContentView() {
        AdWebView webView = new AdWebView(getActivity());
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setAdWebViewClient(new AdWebView.AdWebViewClient() {
            @Override
            public void onError(@NonNull AdWebView webView, @NonNull AdError error, String message, String failingUrl) {
                SdkLog.warn("Notification ad display content error: " + error);
                finishActivity();
            }

            @Override
            public void onUrlClicked(@NonNull AdWebView view, String url) {
                // A URL no activity can handle is only logged, so the user stays on the ad.
                if (DeepLinkResolver.isResolvable(view.getContext(), url)) {
                    Intent intent = IntentFactory.createIntent(view.getContext(), url);
                    view.getContext().startActivity(intent);
                } else {
                    SdkLog.info("Notification content error: No activity found to handle the url " + url);
                }
            }
        });
        webView.loadAd((NotificationAd) getArguments().get("Ad"));
        return webView;
    }

    @Override
    public Advertisement getAd() {
        return (Advertisement) getArguments().get("Ad");
    }

    public static NotificationAdFragment newInstance(@NonNull NotificationAd ad) {
        Bundle bundle = new Bundle();
        // The key must match the one getContentView and getAd read.
        bundle.putSerializable("Ad", ad);

        NotificationAdFragment fragment = new NotificationAdFragment();
        fragment.setArguments(bundle);

        return fragment;
    }
}
