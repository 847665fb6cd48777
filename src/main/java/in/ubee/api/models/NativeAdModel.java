package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONObject;

/**
 * A native ad; its JSON keys are the asset keys that clicks are resolved by.
 */
public class NativeAdModel extends Advertisement {

    private final String title;
    private final String description;
    private final String highlight;
    private final String buttonText;
    private final String offer;
    private final String expiration;
    private final String imageUrl;
    private final String iconUrl;
    private final String nearestRetailsUrl;

    public NativeAdModel(JSONObject json, AdType type) {
        super(json, type);
        // Clicks on an asset are looked up by these JSON keys, not by the field names: the
        // description is "ad_text" and the image is "iurl".
        this.title = optString(json, "title");
        this.description = optString(json, "ad_text");
        this.highlight = optString(json, "highlight_text");
        this.buttonText = optString(json, "button_text");
        this.offer = optString(json, "offer_text");
        // Kept as the raw text given, without parsing.
        this.expiration = optString(json, "exp");
        this.imageUrl = optString(json, "iurl");
        this.iconUrl = optString(json, "icon_url");
        this.nearestRetailsUrl = optString(json, "nearest_retails_url");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getOffer() {
        return offer;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Package-private, so only in.ubee.api.models reads it.
     */
    String getNearestRetailsUrl() {
        return nearestRetailsUrl;
    }

    /**
     * The public form of this ad.
     */
    public Ad toAd() throws InvalidMappingException {
        // A null or non-native type throws, so an Ad only ever wraps a native ad.
        if (getType() == null || !getType().isNative()) {
            throw new InvalidMappingException("Only native ads can be exposed, type: " + getType());
        }
        return new Ad(this);
    }
}
