package in.ubee.private_;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;

import java.util.Collection;

import in.ubee.api.Sdk;
import in.ubee.api.exception.InvalidAndroidSDKVersion;

/**
 * Checks of the platform, permissions, connectivity and credentials before SDK work is done.
 * The check* methods throw; the others answer.
 */
public final class ConnectionChecker {

    /**
     * API 14; prepare and checkSdkVersion both compare against it.
     */
    private static final int MIN_SDK_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /** Access levels for hasAccessLevel: any location, and precise (fine) location. */
    private static final int ACCESS_COARSE = 2;
    private static final int ACCESS_PRECISE = 4;

    /**
     * It is volatile because configure may run on another thread than the ads checks that read it.
     */
    private static volatile boolean adsConfigured;

    private ConnectionChecker() {
    }

    // region Init

    /**
     * Warns once per init when the platform is older than the SDK supports.
     */
    public static void prepare() {
        if (!isSdkVersionSupported()) {
            SdkLog.error("Android API " + Build.VERSION.SDK_INT + " is not supported, the minimum is " + MIN_SDK_VERSION);
        }
    }

    /**
     * Forgets the ads key state of an earlier init until configure() is called.
     */
    public static void prepareDefaults() {
        // Until configure runs, checkConnection fails and isAdSupported is false.
        adsConfigured = false;
    }

    /**
     * Records which keys the app set (the ads features need the ads key) and warns about a
     * missing key or permission.
     */
    public static void configure(Context context, boolean hasMapsKey, boolean hasAdsKey) {
        // Only the ads key gates ads features; a maps key alone just silences the warning below.
        adsConfigured = hasAdsKey;
        if (!hasMapsKey && !hasAdsKey) {
            SdkLog.warn("No SDK key set: use UbeeOptions.setAdsKey or setMapsKey before Ubee.init");
        }
        // A missing INTERNET permission is only logged here; checkNetworkAccess throws for it
        // later.
        if (!hasPermission(context, Manifest.permission.INTERNET)) {
            SdkLog.error("Missing permission " + Manifest.permission.INTERNET + ": the SDK cannot reach its servers");
        }
    }

    // endregion

    // region Checks that throw

    /**
     * The app may use the network (INTERNET permission) and the device is online.
     */
    public static void checkNetworkAccess(Context context) throws LocateFailure {
        if (!hasPermission(context, Manifest.permission.INTERNET)) {
            throw new LocateFailure("Missing permission " + Manifest.permission.INTERNET);
        }
        // Being offline fails with NetworkUnavailableException.
        checkOnline(context);
    }

    /**
     * Ads features: the ads key was set and the device is online.
     */
    public static void checkConnection(Context context) throws LocateFailure {
        if (!adsConfigured) {
            // The key is checked before connectivity, so a missing key is reported even when
            // offline.
            throw new LocateFailure("No ads key: set it with UbeeOptions.setAdsKey before Ubee.init");
        }
        checkOnline(context);
    }

    /**
     * @throws InvalidAndroidSDKVersion on a platform older than the SDK supports
     */
    public static void checkSdkVersion() throws InvalidAndroidSDKVersion {
        if (!isSdkVersionSupported()) {
            throw new InvalidAndroidSDKVersion("Android API " + Build.VERSION.SDK_INT + " is not supported, the minimum is " + MIN_SDK_VERSION);
        }
    }

    private static void checkOnline(Context context) throws NetworkUnavailableException {
        if (!isConnected(context)) {
            throw new NetworkUnavailableException("No network connection");
        }
    }

    public static void checkAuthToken(AuthToken token) throws LocateFailure {
        if (isEmpty(token)) {
            throw new LocateFailure("Missing or incomplete credentials (app id and secret)");
        }
    }

    public static void checkLocationPermission(Context context) throws LocateFailure {
        // At the coarse level either location permission is enough.
        if (!hasAccessLevel(context, ACCESS_COARSE)) {
            throw new LocateFailure("Missing permission " + Manifest.permission.ACCESS_FINE_LOCATION
                    + " or " + Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    public static void checkNotNull(Object value, String name) {
        Preconditions.checkNotNull(value, name);
    }

    // endregion

    // region Platform and permissions

    public static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
    }

    /**
     * The SDK can run here: supported platform and not switched off.
     */
    public static boolean isSupported() {
        return isSdkVersionSupported() && Sdk.isSdkEnabled();
    }

    public static boolean isAdSupported(Context context) {
        return isSupported() && adsConfigured && hasPermission(context, Manifest.permission.INTERNET);
    }

    public static boolean hasPermission(Context context, String permission) {
        // It checks this process's pid and uid, so it answers for the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasVibrationPermission(Context context) {
        return hasPermission(context, Manifest.permission.VIBRATE);
    }

    /**
     * @param level 4 needs precise (fine) location; any lower positive level fine or coarse
     */
    public static boolean hasAccessLevel(Context context, int level) {
        boolean fine = hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Level 4 or more needs fine location; coarse alone is not enough.
        if (level >= ACCESS_PRECISE) {
            return fine;
        }
        // Level 0 or less needs no permission, and fine location also satisfies the coarse level.
        return level <= 0 || fine || hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * @param sensorType an android.hardware.Sensor type (4 is the gyroscope)
     * @return whether the device has that sensor
     */
    public static boolean hasSensor(Context context, int sensorType) {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts as no sensor.
        return sensors != null && sensors.getDefaultSensor(sensorType) != null;
    }

    // endregion

    // region Connectivity

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
            // No active network, or one not yet connected, counts as offline.
            return network != null && network.isConnected();
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state is unknown: let the request try
            return true;
        }
    }

    /**
     * Wifi hardware is there and its scan results may be read.
     */
    public static boolean isWifiAvailable(Context context) {
        // This checks only the service and ACCESS_WIFI_STATE, not whether wifi is on.
        return context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) != null
                && hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    /**
     * Scans can run now: wifi is on, or scanning is always available (API 18+).
     */
    public static boolean isWifiScanSupported(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without CHANGE_WIFI_STATE no scan can be started, so this is false even when wifi is on.
        if (wifi == null || !hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE)) {
            return false;
        }
        // The API check comes first because isScanAlwaysAvailable exists only from API 18.
        return wifi.isWifiEnabled() || (Build.VERSION.SDK_INT >= 18 && wifi.isScanAlwaysAvailable());
    }

    // endregion

    // region Values

    public static boolean isEmpty(String text) {
        return Preconditions.isEmptyString(text);
    }

    public static boolean isEmptyText(String text) {
        return Preconditions.isEmptyString(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return Preconditions.isEmpty(collection);
    }

    /**
     * True for missing credentials or ones without app id or secret.
     */
    public static boolean isEmpty(AuthToken credentials) {
        // Null credentials and incomplete ones both count as empty.
        return credentials == null || !credentials.isValid();
    }

    /**
     * An address is complete with country, admin area, sub-admin area, locality and sub-locality.
     */
    public static boolean isValidAddress(String countryCode, String adminArea, String subAdminArea, String locality, String subLocality) {
        return Preconditions.allNotEmpty(countryCode, adminArea, subAdminArea, locality, subLocality);
    }

    // endregion

    // region Log

    public static void logEvent(String event) {
        SdkLog.debug(event);
    }

    public static void warn(String message) {
        SdkLog.warn(message);
    }

    // endregion
}
