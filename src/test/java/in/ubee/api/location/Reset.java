package in.ubee.api.location;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.private_.AdConfigStore;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.LocatePolicy;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationReceiver;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's process-wide singletons outlive a test's application: each test starts from none, and restore() gives
 * later tests back those of the SDK's one-time init.
 */
final class Reset {

    /**
     * Holds each singleton field with the value it had before the first sdk() call since the last
     * restore().
     */
    private static final Map<Field, Object> saved = new HashMap<>();

    static void sdk() throws Exception {
        for (Class<?> type : new Class<?>[] {UbeeClient.class, LocationClient.class, LocationReceiver.class,
                LocationDispatcher.class, CrowdSourcingListener.class, AdConfigStore.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            // Only the first value is kept, so a second sdk() before restore() cannot overwrite
            // the SDK's own instance with null.
            if (!saved.containsKey(instance)) {
                saved.put(instance, instance.get(null));
            }
            instance.set(null, null);
        }
        LocatePolicy.reset();
        Field active = Sdk.Module.class.getDeclaredField("active");
        active.setAccessible(true);
        active.set(Sdk.Module.LOCATION, true);
    }

    static void restore() throws Exception {
        for (Map.Entry<Field, Object> entry : saved.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        // Emptied so that the next sdk() saves the fields again.
        saved.clear();
    }
}
