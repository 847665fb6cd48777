// Stand-in for Google Play services' com.google.android.gms.location.GeofencingClient (not available
// here). Play services watch the device location themselves; this stand-in instead checks the
// locations handed to reportLocation and, like the real client, sends the registered PendingIntent
// with the transition and the triggering geofence ids (read back by GeofencingEvent.fromIntent).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    private final Context context;
    private final Map<String, Geofence> geofences = new LinkedHashMap<>();
    private final Map<String, PendingIntent> intents = new HashMap<>();
    /** Last known side of each geofence: true inside, false outside, absent unknown. */
    private final Map<String, Boolean> inside = new HashMap<>();

    public GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void addGeofences(List<Geofence> list, PendingIntent pendingIntent) {
        for (Geofence geofence : list) {
            geofences.put(geofence.requestId, geofence);
            intents.put(geofence.requestId, pendingIntent);
            inside.remove(geofence.requestId);
        }
    }

    public synchronized void removeGeofences(List<String> requestIds) {
        for (String id : requestIds) {
            geofences.remove(id);
            intents.remove(id);
            inside.remove(id);
        }
    }

    /**
     * Stand-in only: checks the location against every live geofence. A first location inside
     * counts as an enter; later changes of side count as enter or exit.
     */
    public void reportLocation(Location location) {
        Map<PendingIntent, ArrayList<String>> entered = new HashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new HashMap<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            float[] distance = new float[1];
            for (Geofence geofence : new ArrayList<>(geofences.values())) {
                // Expired geofences are dropped here only when a location is reported, whereas
                // Play services drop them on expiry.
                if (geofence.expirationTime < now) {
                    removeGeofences(Collections.singletonList(geofence.requestId));
                    continue;
                }
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        geofence.latitude, geofence.longitude, distance);
                boolean in = distance[0] <= geofence.radius;
                Boolean was = inside.put(geofence.requestId, in);
                if (in && (was == null || !was) && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    add(entered, intents.get(geofence.requestId), geofence.requestId);
                } else if (!in && was != null && was && (geofence.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    add(exited, intents.get(geofence.requestId), geofence.requestId);
                }
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
    }

    private static void add(Map<PendingIntent, ArrayList<String>> map, PendingIntent intent, String id) {
        if (!map.containsKey(intent)) {
            map.put(intent, new ArrayList<String>());
        }
        map.get(intent).add(id);
    }

    private void send(Map<PendingIntent, ArrayList<String>> map, int transition) {
        for (Map.Entry<PendingIntent, ArrayList<String>> entry : map.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, entry.getValue());
            try {
                entry.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException ignored) {
                // The receiver is gone; nothing to report to.
            }
        }
    }
}
