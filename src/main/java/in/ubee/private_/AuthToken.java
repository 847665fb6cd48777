package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * An app key and secret that authenticate SDK requests. Serializable so it can travel in an Intent.
 */
public abstract class AuthToken implements Serializable {

    /**
     * Fixed so a token serialized into an Intent reads back with the same class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Preferences written by UbeeOptions (file and key names must match it).
     */
    private static final String OPTIONS_PREFS = "in.ubee.api.UbeeOptions";
    /**
     * Must match the prefix UbeeOptions writes exactly; for option "ADS" the key is this prefix
     * followed by "ADS_KEY".
     */
    private static final String OPTIONS_KEY_PREFIX = "in.ubee.api.UbeeOptios#";

    private final String appId;
    private final String appSecret;

    protected AuthToken(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /**
     * Reads the key and secret stored by UbeeOptions under the given option names (e.g. "ADS").
     */
    protected AuthToken(Context context, String option) {
        // A value that was never stored is null, and isValid is then false.
        this(stored(context, option + "_KEY"), stored(context, option + "_SECRET"));
    }

    private static String stored(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(OPTIONS_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(OPTIONS_KEY_PREFIX + name, null);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Kind of credential; the server and the maps authorization check compare it.
     */
    public abstract String getType();

    public boolean isValid() {
        // Both the id and the secret must be non-empty.
        return !Preconditions.isEmptyString(appId) && !Preconditions.isEmptyString(appSecret);
    }
}
