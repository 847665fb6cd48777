/*
 * Builds prefixed log tags and logs critical errors at error level with the throwable attached.
 */
package in.ubee.private_;

import android.util.Log;

public final class LogTags {

    public static String prefixTag(String tag) {
        return "InLocoMedia:" + tag;
    }

    public static String tagFor(Class<?> c) {
        return "InLocoMedia:" + c.getSimpleName();
    }

    public static void logCritical(String tag, Throwable e) {
        Log.e(tag, "InLocoMedia critical error", e);
    }

}
