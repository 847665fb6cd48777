package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;
import in.ubee.private_.SdkLog;

/**
 * Listens to one AdFeedItemView; override the callbacks needed.
 */
public class AdFeedItemListener {

    /**
     * @return true when the click is handled here, so the ad is not opened
     */
    public boolean onAdClicked(AdFeedItemView adView) {
        // Returning false by default lets the ad open.
        return false;
    }

    public void onAdViewReady(AdFeedItemView adView) {
        // The defaults only log; override them to react.
        SdkLog.info("Feed ad ready");
    }

    public void onAdError(AdFeedItemView adView, AdError error) {
        SdkLog.warn("Feed ad error: " + error);
    }
}
