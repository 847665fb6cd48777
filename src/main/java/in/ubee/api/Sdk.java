/*
 * Gives static access to SDK-wide switches: a module registry, an enabled flag, and checks that
 * read credentials and options. A static initializer sets debug flags when the class loads. Each
 * Module constant carries its own active flag, and every constant's state is also gated by the SDK
 * constant, so disabling or claiming SDK makes all modules inactive.
 */
package in.ubee.api;

import android.content.Context;

import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.DebugFlags;
import in.ubee.private_.DebugUtils;
import in.ubee.private_.BackoffTask;

public class Sdk {

    private static Sdk sInstance = new Sdk();
    private static boolean enabled = true;

    /**
     * Runs once at class load; the switch on the constant 3 takes case 3, which sets all four
     * debug flags to false.
     */
    static
    {
        switch(3)
        {
            case 3:
                DebugUtils.setFlagOne(false);
                DebugUtils.setFlagTwo(false);
                DebugUtils.setFlagThree(false);
                DebugFlags.setFlag(false);
                break;

            case 4:
                DebugUtils.setFlagOne(true);
                DebugUtils.setFlagTwo(true);
                DebugUtils.setFlagThree(true);
                DebugFlags.setFlag(true);
                break;

            default:
                BackoffTask.baseDelaySeconds = 2;
                BackoffTask.maxJitterSeconds = 2;
                DebugUtils.setFlagOne(true);
                DebugUtils.setFlagTwo(true);
                DebugUtils.setFlagThree(true);
                DebugFlags.setFlag(true);
                break;
        }
    }

    private Sdk() {
    }

    public static boolean hasAdsCredentials(Context context) {
        return !ConnectionChecker.isEmpty(ModelProvider.getAdsCredentials(context));
    }

    public static boolean isDevelopment(Context context) {
        return UbeeOptions.getInstance(context).isDevelopmentEnvironment();
    }

    /**
     * Delegates to the private singleton, whose isAvailable returns true, so the result is true;
     * it is separate from the enabled flag.
     */
    public static boolean isSdkEnabled() {
        return sInstance.isAvailable();
    }

    public boolean isAvailable() {
        return true;
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public enum Module {
        SDK,
        ADS,
        LOCATION,
        ADS_ANALYTICS,
        ERROR_UPLOAD,
        CONFIGURABLE_MODELS,
        GEOFENCING,
        USER_DATA,
        INDEPENDENT_MODULES;

        private boolean active = true;

        public boolean isActive() {
            return active && SDK.active;
        }

        /**
         * Returns true for the first claim only, because it clears active, so later claim and
         * isActive calls return false. Claiming SDK this way also makes every other module report
         * inactive.
         */
        public boolean claim() {
            if (active && SDK.active) {
                active = false;
                return true;
            }

            return false;
        }

        public void disable() {
            active = false;
        }
    }
}
