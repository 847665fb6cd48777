package in.ubee.api.ads.feed;

import in.ubee.api.ads.AdRequest;
import in.ubee.api.models.Ad;

/**
 * A feed of ads loaded page by page.
 */
public interface AdFeedInterface {

    /** Drops the current items and loads the first page for the request. */
    void loadFeed(AdRequest request);

    void loadNextPage();

    void clear();

    void setAdFeedListener(AdFeedListener listener);

    /** The ad at the index, or null when its content may not be exposed. */
    Ad getContent(int index);
}
