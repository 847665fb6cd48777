/*
 * Turns a loader's JSON response into an Advertisement and hands it to the subclass on the main
 * thread. The response is parsed using the requested ad type and stamped with the response time as
 * its tracking id.
 */
package in.ubee.private_;

import android.content.Context;

import org.json.JSONObject;

import in.ubee.api.ads.core.AdLoader;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.Advertisement;

public abstract class AdResponseHandler extends AdLoader {

    public abstract void onAd(final Advertisement ad);

    public AdResponseHandler(Context context, AdRequestParams adRequestParams) {
        super(context, adRequestParams);
    }

    @Override
    protected void onResponseReceived(JSONObject jsonObject, long timeStamp) throws Throwable {
        Advertisement ad = AdMapper.parseAd(jsonObject, getAdRequestParams().getAdType());
        ad.setTrackingId(timeStamp);
        dispatchAd(ad);
    }

    private void dispatchAd(final Advertisement ad) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked again on the main thread at delivery time, so a cancel
                // that lands between parsing and dispatch still suppresses onAd.
                if(!isCancelled()) {
                    onAd(ad);
                }
            }
        });
    }

}
