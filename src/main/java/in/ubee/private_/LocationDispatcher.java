/*
 * Keeps one dispatcher per process that merges incoming location results with a cached one and
 * persists complete merges to SharedPreferences as JSON. The constructor loads the stored cache.
 * update first asks ChangeDetector whether the new result differs enough from the previous one. An
 * accepted result is merged over the cache, and the stored JSON is written only when the merge is
 * complete. onFix simply forwards to update.
 */
package in.ubee.private_;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ReportMessage;
import in.ubee.models.exceptions.InvalidMappingException;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationDispatcher {

    // region Constant fields
    static final String TAG = LogTags.tagFor(LocationDispatcher.class);
    /**
     * Once this much elapsed time has passed since the last accepted location, a location is
     * accepted even with no other change.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.SECONDS.toMillis(15);
    private static final String LOCATION_KEY = "in.ubee.LOCATION_RESULT_KEY";
    private static final String PREFS = "in.ubee.LocationCacheManager";
    // endregion

    // region Internal (private) fields
    private final Context context;
    private ChangeDetector changeDetector;
    /**
     * The last location passed to update, accepted or not; change detection always compares
     * against it.
     */
    private AdLoadListener previousLocation;
    /**
     * Holds the last accepted raw location rather than the merged one.
     */
    private AdLoadListener cachedLocation;
    // endregion

    // region Instance keeping
    private static LocationDispatcher instance;

    private LocationDispatcher(final Context context) {
        // Only the application context is kept, so the singleton does not retain an activity.
        this.context = context.getApplicationContext();
        changeDetector = new ChangeDetector(UPDATE_INTERVAL);
        loadCache(context);
    }

    /**
     * Get the location manager instance.
     *
     * @param context The context in which a manager is to be used.
     * @return        Location manager instance.
     */
    public static synchronized LocationDispatcher getInstance(Context context) {
        // Only the first caller's context builds the instance; later contexts are ignored.
        if (instance == null) {
            instance = new LocationDispatcher(context);
        }

        return instance;
    }
    // endregion

    // region Updating and merging locations
    /**
     * Update the location cache with new information.
     *
     * @param context  The application or activity context.
     * @param location The new location information.
     */
    public static void update(final Context context, final AdLoadListener location) {
        if (location == null) {
            return;
        }

        final LocationDispatcher instance = LocationDispatcher.getInstance(context);

        // A rejected location still becomes previousLocation, so the next check compares against
        // it and not against the last accepted one.
        if (!instance.changeDetector.tryAccept(location, instance.previousLocation)) {
            instance.previousLocation = location;
            return;
        }
        // Starts empty and is filled from the cache first and the new location second.
        AdLoadListener merged = new AdLoadListener();

        if (instance.cachedLocation == null) {
            // No cached fix, use the new one.
            merged = location;
        } else {
            // Merge with cached fix.
            if (instance.cachedLocation.hasLocation()) {
                instance.cachedLocation.copyLocationTo(merged);
            }

            if (instance.cachedLocation.hasWifi()) {
                instance.cachedLocation.copyWifiTo(merged);
            }

            // The new location's parts are copied after the cached ones, so they are applied last.
            // Parts missing from the new location come from the cache.
            if (location.hasLocation()) {
                location.copyLocationTo(merged);
            }

            if (location.hasWifi()) {
                location.copyWifiTo(merged);
            }

            instance.cachedLocation = location;
        }

        // Incomplete merges are not persisted, although cachedLocation has already changed in
        // memory.
        if (merged.isComplete()) {
            final SharedPreferences prefs = getPrefs(instance.context);
            // apply writes to disk asynchronously and does not block the caller.
            prefs.edit().putString(LOCATION_KEY, merged.parseToJSON().toString()).apply();
        }
        instance.previousLocation = location;
    }
    // endregion

    // region Cached fix loading
    /**
     * Get the last cached location fix.
     *
     * @return Cache location fix.
     */
    public static AdLoadListener getCachedLocation(Context context) {
        return getInstance(context).cachedLocation;
    }

    private void loadCache(Context context) {
        if (cachedLocation == null) {
            final SharedPreferences prefs = getPrefs(this.context);
            final String cached = prefs.getString(LOCATION_KEY, null);

            AdLoadListener loadedLocation = null;

            if (cached != null) {
                try {
                    // On a parse failure loadedLocation stays null and the empty fallback below is
                    // used. Afterwards cachedLocation and previousLocation are both non-null and
                    // refer to the same object.
                    loadedLocation = new AdLoadListener(new JSONObject(cached));
                } catch (InvalidMappingException | JSONException ignored) { }
            }

            if (loadedLocation == null) {
                loadedLocation = new AdLoadListener();
            }

            cachedLocation = loadedLocation;
            previousLocation = loadedLocation;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
    // endregion

    // region Location cache manager fix callback
    public void onFix(AdLoadListener location, ReportMessage message) {
        update(context, location);
    }
    // endregion

    // region Private classes
    static class ChangeDetector {
        private final long minInterval;
        /**
         * Elapsed realtime of the last accepted location; it starts at 0.
         */
        private long lastTime;

        public ChangeDetector(long interval) {
            this.minInterval = interval;
        }

        public boolean tryAccept(AdLoadListener location, AdLoadListener prevLocation) {
            boolean result = false;

            if (isSignificantChange(location, prevLocation)) {
                result = true;
                // elapsedRealtime counts from boot and is not affected by wall-clock changes.
                lastTime = SystemClock.elapsedRealtime();
            }

            return result;
        }

        public boolean isSignificantChange(AdLoadListener newLocation,
                                           AdLoadListener prevLocation) {
            // Accepted when there is no previous location, or the new location has coordinates
            // that are new or differ by equals, or it gained wifi, or it became GPS, or the
            // interval elapsed. Example: same coordinates and 16 s since the last acceptance gives
            // true. Because lastTime starts at 0, the first check usually passes the timer test.
            return (prevLocation == null)
                    || (
                        newLocation.hasLocation() &&
                        (
                            !prevLocation.hasLocation() ||
                            !newLocation.getLatitude().equals(prevLocation.getLatitude()) ||
                            !newLocation.getLongitude().equals(prevLocation.getLongitude())
                        )
                    )
                    || (newLocation.hasWifi() && !prevLocation.hasWifi())
                    || (newLocation.isGps() && !prevLocation.isGps())
                    || (SystemClock.elapsedRealtime() - lastTime >= minInterval);
        }
    }
    // endregion
}
