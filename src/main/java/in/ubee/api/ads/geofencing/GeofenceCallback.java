package in.ubee.api.ads.geofencing;

import in.ubee.api.models.LocationResult;

import java.util.ArrayList;

/**
 * Callback for geofence transitions and changed geofence sets, each told with the last known
 * location.
 */
public interface GeofenceCallback {

    String getRequestId();

    void onGeofenceTransition(int transitionType, ArrayList<SimpleGeofence> geofences, LocationResult location);

    void onGeofencesChanged(ArrayList<SimpleGeofence> geofences, LocationResult location);
}
