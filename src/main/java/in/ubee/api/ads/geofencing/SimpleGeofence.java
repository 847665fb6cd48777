/*
 * Holds one circular geofence with its type, category, position, radius, absolute expiry and poll
 * rates. It is built from a server JSON entry, from a database row through the package
 * constructor, or from a Parcel. buildGeofence turns it into a Google Play services Geofence whose
 * expiry is the time left at that moment. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package in.ubee.api.ads.geofencing;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.android.gms.location.Geofence;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleGeofence implements Parcelable {

    /**
     * Five minutes in milliseconds, 300000, set as the notification responsiveness of every built
     * Geofence.
     */
    private final static int NOTIFICATION_RESPONSIVENESS = (int) TimeUnit.MINUTES.toMillis(5);

    public final int type;
    public final String category;
    public final String geofenceId;
    public final double latitude;
    public final double longitude;
    public final double radius;
    /**
     * An absolute time in milliseconds since the epoch, on the scale of System.currentTimeMillis,
     * not a duration.
     */
    public final long expirationDate;
    public final long inPollRate;
    public final long outPollRate;
    public final int transitionTypes;

    SimpleGeofence(int type, String category, String id, double latitude, double longitude, double radius, long expirationDate, long inPollRate, long outPollRate, int transitionTypes) {
        this.type = type;
        this.category = category;
        this.geofenceId = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDate = expirationDate;
        this.inPollRate = inPollRate;
        this.outPollRate = outPollRate;
        this.transitionTypes = transitionTypes;
    }

    public SimpleGeofence(int type, int transitionTypes, @NonNull JSONObject json) throws JSONException {
        this.type = type;
        this.transitionTypes = transitionTypes;
        // A missing id gets a random UUID string. generateId runs on every call, because the
        // fallback argument is evaluated before optString looks at the key.
        geofenceId = json.optString("id", generateId());
        // type 1 is a micro geofence, which carries a category
        category = type == 1 ? json.getString("category") : null;
        // "lat", "lng", "radius" and "ttl" are required, and a missing one throws JSONException.
        // The poll rates default to 0 when absent.
        latitude = json.getDouble("lat");
        longitude = json.getDouble("lng");
        radius = json.getDouble("radius");
        // The relative ttl becomes an absolute time when the JSON is parsed. For example, a ttl of
        // 600000 parsed at time T expires at T plus 600000.
        expirationDate = System.currentTimeMillis() + json.getLong("ttl");
        inPollRate = json.optLong("in_poll_rate");
        outPollRate = json.optLong("out_poll_rate");
    }

    public Geofence buildGeofence() {
        // The stored expiry is turned back into the time left. If the geofence was parsed with a
        // ttl of 600000 and is built 200000 ms later, the duration is 400000. The radius is
        // narrowed to float.
        return new Geofence.Builder()
                .setRequestId(geofenceId)
                .setTransitionTypes(transitionTypes)
                .setCircularRegion(latitude, longitude, (float) radius)
                .setExpirationDuration(expirationDate - System.currentTimeMillis())
                .setNotificationResponsiveness(NOTIFICATION_RESPONSIVENESS)
                .build();
    }

    static String generateId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the read order of the Parcel constructor, and changing one
        // without the other corrupts unparcelled geofences.
        dest.writeInt(this.type);
        dest.writeString(this.category);
        dest.writeString(this.geofenceId);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.radius);
        dest.writeLong(this.expirationDate);
        dest.writeLong(this.inPollRate);
        dest.writeLong(this.outPollRate);
        dest.writeInt(this.transitionTypes);
    }

    private SimpleGeofence(Parcel in) {
        this.type = in.readInt();
        this.category = in.readString();
        this.geofenceId = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.radius = in.readDouble();
        this.expirationDate = in.readLong();
        this.inPollRate = in.readLong();
        this.outPollRate = in.readLong();
        this.transitionTypes = in.readInt();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SimpleGeofence: {");
        // Any type other than 1 is labelled macro.
        sb.append("type=").append(type == 1 ? "micro" : "macro");
        sb.append(", id='").append(geofenceId).append('\'');
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", transitionTypes=").append(GeofenceUtils.describeTransitions(transitionTypes));
        sb.append('}');
        return sb.toString();
    }

    public static final Creator<SimpleGeofence> CREATOR = new Creator<SimpleGeofence>() {
        @Override
        public SimpleGeofence createFromParcel(Parcel source) {
            return new SimpleGeofence(source);
        }

        @Override
        public SimpleGeofence[] newArray(int size) {
            return new SimpleGeofence[size];
        }
    };
}
