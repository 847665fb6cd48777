package in.ubee.api.models;

import android.content.Context;

import in.ubee.private_.AuthToken;

/**
 * The maps key and secret of the app; only these grant the maps features.
 */
public final class MapsCredentials extends AuthToken {

    public static final String TYPE = "maps";

    /**
     * The credentials last stored with UbeeOptions.setMapsKey.
     */
    public MapsCredentials(Context context) {
        // The "MAPS" name keeps these apart from the "ADS" credentials.
        super(context, "MAPS");
    }

    public MapsCredentials(Context context, String key, String secret) {
        super(key, secret);
    }

    /**
     * The type "maps" tells these apart from AdsCredentials, whose type is "ads".
     */
    @Override
    public String getType() {
        return TYPE;
    }
}
