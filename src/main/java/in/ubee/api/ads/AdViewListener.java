package in.ubee.api.ads;

/**
 * Receives the events of an {@link AdView}.
 */
public interface AdViewListener {

    void onAdViewReady(AdView adView);

    void onAdError(AdView adView, AdError error);

    /** The user clicked the ad and its target was opened. */
    void onAdLeftApplication(AdView adView);
}
