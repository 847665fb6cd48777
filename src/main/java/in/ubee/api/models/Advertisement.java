package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The ad model read from an ad response; InterstitialAdModel, NativeAdModel and NotificationAd are
 * its kinds. Missing keys stay null.
 */
public abstract class Advertisement implements Serializable {

    /**
     * May be null; NativeAdModel.toAd rejects a null type.
     */
    private final AdType type;
    private final String id;
    private final String visualizationUrl;
    private final String registerClickUrl;
    private final String backToApplicationUrl;
    private final String clickUrl;
    private final String clickDeeplink;
    private final String clickKey;
    /** Asset key (for example "title" or "iurl") to its click url and deeplink. */
    private final HashMap<String, String> assetUrls = new HashMap<>();
    /**
     * Filled together with assetUrls, so both maps have the same keys. A value is null when the
     * asset lacks it.
     */
    private final HashMap<String, String> assetDeeplinks = new HashMap<>();
    /** The AdEventTracker request id this ad was loaded under. */
    private long trackingId;

    /**
     * json must not be null.
     */
    protected Advertisement(JSONObject json, AdType type) {
        this.type = type;
        this.id = optString(json, "id");
        this.visualizationUrl = optString(json, "visualization_url");
        this.registerClickUrl = optString(json, "register_click_url");
        this.backToApplicationUrl = optString(json, "back_to_application_url");
        this.clickUrl = optString(json, "click_url");
        this.clickDeeplink = optString(json, "click_deeplink");
        this.clickKey = optString(json, "click_key");

        // A missing or non-object "assets" leaves both maps empty.
        JSONObject assets = json.optJSONObject("assets");
        if (assets != null) {
            for (Iterator<String> keys = assets.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject asset = assets.optJSONObject(key);
                // Assets that are not objects are skipped, so lookups for them return null, as for
                // unknown keys.
                if (asset != null) {
                    assetUrls.put(key, optString(asset, "url"));
                    assetDeeplinks.put(key, optString(asset, "deeplink"));
                }
            }
        }
    }

    /** The string at key, or null when the key is missing or JSON null. */
    protected static String optString(JSONObject json, String key) {
        // Without the isNull check a JSON null would come back as the text "null". Non-string
        // values come back as their text, e.g. 5 as "5".
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public AdType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getVisualizationUrl() {
        return visualizationUrl;
    }

    public String getRegisterClickUrl() {
        return registerClickUrl;
    }

    public String getBackToApplicationUrl() {
        return backToApplicationUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getClickDeeplink() {
        return clickDeeplink;
    }

    public String getClickKey() {
        return clickKey;
    }

    public String getAssetUrl(String key) {
        return assetUrls.get(key);
    }

    public String getAssetDeeplink(String key) {
        return assetDeeplinks.get(key);
    }

    public long getTrackingId() {
        return trackingId;
    }

    /**
     * 0 until set.
     */
    public void setTrackingId(long trackingId) {
        this.trackingId = trackingId;
    }
}
