package in.ubee.api.ads.interstitial;

import in.ubee.api.ads.AdError;

/**
 * Receives the events of an {@link InterstitialAd}; override the ones needed.
 */
public class InterstitialAdListener {

    /**
     * Every method body is empty, so any event a subclass does not override is silently dropped.
     */
    public void onAdReady(InterstitialAd ad) {
    }

    public void onAdOpened(InterstitialAd ad) {
    }

    public void onAdClosed(InterstitialAd ad) {
    }

    public void onAdError(InterstitialAd ad, AdError error) {
    }

    public void onAdLeftApplication(InterstitialAd ad) {
    }
}
