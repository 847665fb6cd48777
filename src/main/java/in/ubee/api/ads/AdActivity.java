package in.ubee.api.ads;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.InterstitialHolder;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdFragment;
import in.ubee.api.ads.notification.NotificationAdFragment;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.NotificationAd;
import in.ubee.private_.AdClickFragment;
import in.ubee.private_.BaseAdFragment;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.WebPageFragment;

/**
 * Hosts one ad fragment: an interstitial, an opened notification ad, a web page of an ad, or the
 * invisible handling of an ad click. Must be declared in the app manifest.
 */
public class AdActivity extends Activity {

    private static final String TAG = LogTags.tagFor(AdActivity.class);
    private static final String FRAGMENT_TAG = "in.ubee.api.ads.AdActivity.fragment";

    /**
     * Extra keys carry the class name so they do not clash with other extras on the intent.
     */
    private static final String EXTRA_MODE = "in.ubee.api.ads.AdActivity.mode";
    private static final String EXTRA_AD = "in.ubee.api.ads.AdActivity.ad";
    private static final String EXTRA_CLICK = "in.ubee.api.ads.AdActivity.click";

    /**
     * Modes travel as an int extra. A missing mode reads as -1 and is rejected in createFragment.
     */
    private static final int MODE_CLICK = 0;
    private static final int MODE_INTERSTITIAL = 1;
    private static final int MODE_NOTIFICATION = 2;
    private static final int MODE_WEB_PAGE = 3;

    public static void startActivityToManageAdClick(Context context, Advertisement ad, AdClick click) {
        start(context, MODE_CLICK, ad, click);
    }

    /**
     * The ad travels through the InterstitialHolder, since it holds a loaded web view.
     *
     * @throws android.content.ActivityNotFoundException when AdActivity is not declared
     */
    public static void startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd) {
        // The holder is filled before the activity starts, so the fragment can take the ad when it
        // is created.
        InterstitialHolder.getInstance().setInterstitialAd(interstitialAd);
        start(context, MODE_INTERSTITIAL, null, null);
    }

    public static void startActivityToShowNotificationAd(Context context, NotificationAd ad) {
        start(context, MODE_NOTIFICATION, ad, null);
    }

    public static void startActivityToShowAdContentInWebView(Context context, AdClick click) {
        start(context, MODE_WEB_PAGE, null, click);
    }

    private static void start(Context context, int mode, Advertisement ad, AdClick click) {
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        // Depending on the mode, ad and click may be null.
        intent.putExtra(EXTRA_AD, ad);
        intent.putExtra(EXTRA_CLICK, click);
        // Started from an application context, a service or a receiver, the activity needs a task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created activity gets its fragment back from the fragment manager
        if (savedInstanceState == null) {
            // A missing extra, an unknown mode or a wrong ad class is reported, and the activity
            // closes instead of staying empty.
            try {
                Fragment fragment = createFragment(getIntent());
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment, FRAGMENT_TAG).commit();
            } catch (Throwable t) {
                ErrorReporter.reportError(TAG, t);
                finish();
            }
        }
    }

    private static Fragment createFragment(Intent intent) {
        Advertisement ad = (Advertisement) intent.getSerializableExtra(EXTRA_AD);
        AdClick click = (AdClick) intent.getSerializableExtra(EXTRA_CLICK);
        switch (intent.getIntExtra(EXTRA_MODE, -1)) {
            case MODE_CLICK:
                return AdClickFragment.newInstance(ad, click);
            case MODE_INTERSTITIAL:
                return InterstitialAdFragment.newInstance();
            case MODE_NOTIFICATION:
                // Notification mode expects a NotificationAd. Any other class fails the cast,
                // which onCreate catches.
                return NotificationAdFragment.newInstance((NotificationAd) ad);
            case MODE_WEB_PAGE:
                // Web page mode needs a click. Without one this throws, which onCreate catches.
                return WebPageFragment.newInstance(click.getUrl());
            default:
                throw new IllegalArgumentException("Unknown AdActivity mode");
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // The fragment gets the back press first, and true from handleBackPressed consumes it.
        if (!(fragment instanceof BaseAdFragment) || !((BaseAdFragment) fragment).handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
