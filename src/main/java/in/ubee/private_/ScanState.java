package in.ubee.private_;

/**
 * State of a scan report in {@link ScanManager}.
 */
public enum ScanState {
    /**
     * Reordering these constants changes ordinal() and compareTo results.
     */
    INACTIVE,
    RUNNING,
    FINISHED
}
