/*
 * Converts strings to and from Base64 text with NO_WRAP, so encoded output contains no line
 * breaks. Strings are turned into bytes in the platform default charset in both directions. The
 * collection helpers clear the output and fill it in iteration order, so input and output must be
 * different instances.
 */
package in.ubee.private_;

import android.util.Base64;

import java.util.Collection;

public final class Base64Strings {

    public static String encodeBase64(String value) {
        return encodeBase64(value.getBytes());
    }

    public static String encodeBase64(byte[] value) {
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    public static String decodeBase64(String value) {
        return decodeBase64(value.getBytes());
    }

    /**
     * Invalid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decodeBase64(byte[] value) {
        return new String(Base64.decode(value, Base64.NO_WRAP));
    }

    public static <T extends Collection<String>> void encodeAll(T input, T output) {
        output.clear();
        for (String s : input) {
            output.add(encodeBase64(s));
        }
    }

    public static <T extends Collection<String>> void decodeAll(T input, T output) {
        output.clear();
        for (String s : input) {
            output.add(decodeBase64(s));
        }
    }

}
