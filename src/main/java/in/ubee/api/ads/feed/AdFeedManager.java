/*
 * Loads a paged list of display or native ads into one AdList. loadFeed cancels any running page
 * load, empties the list and asks for the first page. loadNextPage asks for the page named by the
 * stored next-page token. Each request runs through an AdFeedPageLoader whose callbacks append the
 * page, advance the page counter, release the loading flag and notify the AdFeedListener, so only
 * one page load runs at a time. getContent turns a stored item into an Ad using the latest trust
 * config.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.core.TrustedAdConfig;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdList;
import in.ubee.api.models.Advertisement;
import in.ubee.private_.AdMapper;
import in.ubee.private_.ConnectionChecker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdFeedManager implements AdFeedInterface {

    /** Timeout of a page request, in seconds. */
    private static final int PAGE_TIMEOUT = 10;

    private final Context context;
    private final AdList adList;

    private AdFeedListener listener;

    /**
     * Counter reported to the listener. clear sets it to 0 and each loaded page adds one, so after
     * loadFeed the first page is reported as 1.
     */
    private int pageIndex = 1;

    private final int maxItemsPerPage;
    /**
     * True while a page load runs. requestPage sets it with compareAndSet, so a call made during a
     * load is ignored rather than queued.
     */
    private final AtomicBoolean loading;
    /**
     * Set by the loader's onMappedAd. It is null until then and is passed as is to
     * AdMapper.extractAd.
     */
    private TrustedAdConfig trustConfig;

    private AdRequest request;
    private AdFeedPageLoader loader;

    public AdFeedManager(Context context, AdType adType, int maxItemsPerPage) {
        if (!adType.isDisplay() && !adType.isNative()) {
            throw new InvalidParameterException("Invalid ad type to feed: " + adType);
        }
        this.context = context;
        this.maxItemsPerPage = maxItemsPerPage;
        loading = new AtomicBoolean();
        adList = new AdList(new ArrayList<Advertisement>(), adType);
    }

    public void loadFeed(AdRequest request) {
        log("AdFeedAdapter loadFeed error");
        clear();
        // The old loader is cancelled and the flag reset before requestPage, because a flag still
        // set would make the new request be dropped.
        if (loader != null) {
            loader.cancel();
            loader = null;
            loading.set(false);
        }
        this.request = request;
        requestPage(request, null);
    }

    public void loadNextPage() {
        log("AdFeedManager loadFeed error");
        String nextPageToken = adList.getNextPageToken();
        // The last page has no token; without one the first page would be asked again
        if (nextPageToken != null || adList.size() == 0) {
            requestPage(request, nextPageToken);
        }
    }

    private void requestPage(AdRequest request, String pageToken) {
        if (loading.compareAndSet(false, true)) {
            // The page token is null for the first page. PAGE_TIMEOUT and maxItemsPerPage go with
            // every request.
            AdRequestParams adRequestParams = new AdRequestParams(adList.getType(), request, PAGE_TIMEOUT, pageToken, maxItemsPerPage);
            loader = new AdFeedPageLoader(context, adRequestParams) {
                @Override
                public void onPageLoaded(AdList page) {
                    adList.append(page);
                    pageIndex++;
                    loading.set(false);
                    if (listener != null) {
                        listener.onPageLoaded(pageIndex, page.size());
                    }
                    // Dropping the finished loader leaves a later loadFeed nothing to cancel.
                    loader = null;
                }

                @Override
                public void onFailure(AdError error) {
                    loading.set(false);
                    if (listener != null) {
                        listener.onAdError(error);
                    }
                    loader = null;
                }

                @Override
                public void onMappedAd(TrustedAdConfig config) {
                    super.onMappedAd(config);
                    trustConfig = config;
                }
            };
            loader.load();
        }
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        this.listener = listener;
    }

    @Override
    public void clear() {
        adList.clear();
        pageIndex = 0;
    }

    @Override
    public Ad getContent(int index) {
        return adList != null ? AdMapper.extractAd(adList.get(index), trustConfig) : null;
    }

    Advertisement getItem(int index) {
        return adList.get(index);
    }
    int getMaxItemsPerPage() {
        return maxItemsPerPage;
    }

    public int getCount() {
        return adList == null ? 0 : adList.size();
    }

    private void log(String text) {
        ConnectionChecker.warn(text);
    }
}
