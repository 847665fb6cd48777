/*
 * Stores the SDK's keys, secrets, cache size, log setting and development setting in a private
 * SharedPreferences file named after the class, behind a single shared instance. Every getter
 * reads the file on each call, and every setter writes at once through StringUtils.commitPrefs, so
 * no value is cached in the object. newInstance replaces the instance and wipes the stored
 * settings, while getInstance keeps whatever is stored. SdkInitializer.init copies the keys into
 * ModelProvider once, during its single run.
 */
package in.ubee.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.StringUtils;

/**
 * Options are available that control different behaviors of the SDK.
 */
@SuppressLint("CommitPrefEdits")
public final class UbeeOptions {

    /**
     * Shared by newInstance and getInstance, both synchronized on the class.
     */
    private static UbeeOptions sInstance;

    private final Context mContext;

    private static final String PREFS_NAME = UbeeOptions.class.getName();
    private static final String PREFS_ADS_KEY = "in.ubee.api.UbeeOptios#ADS_KEY";
    private static final String PREFS_ADS_SECRET = "in.ubee.api.UbeeOptios#ADS_SECRET";
    private static final String PREFS_MAPS_KEY = "in.ubee.api.UbeeOptios#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = "in.ubee.api.UbeeOptios#MAPS_SECRET";
    private static final String PREFS_CACHE_SIZE = "in.ubee.api.UbeeOptios#CACHE_SIZE";
    private static final String PREFS_DEVELOPMENT_ENABLED = "in.ubee.api.UbeeOptios#DEVELOPMENT";
    private static final String PREFS_LOGS_ENABLED = "in.ubee.api.UbeeOptios#LOGS_ENABLED";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, returned when no cache size was stored.
     */
    private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024; // 10 mb

    public static synchronized UbeeOptions newInstance(Context context) {
        sInstance = new UbeeOptions(context, true);
        return sInstance;
    }

    public static synchronized UbeeOptions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UbeeOptions(context, false);
        }
        return sInstance;
    }

    private UbeeOptions(Context context, boolean clear) {
        // Only the application context is kept, so the shared instance does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        if (clear) {
            // Set only by newInstance, this wipes every stored option, keys included, before the
            // new instance is used.
            StringUtils.commitPrefs(getPrefs().edit().clear());
        }
    }

    @Nullable
    String getMapsKey() {
        return getPrefs().getString(PREFS_MAPS_KEY, null);
    }

    @Nullable
    String getMapsSecret() {
        return getPrefs().getString(PREFS_MAPS_SECRET, null);
    }

    public void setMapsKey(@Nullable String productionKey, @Nullable String productionSecret) {
        // A null key or secret removes that entry, because SharedPreferences treats putting a null
        // string as remove; the getter then returns null.
        StringUtils.commitPrefs(getPrefs().edit()
                .putString(PREFS_MAPS_KEY, productionKey)
                .putString(PREFS_MAPS_SECRET, productionSecret));
    }

    @Nullable
    String getAdsKey() {
        return getPrefs().getString(PREFS_ADS_KEY, null);
    }

    @Nullable
    String getAdsSecret() {
        return getPrefs().getString(PREFS_ADS_SECRET, null);
    }

    public void setAdsKey(@Nullable String productionKey, @Nullable String productionSecret) {
        StringUtils.commitPrefs(getPrefs().edit()
                .putString(PREFS_ADS_KEY, productionKey)
                .putString(PREFS_ADS_SECRET, productionSecret));
    }

    void setCacheSize(long sizeInBytes) {
        StringUtils.commitPrefs(getPrefs().edit().putLong(PREFS_CACHE_SIZE, sizeInBytes));
    }

    long getCacheSize() {
        return getPrefs().getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    public void setLogEnabled(boolean enabled) {
        StringUtils.commitPrefs(getPrefs().edit().putBoolean(PREFS_LOGS_ENABLED, enabled));
    }

    Boolean isLogEnabled() {
        // Returns a boxed Boolean; logging counts as on until setLogEnabled(false) is stored.
        return getPrefs().getBoolean(PREFS_LOGS_ENABLED, true);
    }

    /**
     * @see UbeeOptions#setDevelopmentDevices(String...)
     */
    @Deprecated
    public void setDevelopmentEnvironment(boolean enabled) {
        StringUtils.commitPrefs(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, enabled));
    }

    /**
     * Check if the environment set is development or production
     *
     * @return true if the environment is development
     */
    public boolean isDevelopmentEnvironment() {
        // False until setDevelopmentEnvironment or setDevelopmentDevices stores a value.
        return getPrefs().getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Sets the development environment when this device's id is one of deviceIds,
     * otherwise sets production. The id of this device is reported in the log.
     * Nothing is changed when the id of this device is not available.
     *
     * @param deviceIds : log id of developer devices
     */
    public void setDevelopmentDevices(@Nullable String... deviceIds) {
        String deviceId = DeepLinkResolver.getDeviceId(mContext);
        if (!ConnectionChecker.isEmpty(deviceId)) {
            // Starts as production, so a null array, an empty one or no match stores false, and
            // calling with no ids switches a device back to production. For ids {"a1", "b2"} on
            // device "b2", the loop matches and stores true.
            boolean devEnvironment = false;
            if (deviceIds != null) {
                for (String listedDeviceId : deviceIds) {
                    if (deviceId.equals(listedDeviceId)) {
                        devEnvironment = true;
                        break;
                    }
                }
            }
            StringUtils.commitPrefs(getPrefs().edit().putBoolean(PREFS_DEVELOPMENT_ENABLED, devEnvironment));
        }
    }

    public boolean clear() {
        // Unlike the setters, this commits directly and returns whether the write succeeded; the
        // shared instance stays in place with empty settings.
        return getPrefs().edit().clear().commit();
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
