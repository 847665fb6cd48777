/*
 * Holds one process-wide ads credentials object and one maps credentials object. Each is created
 * lazily from the context on first read, or replaced outright by a reset that passes an explicit
 * key and secret. Reads use double-checked locking on the volatile fields, and resets take the
 * same class lock. getKey prefers the ads app id and falls back to the maps one.
 */
package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.AdsCredentials;
import in.ubee.api.models.MapsCredentials;
import in.ubee.private_.Preconditions;

public class ModelProvider {
    /**
     * Volatile, so a thread that passes the unlocked null check sees a fully built object rather
     * than a partly constructed one.
     */
    private static volatile AdsCredentials adsCredentials;
    private static volatile MapsCredentials mapsCredentials;

    public static AdsCredentials getAdsCredentials(Context context) {
        if (adsCredentials == null) {
            synchronized (ModelProvider.class) {
                if (adsCredentials == null) {
                    adsCredentials = new AdsCredentials(context);
                }
            }
        }
        return adsCredentials;
    }

    public static AdsCredentials resetAdsCredentials(Context context, String key, String secret) {
        synchronized (ModelProvider.class) {
            ModelProvider.adsCredentials = new AdsCredentials(context, key, secret);
        }
        return adsCredentials;
    }

    public static MapsCredentials getMapsCredentials(Context context) {
        if (mapsCredentials == null) {
            synchronized (ModelProvider.class) {
                if (mapsCredentials == null) {
                    mapsCredentials = new MapsCredentials(context);
                }
            }
        }
        return mapsCredentials;
    }

    public static MapsCredentials resetMapsCredentials(Context context, String key, String secret) {
        synchronized (ModelProvider.class) {
            mapsCredentials = new MapsCredentials(context, key, secret);
        }
        return mapsCredentials;
    }

    @Nullable
    public static String getKey(Context context) {
        String key = getAdsCredentials(context).getAppId();
        // Falls back to the maps app id when the ads one is empty as judged by
        // Preconditions.isEmptyString; the result is marked nullable.
        return Preconditions.isEmptyString(key) ? getMapsCredentials(context).getAppId() : key;
    }
}
