package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdError;
import in.ubee.api.models.Ad;

/**
 * Listens to an ad feed's pages, errors and item clicks.
 */
public abstract class AdFeedListener {

    /**
     * @param page         number of pages loaded so far
     * @param newItemCount number of ads in the page just loaded
     */
    public abstract void onPageLoaded(int page, int newItemCount);

    public abstract void onAdError(AdError error);

    /**
     * @return true when the app handles the click itself, so the ad is not opened
     */
    public boolean onAdClick(Ad ad, AdFeedItemView view) {
        // False by default, so the ad opens unless the app overrides this and returns true.
        return false;
    }
}
