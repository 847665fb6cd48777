package in.ubee.api.ads.geofencing;

import in.ubee.api.models.AdLoadListener;

import java.util.ArrayList;

/**
 * Callback for geofence results and location updates, reported to an AdLoadListener.
 */
public interface GeofenceCallback {

    String getRequestId();

    void onGeofenceTransition(int transitionType, ArrayList<SimpleGeofence> geofences, AdLoadListener listener);

    void onGeofencesChanged(ArrayList<SimpleGeofence> geofences, AdLoadListener listener);
}
