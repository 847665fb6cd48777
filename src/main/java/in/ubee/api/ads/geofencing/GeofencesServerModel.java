/*
 * Parses a geofence set from a JSON response: an optional list of micro geofences under "micro",
 * an optional macro geofence under "macro", and a required "sleep" value. Micro entries become
 * type 1 geofences that watch both entering and leaving, while the macro becomes type 2 and
 * watches only leaving. getAllGeofences flattens both into one list of the kind
 * GeofenceDatabaseHelper.insertGeofences accepts.
 */
package in.ubee.api.ads.geofencing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;

import in.ubee.api.Sdk;
import in.ubee.api.exception.GeofenceException;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeofencesServerModel {

    private static final String TAG = LogTags.tagFor(GeofencesServerModel.class);

    /**
     * Null when the response had no "micro" key, rather than just an empty list.
     */
    public List<SimpleGeofence> microGeofences;
    public SimpleGeofence macroGeofence;
    public long sleepDuration;

    private GeofencesServerModel(List<SimpleGeofence> microGeofences, SimpleGeofence macroGeofence, long sleepDuration) {
        this.microGeofences = microGeofences;
        this.macroGeofence = macroGeofence;
        this.sleepDuration = sleepDuration;
    }

    @Nullable
    public static GeofencesServerModel parse(@NonNull JSONObject json) throws GeofenceException {
        List<SimpleGeofence> microGeofences = null;
        SimpleGeofence macroGeofence = null;
        long sleepDuration;
        try {
            if (json.has("micro")) {
                JSONArray jsonMicros = json.getJSONArray("micro");
                if (jsonMicros != null) {
                    microGeofences = new ArrayList<>();
                    for (int i = 0; i < jsonMicros.length(); i++) {
                        JSONObject jsonMicro = jsonMicros.getJSONObject(i);
                        SimpleGeofence geofence = new SimpleGeofence(1, Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT, jsonMicro);
                        microGeofences.add(geofence);
                    }
                }
            }

            if (json.has("macro")) {
                JSONObject jsonMacro = json.getJSONObject("macro");
                macroGeofence = new SimpleGeofence(2, Geofence.GEOFENCE_TRANSITION_EXIT, jsonMacro);
            }

            sleepDuration = json.getLong("sleep");

            return new GeofencesServerModel(microGeofences, macroGeofence, sleepDuration);
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.GEOFENCING);
            throw new GeofenceException("Geofence Serialization has failed: " + AdRequestException.getFormattedMessage(t), t);
        }
    }

    public ArrayList<SimpleGeofence> getAllGeofences() {
        // Micro geofences come first and the macro last, and missing parts are left out. For
        // example, three micros and a macro give four entries with the macro at index 3.
        ArrayList<SimpleGeofence> simpleGeofences = new ArrayList<>();
        if (!Preconditions.isEmpty(microGeofences)) {
            simpleGeofences.addAll(microGeofences);
        }
        if (macroGeofence != null) {
            simpleGeofences.add(macroGeofence);
        }
        return simpleGeofences;
    }

    @Override
    public String toString() {
        return "GeofencesServerModel{" +
                "microGeofences=" + microGeofences +
                ", macroGeofence=" + macroGeofence +
                ", sleep=" + sleepDuration +
                '}';
    }
}
