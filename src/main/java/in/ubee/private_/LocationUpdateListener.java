package in.ubee.private_;

import android.location.Location;

/**
 * Callback for sending platform location up the chain.
 */
public interface LocationUpdateListener {

    void onLocationUpdate(Location location, long startTime);
}
