/*
 * Shows an already loaded InterstitialAd inside the ad activity. onAttach takes the ad from
 * InterstitialHolder and locks the activity to sensor landscape or portrait to match it.
 * getContentView then hands over the ad's own web view, routes its clicks to the click activity
 * and reports the ad as opened, and onDestroy reports it closed and lets it go. The ad field stays
 * null if none was found, and the later methods check it before use.
 */
package in.ubee.api.ads.interstitial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.models.Advertisement;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.LogTags;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InterstitialAdFragment extends in.ubee.private_.InterstitialAdFragment {

    public static final String TAG = LogTags.tagFor(InterstitialAdFragment.class);

    private InterstitialAd interstitialAd;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            interstitialAd = InterstitialHolder.getInstance().getInterstitialAd();

            if (interstitialAd != null) {
                if (interstitialAd.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // Only ORIENTATION_LANDSCAPE gives landscape; any other value, including -1
                    // when no orientation was ever set, falls through to portrait.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        } catch (Throwable t) {
            // Failures are reported instead of thrown, so attaching still completes.
            reportError(TAG, t);
        }
    }

    @Override
    public View getContentView() {
        if (interstitialAd == null) {
            return null;
        }

        AdWebView adWebView = (AdWebView) interstitialAd.getContent();

        // A view can have only one parent, so the web view is taken out of any container it is
        // still in before the caller adds it again.
        ViewGroup parent = (ViewGroup) adWebView.getParent();
        if (parent != null) {
            parent.removeView(adWebView);
        }

        adWebView.setAdWebViewClient(new AdWebView.AdWebViewClient() {

            @Override
            public void onUrlClicked(@NonNull AdWebView adWebView, String url) {
                // The listener hears that the user leaves the app before the click activity starts
                // with the click resolved from the ad and the URL.
                interstitialAd.notifyOnAdLeftApplication();
                AdActivity.startActivityToManageAdClick(getActivity(),
                        interstitialAd.getAd(), AdClick.resolve(interstitialAd.getAd(), url));
            }
        });

        interstitialAd.notifyOnAdOpened();

        return adWebView;
    }

    @Nullable
    @Override
    public Advertisement getAd() {
        return (interstitialAd == null) ? null : interstitialAd.getAd();
    }

    @Override
    public void onDestroy() {
        try {
            if (interstitialAd != null) {
                // Closing is reported before destroy() drops the web view, and nulling the field
                // turns a repeated onDestroy into a no-op.
                interstitialAd.notifyOnAdClosed();
                interstitialAd.destroy();
                interstitialAd = null;
            }
        } catch (Throwable t) {
            reportError(TAG, t);
        }

        super.onDestroy();
    }

    public static InterstitialAdFragment newInstance() {
        return new InterstitialAdFragment();
    }
}
