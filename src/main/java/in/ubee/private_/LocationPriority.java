package in.ubee.private_;

public enum LocationPriority {
    COARSE,
    CROWD_SOURCING,
    FINE,
    SMART_TRACKING;


    /**
     * Finds common priority on 2 priorities
     * @param prev Current priority used as base
     * @param next Next change priority
     * @return Final priority to be applied. If either is null, the other one is returned. Follows precedence
     *         (higher to lower): FINE, SMART_TRACKING, CROWD_SOURCING, COARSE.
     */
    public static LocationPriority combine(LocationPriority prev, LocationPriority next) {
        // The higher of the two in the order FINE, SMART_TRACKING, CROWD_SOURCING, COARSE wins;
        // for example COARSE with SMART_TRACKING gives SMART_TRACKING.
        LocationPriority result = next;
        if (prev == null) {
            // Nothing to combine with; keep next.
        } else if (next == null) {
            result = prev;
        } else if (prev == FINE || next == FINE) {
            result = FINE;
        } else if (prev == SMART_TRACKING || next == SMART_TRACKING) {
            result = SMART_TRACKING;
        } else if (prev == CROWD_SOURCING || next == CROWD_SOURCING) {
            result = CROWD_SOURCING;
        } else {
            result = COARSE;
        }

        return result;
    }
}
