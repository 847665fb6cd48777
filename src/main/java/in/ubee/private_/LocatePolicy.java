/*
 * Keeps static scan and GPS-fix state that decides how often to locate and when a fix is stale.
 * onScan and onGpsFix update that state. getInterval, shouldLocate and isStale read it together
 * with ClickConfig and GeneralConfig values. hasChanged compares two reports, and reset zeroes all
 * the state.
 */
package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;

public final class LocatePolicy {

    // region Private fields
    private static final String TAG = LogTags.tagFor(LocatePolicy.class);
    /**
     * Set from LocationFix.getTime only when the report has GPS enabled; 0 means no such fix yet,
     * which makes shouldLocate return true.
     */
    private static long lastGpsFixTime;
    /**
     * Counts non-GPS scans since the last GPS scan. Once it exceeds ClickConfig's max missed
     * count, the long interval takes over.
     */
    private static int missedCount;
    /**
     * Updated only by GPS scans; non-GPS scans leave it unchanged.
     */
    private static long lastScanTime;
    // endregion

    // Private constructor to disallow instantiating policy class.
    private LocatePolicy() { }

    // region Updating policy state
    public static void onScan(AdLoadListener cached, ReportMessage message) {
        // A GPS result clears the miss counter and records its timestamp; any other result only
        // adds one miss.
        if (cached.isGps()) {
            missedCount = 0;
            lastScanTime = cached.getTimestamp();
        } else {
            missedCount++;
        }
    }

    public static void onGpsFix(LocationFix location, ReportMessage message) {
        if (message.getProvider(ProviderSet.Provider.GPS).isEnabled()) {
            lastGpsFixTime = location.getTime();
        }
    }
    // endregion

    // region Location timing policy
    public static long getInterval(Context context, LocationPriority priority) {
        final ClickConfig config = AdConfigStore.getClickConfig(context);
        final GeneralConfig generalConfig = AdConfigStore.getGeneralConfig(context);

        long result = 0;
        // CROWD_SOURCING always gets its priority interval; other priorities switch to the long
        // interval after too many misses. Example: max 3, missed 4, FINE gives the long interval,
        // while CROWD_SOURCING still gives the fine interval.
        if (priority == LocationPriority.CROWD_SOURCING || getMissedCount() <= config.getMaxMissedCount()) {
            // A null priority is treated as COARSE.
            if (priority == null) {
                priority = LocationPriority.COARSE;
            }

            switch (priority) {
                case FINE:
                    result = generalConfig.getFineInterval();
                    break;

                case COARSE:
                    result = generalConfig.getCoarseInterval();
                    break;

                case SMART_TRACKING:
                case CROWD_SOURCING:
                    result = generalConfig.getFineInterval();
                    break;

                default:
                    break;
            }
        } else {
            result = config.getLongInterval();
        }

        return result;
    }
    // endregion

    // region Location timing policy - scan & fix
    public static boolean shouldLocate(Context context) {
        final GeneralConfig config = AdConfigStore.getGeneralConfig(context);

        boolean result = false;
        // With neither GPS nor network enabled, the result stays false.
        if (config.isGpsEnabled() || config.isNetworkEnabled()) {
            long interval = System.currentTimeMillis() - getLastScanTime();
            long fixInterval = System.currentTimeMillis() - getLastGpsFixTime();
            // True before any GPS fix is recorded. Otherwise both the last scan and the last fix
            // must be at least the min interval old. Example: min 30000 ms, scan 40000 ms ago, fix
            // 10000 ms ago gives false.
            result = (getLastGpsFixTime() == 0)
                    || ((interval >= config.getMinInterval()) && (fixInterval >= config.getMinInterval()));
        }

        return result;
    }

    public static boolean isStale(Context context, LocationPriority priority, long time) {
        // Stale only when the age strictly exceeds the threshold; a threshold of 0 makes any past
        // time stale.
        return System.currentTimeMillis() - time > getStaleThreshold(context, priority);
    }

    private static long getStaleThreshold(Context context, LocationPriority priority) {
        final ClickConfig config = AdConfigStore.getClickConfig(context);

        long result = 0;
        // Unlike getInterval, CROWD_SOURCING does not bypass this miss check. Thresholds here come
        // from ClickConfig, and CROWD_SOURCING uses the coarse value rather than the fine one.
        if (getMissedCount() > config.getMaxMissedCount()) {
            result = config.getLongInterval();
        } else {
            if (priority == null) {
                priority = LocationPriority.COARSE;
            }

            switch (priority) {
                case FINE:
                    result = config.getFineInterval();
                    break;

                case SMART_TRACKING:
                    result = config.getFineInterval();
                    break;

                case CROWD_SOURCING:
                    result = config.getCoarseInterval();
                    break;

                case COARSE:
                    result = config.getCoarseInterval();
                    break;

                default:
                    result = 0;
            }
        }

        return result;
    }
    // endregion

    // region Location changed checking
    // Reports a change when GPS availability or fix validity differs between the two reports.
    public static boolean hasChanged(LocationFix fix, ReportMessage message,
                                     LocationFix lastFix, ReportMessage lastMessage) {
        boolean result = false;

        // A null last fix or message never counts as a change; the given fix and message must be
        // non-null.
        if ((lastMessage != null) && (lastFix != null)) {
            // Each XOR is true when exactly one side of the pair is true. Example: GPS enabled now
            // but disabled before counts as a change even if both fixes are valid.
            if (message.getProvider(ProviderSet.Provider.GPS).isEnabled()
                    ^ lastMessage.getProvider(ProviderSet.Provider.GPS).isEnabled()
                || fix.isValid() ^ lastFix.isValid()) {
                result = true;
            }
        }

        return result;
    }
    // endregion

    // region Property getters
    public static long getLastGpsFixTime() {
        return lastGpsFixTime;
    }

    public static int getMissedCount() {
        return missedCount;
    }

    public static long getLastScanTime() {
        return lastScanTime;
    }

    /**
     * After a reset, lastGpsFixTime is 0, so shouldLocate returns true whenever a provider is
     * enabled.
     */
    public static void reset() {
        lastScanTime = 0;
        lastGpsFixTime = 0;
        missedCount = 0;
    }
    // endregion
}
