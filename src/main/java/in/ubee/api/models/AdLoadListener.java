package in.ubee.api.models;

import android.os.SystemClock;

import in.ubee.models.exceptions.InvalidMappingException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location result of the SDK: the outdoor position, the indoor position within a retail and the
 * flags telling how it was found. It travels as an intent extra and is cached as JSON, so
 * {@link #parseToJSON()} writes exactly what {@link #AdLoadListener(JSONObject)} reads.
 *
 * JSON keys (server reply and cache): lat, lng (absent when unknown), accuracy, altitude, speed,
 * time, timestamp, elapsed_realtime, source, retail_id, indoor, outdoor, known_retail, stationary,
 * gps, wifi, x, y, floor, address {country, street, city, postal_code}.
 */
public class AdLoadListener implements Serializable {

    /**
     * Java serialization checks this value when an intent extra is read. Change it when fields
     * change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    // location part
    private Double latitude;
    private Double longitude;
    private float accuracy;
    private double altitude;
    private float speed;
    private long time;
    private long timestamp;
    private long elapsedRealtime;
    private String source;
    private boolean outdoor;
    private boolean gps;
    private boolean stationary;
    // address, kept as strings so the result stays serializable
    private String country;
    private String street;
    private String city;
    private String postalCode;
    // wifi part
    private boolean wifi;
    private boolean indoor;
    private boolean knownRetail;
    private String retailId;
    private float x;
    private float y;
    private int floor;

    /**
     * An empty result: no position, stamped with the current time.
     */
    public AdLoadListener() {
        // time and timestamp start as the same wall-clock instant. elapsedRealtime is the
        // monotonic clock since boot, which is unaffected by clock changes.
        this.timestamp = System.currentTimeMillis();
        this.time = timestamp;
        this.elapsedRealtime = SystemClock.elapsedRealtime();
    }

    public AdLoadListener(JSONObject json) throws InvalidMappingException {
        // Runs first so that missing time, timestamp and elapsed_realtime keep these creation
        // stamps instead of becoming 0.
        this();
        try {
            // An absent or JSON null lat gives null, so hasLocation is false. A non-numeric value
            // throws and becomes InvalidMappingException.
            latitude = json.has("lat") && !json.isNull("lat") ? json.getDouble("lat") : null;
            longitude = json.has("lng") && !json.isNull("lng") ? json.getDouble("lng") : null;
            // Stored as float. A value written by parseToJSON reads back unchanged, e.g. 0.1f is
            // written as 0.10000000149011612 and read back as 0.1f.
            accuracy = (float) json.optDouble("accuracy", 0);
            altitude = json.optDouble("altitude", 0);
            speed = (float) json.optDouble("speed", 0);
            time = json.optLong("time", time);
            timestamp = json.optLong("timestamp", timestamp);
            elapsedRealtime = json.optLong("elapsed_realtime", elapsedRealtime);
            source = json.has("source") && !json.isNull("source") ? json.getString("source") : null;
            retailId = json.has("retail_id") && !json.isNull("retail_id") ? json.getString("retail_id") : null;
            outdoor = json.optBoolean("outdoor");
            indoor = json.optBoolean("indoor");
            knownRetail = json.optBoolean("known_retail");
            stationary = json.optBoolean("stationary");
            gps = json.optBoolean("gps");
            wifi = json.optBoolean("wifi");
            x = (float) json.optDouble("x", 0);
            y = (float) json.optDouble("y", 0);
            // Missing flags read as false, and a missing floor, x or y reads as 0.
            floor = json.optInt("floor");
            JSONObject address = json.optJSONObject("address");
            // Without an address object all four parts stay null, so getAddress returns null.
            if (address != null) {
                country = address.has("country") ? address.getString("country") : null;
                street = address.has("street") ? address.getString("street") : null;
                city = address.has("city") ? address.getString("city") : null;
                postalCode = address.has("postal_code") ? address.getString("postal_code") : null;
            }
        } catch (JSONException e) {
            throw new InvalidMappingException("Location parse failed", e);
        }
    }

    public JSONObject parseToJSON() {
        try {
            // putOpt skips null values, so an unknown lat, lng, source or retail_id is left out.
            // The reader turns the missing key back into null.
            JSONObject json = new JSONObject()
                    .put("accuracy", (double) accuracy).put("altitude", altitude).put("speed", (double) speed)
                    .put("time", time).put("timestamp", timestamp).put("elapsed_realtime", elapsedRealtime)
                    .put("outdoor", outdoor).put("indoor", indoor).put("known_retail", knownRetail)
                    .put("stationary", stationary).put("gps", gps).put("wifi", wifi)
                    .put("x", (double) x).put("y", (double) y).put("floor", floor)
                    .putOpt("lat", latitude).putOpt("lng", longitude)
                    .putOpt("source", source).putOpt("retail_id", retailId);
            // The address is written only when some part is set, so a result without an address
            // reads back with getAddress returning null.
            if (country != null || street != null || city != null || postalCode != null) {
                json.put("address", new JSONObject().putOpt("country", country).putOpt("street", street)
                        .putOpt("city", city).putOpt("postal_code", postalCode));
            }
            return json;
        } catch (JSONException e) {
            // only non-finite numbers are refused, and the parser never produces them
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds this location to an ad request under "location", when there is a position.
     */
    public void putExtras(JSONObject adRequest) throws JSONException {
        // A result with no position leaves the request unchanged, even when it has a wifi part.
        if (hasLocation()) {
            adRequest.put("location", parseToJSON());
        }
    }

    /**
     * Copies only the outdoor half. copyWifiTo copies the rest, so together the two methods cover
     * every field. A new field must go into one of them and into both JSON methods.
     */
    public void copyLocationTo(AdLoadListener target) {
        target.latitude = latitude;
        target.longitude = longitude;
        target.accuracy = accuracy;
        target.altitude = altitude;
        target.speed = speed;
        target.time = time;
        target.timestamp = timestamp;
        target.elapsedRealtime = elapsedRealtime;
        target.source = source;
        target.outdoor = outdoor;
        target.gps = gps;
        target.stationary = stationary;
        target.country = country;
        target.street = street;
        target.city = city;
        target.postalCode = postalCode;
    }

    /**
     * The position fields are left as they are, so a target can merge a position from one result
     * with the wifi answer of another.
     */
    public void copyWifiTo(AdLoadListener target) {
        target.wifi = wifi;
        target.indoor = indoor;
        target.knownRetail = knownRetail;
        target.retailId = retailId;
        target.x = x;
        target.y = y;
        target.floor = floor;
    }

    public boolean hasLocation() {
        return latitude != null && longitude != null;
    }

    /** True when the result carries a position or a wifi-based (indoor) answer. */
    public boolean isValid() {
        return hasLocation() || wifi;
    }

    /** True when both the position and the wifi part are present. */
    public boolean isComplete() {
        return hasLocation() && wifi;
    }

    public boolean isIndoor() {
        return indoor;
    }

    public boolean isOutdoor() {
        return outdoor;
    }

    public boolean isKnownRetail() {
        return knownRetail;
    }

    public boolean isGps() {
        return gps;
    }

    public boolean hasWifi() {
        return wifi;
    }

    public boolean isStationary() {
        return stationary;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public String getRetailId() {
        return retailId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }

    /**
     * Only the coordinates change. The indoor, knownRetail and retailId values are left as they
     * are.
     */
    public void setPosition(float x, float y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    /** @return the address, or null when none is known */
    public AddressData getAddress() {
        boolean none = country == null && street == null && city == null && postalCode == null;
        // A new AddressData is built on each call.
        return none ? null : new AddressData(country, street, city, postalCode);
    }

    public void setAddress(AddressData address) {
        // A null address clears all four parts.
        country = address != null ? address.getCountry() : null;
        street = address != null ? address.getStreet() : null;
        city = address != null ? address.getCity() : null;
        postalCode = address != null ? address.getPostalCode() : null;
    }
}
