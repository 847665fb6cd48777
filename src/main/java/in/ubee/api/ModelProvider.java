package in.ubee.api;

import android.content.Context;
import android.support.annotation.Nullable;

import in.ubee.api.models.AdsCredentials;
import in.ubee.api.models.MapsCredentials;
import in.ubee.private_.Preconditions;

/**
 * Holds one ads and one maps credential object, created lazily and replaced wholesale on reset.
 */
public class ModelProvider {
    private static volatile AdsCredentials primaryModel;
    private static volatile MapsCredentials secondaryModel;

    /**
     * Double-checked creation; only the first context passed is used to build the object.
     */
    public static AdsCredentials getPrimaryModel(Context context) {
        if (primaryModel == null) {
            synchronized (ModelProvider.class) {
                if (primaryModel == null) {
                    primaryModel = new AdsCredentials(context);
                }
            }
        }
        return primaryModel;
    }

    /**
     * Replaces the instance under the class lock; callers still holding the old object keep the
     * old key and secret.
     */
    public static AdsCredentials resetPrimaryModel(Context context, String key, String secret) {
        synchronized (ModelProvider.class) {
            ModelProvider.primaryModel = new AdsCredentials(context, key, secret);
        }
        return primaryModel;
    }

    public static MapsCredentials getSecondaryModel(Context context) {
        if (secondaryModel == null) {
            synchronized (ModelProvider.class) {
                if (secondaryModel == null) {
                    secondaryModel = new MapsCredentials(context);
                }
            }
        }
        return secondaryModel;
    }

    public static MapsCredentials resetSecondaryModel(Context context, String key, String secret) {
        synchronized (ModelProvider.class) {
            secondaryModel = new MapsCredentials(context, key, secret);
        }
        return secondaryModel;
    }

    /**
     * Prefers the ads key and falls back to the maps key when it is empty, so the result is null
     * only when both are missing.
     */
    @Nullable
    public static String getKey(Context context) {
        String key = getPrimaryModel(context).getAppId();
        return Preconditions.isEmptyString(key) ? getSecondaryModel(context).getAppId() : key;
    }
}
