/*
 * Static checks that throw on bad arguments or the wrong thread, plus boolean helpers that treat
 * null as empty. The throwing checks use NullPointerException for null, IllegalArgumentException
 * for empty or malformed values, and RuntimeException for calls on the wrong thread.
 */
package in.ubee.private_;

import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import java.util.Collection;
import java.util.Map;

public abstract class Preconditions {

    public static void checkNotNull(Object value, String argumentName) {
        if(value == null) {
            throw new NullPointerException("Argument '" + argumentName + "' cannot be null");
        }
    }

    public static void checkValidUrl(String value, String argumentName) {
        // A null or empty value fails here with the emptiness message, so only non-empty strings
        // reach URLUtil.isValidUrl.
        checkNotEmpty(value, argumentName);

        if(!URLUtil.isValidUrl(value)) {
            throw new IllegalArgumentException("Url argument '" + argumentName + "' is invalid");
        }
    }

    public static void checkNotEmpty(String value, String argumentName) {
        if(isEmptyString(value)) {
            throw new IllegalArgumentException("Argument '" + argumentName + "' cannot be null or empty");
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    /**
     * Returns false for a null array or no arguments, so an empty call never counts as all
     * present. For example, allNotEmpty("a", "") is false and allNotEmpty("a", "b") is true.
     */
    public static boolean allNotEmpty(String... values) {
        if(values == null || values.length == 0) {
            return false;
        }
        for(String value : values) {
            if(isEmptyString(value)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Looper.myLooper is null on a thread without a looper; equals then returns false, so such
     * threads count as not being the UI thread.
     */
    public static boolean isUiThread() throws RuntimeException {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    public static void checkUiThread(String whatToDo) throws RuntimeException {
        if (!isUiThread()) {
            throw new RuntimeException("[" + whatToDo + "] You need to be on the UI Thread to perform this operation");
        }
    }

    public static void checkNotUiThread(String whatToDo) throws RuntimeException {
        if (isUiThread()) {
            throw new RuntimeException("[" + whatToDo + "] You can't execute this operation on the UI Thread");
        }
    }

    /**
     * FROYO is API level 8, so this returns true from API 9 onward, where
     * SharedPreferences.Editor.apply exists.
     */
    public static boolean isApiAboveEight() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    }

}
