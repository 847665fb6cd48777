package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;

import in.ubee.private_.SdkLog;

/**
 * Remembers the SDK version code last run in this app, to tell upgrades apart.
 */
public final class VersionTracker {

    private static final String PREFS_NAME = "in.ubee.models.util.VersionTracker";
    private static final String KEY_VERSION = "version_code";

    private VersionTracker() {
    }

    /**
     * Stores the running version code.
     *
     * @return true when it differs from the code stored before (first run or upgrade)
     */
    public static boolean register(Context context, int versionCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 means nothing is stored yet; passing -1 as the version code would then report no
        // change.
        int previous = prefs.getInt(KEY_VERSION, -1);
        if (previous == versionCode) {
            return false;
        }
        // apply writes in the background, but later reads in this process already see the new
        // value.
        prefs.edit().putInt(KEY_VERSION, versionCode).apply();
        // A negative previous value means no earlier run was recorded.
        SdkLog.info("SDK version code " + versionCode + (previous < 0 ? " installed" : " replaces " + previous));
        return true;
    }
}
