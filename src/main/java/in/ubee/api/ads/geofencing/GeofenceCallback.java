package in.ubee.api.ads.geofencing;

import in.ubee.api.models.AdLoadListener;

import java.util.ArrayList;

/**
 * Callback for geofence transitions and changed geofence sets, each told with the last known
 * location.
 */
public interface GeofenceCallback {

    String getRequestId();

    void onGeofenceTransition(int transitionType, ArrayList<SimpleGeofence> geofences, AdLoadListener location);

    void onGeofencesChanged(ArrayList<SimpleGeofence> geofences, AdLoadListener location);
}
