/*
 * Process-wide singleton that holds at most one InterstitialAd reference, which can be replaced or
 * cleared with null. getInstance creates it lazily under a lock, and cancel simply forwards to the
 * given loader's cancel.
 */
package in.ubee.api.ads.core;

import android.support.annotation.Nullable;

import in.ubee.api.ads.interstitial.InterstitialAd;

public final class InterstitialHolder {

    private static InterstitialHolder instance;

    private InterstitialAd interstitialAd;

    private InterstitialHolder() {
        // Do nothing
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InterstitialHolder getInstance() {
        if (instance == null) {
            instance = new InterstitialHolder();
        }
        return instance;
    }

    public void setInterstitialAd(@Nullable InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Nullable
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void cancel(AdLoader adLoader) {
        adLoader.cancel();
    }

}
