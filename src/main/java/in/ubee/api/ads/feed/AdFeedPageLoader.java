/*
 * Turns a page response into an AdList and hands it to the subclass's onPageLoaded through a
 * posted task, unless the loader has been cancelled by then.
 */
package in.ubee.api.ads.feed;

import android.content.Context;

import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.AdList;

import org.json.JSONObject;

public abstract class AdFeedPageLoader extends AdLoader {

    /* package */ static final int DEFAULT_ITEM_COUNT = 10;

    public AdFeedPageLoader(Context context, AdRequestParams params) {
        super(context, params);
    }

    @Override
    protected void onResponseReceived(JSONObject content, long requestId) throws Throwable {
        handleResponse(content);
        final AdList adList = new AdList(content, getAdRequestParams().getAdType());
        post(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task rather than before posting. A cancel that lands in
                // between, as AdFeedManager.loadFeed issues, still keeps the page from being
                // delivered.
                if (!isCancelled()) {
                    onPageLoaded(adList);
                }
            }
        });
    }

    public abstract void onPageLoaded(AdList adList);
}
