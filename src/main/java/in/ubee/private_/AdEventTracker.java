package in.ubee.private_;

import android.content.Context;

import in.ubee.api.ads.AdError;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps, in memory, what happened to the latest ad requests (keyed by request id) and to the
 * clicks on ads (keyed by ad id). Request ids are increasing timestamps in milliseconds; an ad's
 * tracking id is the request id it was loaded under.
 */
public final class AdEventTracker {

    /**
     * Each map keeps at most this many keys; adding the 51st drops the oldest.
     */
    private static final int MAX_RECORDS = 50;

    /**
     * Lives for the process; the records are never persisted.
     */
    private static AdEventTracker instance;

    private long lastRequestId;

    private final Map<Long, Map<String, Object>> requests = boundedMap();
    private final Map<String, Map<String, Object>> clicks = boundedMap();

    private AdEventTracker() {
    }

    /**
     * The context is neither kept nor used.
     */
    public static synchronized AdEventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AdEventTracker();
        }
        return instance;
    }

    /** Creates the tracker at start-up; the callback, if any, hears when it is ready. */
    public static void initialize(Context context, AdCallback<Void> callback) {
        // The callback runs synchronously on the caller's thread.
        getInstance(context);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    private static <K> Map<K, Map<String, Object>> boundedMap() {
        return new LinkedHashMap<K, Map<String, Object>>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Map<String, Object>> eldest) {
                // Insertion order, not access order: updating an old record does not save it from
                // removal.
                return size() > MAX_RECORDS;
            }
        };
    }

    /** The current time in ms, or one more than the last id when the clock has not moved on. */
    public synchronized long newRequestId() {
        // With last id 1000 and clock 1000 the id is 1001; with clock 1500 it is 1500. Ids
        // strictly increase even if the clock goes back.
        lastRequestId = Math.max(lastRequestId + 1, System.currentTimeMillis());
        return lastRequestId;
    }

    /**
     * Synchronized on the instance, so both maps share one lock; writing a field twice keeps the
     * last value.
     */
    private synchronized <K> void put(Map<K, Map<String, Object>> map, K key, String field, Object value) {
        Map<String, Object> record = map.get(key);
        if (record == null) {
            // An event for an unknown key creates its record, which may evict the oldest one.
            record = new HashMap<>();
            map.put(key, record);
        }
        record.put(field, value);
        SdkLog.debug("Ad event " + key + ": " + field + " = " + value);
    }

    public void recordAdType(long requestId, String adType) {
        put(requests, requestId, "ad_type", adType);
    }

    public void recordRequestAgent(long requestId, String requestAgent) {
        put(requests, requestId, "request_agent", requestAgent);
    }

    public void recordRequest(long requestId) {
        put(requests, requestId, "requested_at", System.currentTimeMillis());
    }

    public void recordResponseTime(long requestId, long responseTimeMs) {
        put(requests, requestId, "response_time", responseTimeMs);
    }

    public void recordConfigId(long requestId, String configId) {
        put(requests, requestId, "config_id", configId);
    }

    /**
     * The three fields are written under separate lock holds, so a reader may see some of them
     * only.
     */
    public void recordFailure(long requestId, AdError error, String message, long durationMs) {
        put(requests, requestId, "error", error);
        put(requests, requestId, "failure", message);
        put(requests, requestId, "duration", durationMs);
    }

    public void recordException(long requestId, AdError error, Throwable throwable, long durationMs) {
        recordFailure(requestId, error, AdRequestException.getFormattedMessage(throwable), durationMs);
    }

    /**
     * Impressions go into the request map because a tracking id equals the request id.
     */
    public void trackImpression(long trackingId) {
        put(requests, trackingId, "impression_at", System.currentTimeMillis());
    }

    /** A failure after the ad was received, for example while loading its page. */
    public void trackFailure(long trackingId, AdError error, String message, long loadTimeMs) {
        put(requests, trackingId, "load_error", error);
        put(requests, trackingId, "load_failure", message);
        put(requests, trackingId, "load_time", loadTimeMs);
    }

    /** The impression could not be registered. */
    public void trackFailure(long trackingId, AdRequestException exception) {
        put(requests, trackingId, "impression_failure", AdRequestException.getFormattedMessage(exception));
    }

    public void markClicked(String adId) {
        put(clicks, adId, "clicked_at", System.currentTimeMillis());
    }

    /** The user came back to the app delayMs after the click. */
    public void markClicked(String adId, long delayMs) {
        put(clicks, adId, "back_after", delayMs);
    }

    public void markFailed(String adId, AdRequestException exception) {
        put(clicks, adId, "click_failure", AdRequestException.getFormattedMessage(exception));
    }

    public void markDelayedClickFailed(String adId, AdRequestException exception) {
        put(clicks, adId, "back_failure", AdRequestException.getFormattedMessage(exception));
    }
}
