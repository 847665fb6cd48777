package in.ubee.private_;

/**
 * Marker of the SDK components whose state outlives the process (preferences and databases);
 * listed by SdkInitializer among the SDK's classes.
 */
public final class StoredState {

    /**
     * Never instantiated; the class serves only as a marker.
     */
    private StoredState() {
    }
}
