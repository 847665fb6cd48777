package in.ubee.private_;

/**
 * Debug switches set once by Sdk at class load; any one of them turns debug logging on.
 */
public final class DebugUtils {

    private static boolean flagOne;
    private static boolean flagTwo;
    private static boolean flagThree;

    private DebugUtils() {
    }

    public static void setFlagOne(boolean enabled) {
        flagOne = enabled;
    }

    public static void setFlagTwo(boolean enabled) {
        flagTwo = enabled;
    }

    public static void setFlagThree(boolean enabled) {
        flagThree = enabled;
    }

    public static boolean isDebugEnabled() {
        // Any single switch turns debug logging on; all three must be off to turn it off.
        return flagOne || flagTwo || flagThree;
    }
}
