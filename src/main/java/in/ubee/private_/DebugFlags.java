package in.ubee.private_;

/**
 * Process-wide debug flag, set by Sdk at class load.
 */
public final class DebugFlags {

    /**
     * Volatile, so a value set at class load is seen on every thread.
     */
    private static volatile boolean flag;

    private DebugFlags() {
    }

    public static void setFlag(boolean enabled) {
        flag = enabled;
    }
}
