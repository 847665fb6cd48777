package in.ubee.api.ads.geofencing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.models.AdLoadListener;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide geofencing state: the callbacks, the server geofence set stored in
 * GeofenceDatabaseHelper, the GeofencingClient it is registered with and the AdReceiver alarms that
 * refresh the set (sleep) and poll the location.
 */
public final class GeofencingManager implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.tagFor(GeofencingManager.class);

    // Broadcast actions handled by AdReceiverHandler
    static final String ACTION_LOCATION_UPDATE = "inlocomedia_jkbxenxlcgxeukjkqjk";
    static final String ACTION_GEOFENCE_EVENT = "inlocomedia_oeuxanuioeaogiatohexmxqjng";
    static final String ACTION_SLEEP_ALARM = "inlocomedia_eutohioeideuoxoke9u";

    /** Poll interval when the server gives no poll rate, and retry delay after a failed refresh. */
    private static final long DEFAULT_INTERVAL = TimeUnit.MINUTES.toMillis(15);

    /**
     * One per process. It holds the application context, so no activity is kept alive.
     */
    private static GeofencingManager instance;

    private final Context context;
    private final GeofenceDatabaseHelper database;
    private final GeofencingClient client;
    /**
     * Copy-on-write, so removing during a loop and adding during a callback loop throw no
     * ConcurrentModificationException.
     */
    private final List<GeofenceCallback> callbacks = new CopyOnWriteArrayList<>();

    static synchronized GeofencingManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofencingManager(context.getApplicationContext());
        }
        return instance;
    }

    private GeofencingManager(Context context) {
        this.context = context;
        database = new GeofenceDatabaseHelper(context, this);
        client = new GeofencingClient(context);
    }

    /** Callbacks are told apart by request id; adding one again replaces the old one. */
    void addCallback(GeofenceCallback callback) {
        // The request id must not be null.
        removeCallback(callback);
        callbacks.add(callback);
    }

    void removeCallback(GeofenceCallback callback) {
        // The loop walks a snapshot, so removing inside it is allowed; every callback with that id
        // goes.
        for (GeofenceCallback c : callbacks) {
            if (c.getRequestId().equals(callback.getRequestId())) {
                callbacks.remove(c);
            }
        }
    }

    /**
     * Fetches the geofences around the last known location for the callbacks' categories; without
     * callbacks geofencing stops, without a location it asks for one and retries later.
     */
    void start() {
        // With no callbacks, stop removes the geofences and both alarms.
        if (callbacks.isEmpty()) {
            stop();
            return;
        }
        final AdLoadListener location = LocationDispatcher.getCachedLocation(context);
        if (!location.hasLocation()) {
            // With no fix yet, ask for one and retry through the sleep alarm in 15 minutes.
            LocationIntents.requestLocationUpdate(context, false);
            schedule(ACTION_SLEEP_ALARM, DEFAULT_INTERVAL);
            return;
        }
        ArrayList<String> categories = new ArrayList<>();
        for (GeofenceCallback c : callbacks) {
            // Request ids double as the categories sent to the server.
            categories.add(c.getRequestId());
        }
        UbeeClient.getInstance(context).getGeofences(location, categories, new AdCallback<GeofencesServerModel>() {
            @Override
            public void onSuccess(GeofencesServerModel model) {
                onGeofences(model, location);
            }

            @Override
            public void onFailure(AdRequestException e) {
                SdkLog.warn("Geofences request failed: " + AdRequestException.getFormattedMessage(e));
                // A failed fetch retries after the default interval, and the stored set stays
                // registered.
                schedule(ACTION_SLEEP_ALARM, DEFAULT_INTERVAL);
            }
        });
    }

    private void onGeofences(GeofencesServerModel model, AdLoadListener location) {
        ArrayList<SimpleGeofence> all = model.getAllGeofences();
        // The old set leaves the client and the database before the new one is stored, so stale
        // ids no longer fire.
        unregisterStored();
        database.insertGeofences(all);
        ArrayList<Geofence> geofences = new ArrayList<>();
        for (SimpleGeofence geofence : all) {
            geofences.add(geofence.buildGeofence());
        }
        // An empty set is not registered, but the next refresh is still scheduled below.
        if (!geofences.isEmpty()) {
            client.addGeofences(geofences, pendingIntent(ACTION_GEOFENCE_EVENT));
        }
        // The next refresh comes sleepDuration milliseconds from now.
        schedule(ACTION_SLEEP_ALARM, model.sleepDuration);
        for (GeofenceCallback c : callbacks) {
            c.onGeofencesChanged(all, location);
        }
        // The current position gives the initial enter transitions
        onLocationUpdate();
    }

    /** Checks the last known location against the geofences and schedules the next poll. */
    void onLocationUpdate() {
        AdLoadListener cached = LocationDispatcher.getCachedLocation(context);
        Location location = null;
        if (cached.hasLocation()) {
            // Only latitude and longitude are copied from the cache.
            location = new Location(TAG);
            location.setLatitude(cached.getLatitude());
            location.setLongitude(cached.getLongitude());
            client.reportLocation(location);
        }
        List<SimpleGeofence> micro = database.getMicroGeofences();
        // Polling runs only while geofences are stored; otherwise the chain stops until the next
        // refresh.
        if (micro != null || database.getMacroGeofence() != null) {
            // A fresh fix is asked for so that the next poll sees a new position
            LocationIntents.requestLocationUpdate(context, false);
            schedule(ACTION_LOCATION_UPDATE, pollInterval(micro, location));
        }
    }

    /** The shortest poll rate of the micro geofences: the in rate inside one, the out rate elsewhere. */
    private static long pollInterval(List<SimpleGeofence> micro, Location location) {
        // Long.MAX_VALUE means no rate found yet, and rates of 0 or less are skipped. Outside A
        // (out 300000) and inside B (out 600000, in 60000) gives 60000. With no positive rate the
        // result is 15 minutes.
        long interval = Long.MAX_VALUE;
        float[] distance = new float[1];
        for (SimpleGeofence geofence : micro != null ? micro : new ArrayList<SimpleGeofence>()) {
            long rate = geofence.outPollRate;
            if (location != null) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
                // Distance is in metres, so radius must be too; a point on the boundary counts as
                // inside.
                if (distance[0] <= geofence.radius) {
                    rate = geofence.inPollRate;
                }
            }
            if (rate > 0 && rate < interval) {
                interval = rate;
            }
        }
        return interval == Long.MAX_VALUE ? DEFAULT_INTERVAL : interval;
    }

    /** Tells the callbacks about a transition; leaving the macro geofence fetches a new set. */
    void onGeofenceEvent(Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // An intent that holds no geofencing event is ignored.
        if (event == null) {
            return;
        }
        int transition = event.getGeofenceTransition();
        ArrayList<SimpleGeofence> triggered = new ArrayList<>();
        boolean leftArea = false;
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Ids missing from the database, such as ones from an earlier set, are dropped.
            SimpleGeofence stored = database.getGeofenceById(geofence.getRequestId());
            if (stored != null) {
                triggered.add(stored);
                // Exiting any triggered geofence of type 2 is enough to fetch a new set.
                leftArea |= stored.type == 2 && transition == Geofence.GEOFENCE_TRANSITION_EXIT;
            }
        }
        SdkLog.info("Geofence transition " + GeofenceUtils.describeTransitions(transition) + ": " + triggered);
        AdLoadListener location = LocationDispatcher.getCachedLocation(context);
        for (GeofenceCallback c : callbacks) {
            // Callbacks hear the transition even when no triggered id was found, with an empty
            // list.
            c.onGeofenceTransition(transition, triggered, location);
        }
        if (leftArea) {
            // The refetch follows the callbacks, so they still see the transition against the old
            // set.
            start();
        }
    }

    /**
     * Callbacks are kept, so a later start resumes with them.
     */
    void stop() {
        unregisterStored();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // These match the alarms set by schedule: same receiver, action and request code.
        alarmManager.cancel(pendingIntent(ACTION_SLEEP_ALARM));
        alarmManager.cancel(pendingIntent(ACTION_LOCATION_UPDATE));
    }

    private void unregisterStored() {
        ArrayList<SimpleGeofence> stored = database.getAllGeofences();
        if (stored != null && !stored.isEmpty()) {
            ArrayList<String> ids = new ArrayList<>();
            for (SimpleGeofence geofence : stored) {
                ids.add(geofence.geofenceId);
            }
            client.removeGeofences(ids);
        }
        database.clearGeofences();
    }

    private void schedule(String action, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is one-shot and does not wake the device; each handler sets the next alarm
        // itself.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent(action));
    }

    /** Only the geofence intent is mutable: the geofencing client fills in the transition. */
    private PendingIntent pendingIntent(String action) {
        Intent intent = new Intent(context, AdReceiver.class).setAction(action);
        // With request code 0 there is one pending intent per action, so scheduling again replaces
        // that action's alarm.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (ACTION_GEOFENCE_EVENT.equals(action) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Reported under the geofencing module. This handler is handed to GeofenceDatabaseHelper.
        ErrorReporter.reportError(TAG, error, Sdk.Module.GEOFENCING);
    }
}
