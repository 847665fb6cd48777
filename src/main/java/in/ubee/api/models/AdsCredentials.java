package in.ubee.api.models;

import android.content.Context;

import in.ubee.private_.AuthToken;

/**
 * The ads key and secret of the app.
 */
public final class AdsCredentials extends AuthToken {

    public static final String TYPE = "ads";

    /**
     * The credentials last stored with UbeeOptions.setAdsKey.
     */
    public AdsCredentials(Context context) {
        // The "ADS" name keeps these apart from the "MAPS" credentials.
        super(context, "ADS");
    }

    public AdsCredentials(Context context, String key, String secret) {
        super(key, secret);
    }

    /**
     * The type "ads" tells these apart from MapsCredentials, whose type is "maps".
     */
    @Override
    public String getType() {
        return TYPE;
    }
}
