package in.ubee.api.ads.geofencing;

import com.google.android.gms.location.Geofence;

/**
 * Text helpers for geofence logs.
 */
final class GeofenceUtils {

    private GeofenceUtils() {
    }

    /**
     * Names the transitions set in the bit mask, e.g. "ENTER|EXIT"; "NONE" when no known bit is set.
     */
    static String describeTransitions(int transitionTypes) {
        StringBuilder sb = new StringBuilder();
        // Each bit is tested on its own: 3 gives "ENTER|EXIT", and a mask with only the dwell bit
        // gives "NONE".
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
            sb.append("ENTER");
        }
        if ((transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
            sb.append(sb.length() > 0 ? "|" : "").append("EXIT");
        }
        return sb.length() > 0 ? sb.toString() : "NONE";
    }
}
