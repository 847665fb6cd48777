package in.ubee.private_;

/**
 * Marker of the SDK components whose state lives only as long as the process; listed by
 * SdkInitializer among the SDK's classes.
 */
public final class RuntimeState {

    /**
     * Never instantiated; the class serves only as a marker.
     */
    private RuntimeState() {
    }
}
