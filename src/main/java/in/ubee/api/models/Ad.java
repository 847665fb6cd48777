package in.ubee.api.models;

import in.ubee.api.ads.AdType;

/**
 * The public form of an ad, handed to apps whose config is trusted. It wraps the ad model.
 */
public class Ad {

    private final Advertisement data;

    /**
     * Package-private, so only the models package can wrap an ad model.
     */
    Ad(Advertisement data) {
        this.data = data;
    }

    public Advertisement getData() {
        return data;
    }

    public boolean isOffer() {
        return data.getType() == AdType.NATIVE_OFFER;
    }

    /**
     * Only native ad models carry this URL; any other model gives null.
     */
    public String getNearestRetailsUrl() {
        return data instanceof NativeAdModel ? ((NativeAdModel) data).getNearestRetailsUrl() : null;
    }
}
