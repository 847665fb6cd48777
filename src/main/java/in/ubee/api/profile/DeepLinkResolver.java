package in.ubee.api.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.URLUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device identity (ids, build data) and which URLs an installed app can open.
 */
public final class DeepLinkResolver {

    /**
     * Read once, when the class loads.
     */
    public static final String OS_VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
    public static final String DEVICE_NAME = Build.DEVICE;

    private static final String PREFS_NAME = "in.ubee.api.profile.DeepLinkResolver";
    private static final String KEY_MAD_ID = "mad_id";

    private DeepLinkResolver() {
    }

    /**
     * @return this app's advertising id for the device: a random id made on first use and kept
     */
    public static synchronized String getMadId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String madId = prefs.getString(KEY_MAD_ID, null);
        // The method is synchronized so two threads cannot each create and store a different id.
        if (madId == null) {
            madId = UUID.randomUUID().toString();
            // commit writes at once, so the id is stored before it is returned.
            prefs.edit().putString(KEY_MAD_ID, madId).commit();
        }
        return madId;
    }

    /**
     * @return the id a developer lists in UbeeOptions.setDevelopmentDevices: the Android id, or the
     * advertising id where the Android id is unknown
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android id falls back to the advertising id.
        return androidId == null || androidId.isEmpty() ? getMadId(context) : androidId;
    }

    /**
     * @return the host name used in syslog lines: the app's package name
     */
    public static String getHostName(Context context) {
        return context.getPackageName();
    }

    /**
     * @return the user profile saved by the app, read anew on each call
     */
    public static UserProfile getProfile(Context context) {
        return UserProfile.getSavedProfile(context);
    }

    /**
     * Puts the device keys mad_id, os, os_version, device_model, device_manufacturer, device_name.
     */
    public static void appendTo(Context context, JSONObject json) throws JSONException {
        json.put("mad_id", getMadId(context));
        json.put("os", "android");
        // putOpt drops any Build value that is null, while "os" is always "android".
        json.putOpt("os_version", OS_VERSION);
        json.putOpt("device_model", DEVICE_MODEL);
        json.putOpt("device_manufacturer", DEVICE_MANUFACTURER);
        json.putOpt("device_name", DEVICE_NAME);
    }

    /**
     * @return true when some installed activity can view the url
     */
    public static boolean isResolvable(Context context, String url) {
        return !handlersOf(context, url).isEmpty();
    }

    /**
     * Like {@link #isResolvable} but a web url counts only when an app other than a browser takes
     * it, so plain web pages are left to the SDK's own web view.
     */
    public static boolean resolve(Context context, String url) {
        List<ResolveInfo> handlers = handlersOf(context, url);
        // A url no app takes gives false. A non-web url, such as a custom scheme, counts with any
        // handler.
        if (handlers.isEmpty() || !URLUtil.isNetworkUrl(url)) {
            return !handlers.isEmpty();
        }
        Set<String> browsers = new HashSet<String>();
        for (ResolveInfo info : handlersOf(context, "http://")) {
            browsers.add(info.activityInfo.packageName);
        }
        // A web url taken only by browsers gives false; one that another app also takes gives
        // true.
        for (ResolveInfo info : handlers) {
            if (!browsers.contains(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private static List<ResolveInfo> handlersOf(Context context, String url) {
        // A null or blank url has no handlers, so both checks give false.
        if (url == null || url.trim().isEmpty()) {
            return java.util.Collections.emptyList();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MATCH_DEFAULT_ONLY keeps only activities that take the DEFAULT category, as
        // startActivity needs.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
