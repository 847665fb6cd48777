package in.ubee.api.models;

import in.ubee.models.exceptions.InvalidMappingException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location as handed to the SDK's users.
 */
public class Location {

    /**
     * A null latitude or longitude means the location has no position.
     */
    private final Double latitude;
    private final Double longitude;
    private final float accuracy;
    private final double altitude;
    private final float speed;
    private final String retailId;
    private final long time;
    private final String source;

    public Location(AdLoadListener location) {
        this(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getAltitude(),
                location.getSpeed(), location.getRetailId(), location.getTime(), location.getSource());
    }

    public Location(Double latitude, Double longitude, float accuracy, double altitude, float speed,
                    String retailId, long time, String source) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.speed = speed;
        this.retailId = retailId;
        this.time = time;
        this.source = source;
    }

    /**
     * @return the distance in meters, or Double.MAX_VALUE when either side has no position
     */
    public double distanceTo(Location other) {
        // Double.MAX_VALUE ranks a location without a position beyond any real distance. other
        // must not be null.
        if (latitude == null || longitude == null || other.latitude == null || other.longitude == null) {
            return Double.MAX_VALUE;
        }
        float[] result = new float[1];
        // The distance comes back in result[0], in meters.
        android.location.Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, result);
        return result[0];
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getRetailId() {
        return retailId;
    }

    public long getTime() {
        return time;
    }

    /**
     * Reads {"locations": [{lat, lng, accuracy, altitude, speed, retail_id, time, source}, ...]}.
     */
    public static List<Location> parseListFromJSON(JSONObject json) {
        List<Location> result = new ArrayList<Location>();
        // Without a "locations" array the list is empty.
        JSONArray array = json.optJSONArray("locations");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (item != null) {
                // A missing or null lat or lng gives null. A missing accuracy, altitude, speed or
                // time gives 0.
                result.add(new Location(
                        item.has("lat") && !item.isNull("lat") ? item.optDouble("lat") : null,
                        item.has("lng") && !item.isNull("lng") ? item.optDouble("lng") : null,
                        (float) item.optDouble("accuracy", 0), item.optDouble("altitude", 0),
                        (float) item.optDouble("speed", 0), item.has("retail_id") ? item.optString("retail_id") : null,
                        item.optLong("time"), item.has("source") ? item.optString("source") : null));
            }
        }
        return result;
    }

    public static JSONObject parseListToJSON(List<Location> locations) throws InvalidMappingException {
        try {
            JSONArray array = new JSONArray();
            for (Location l : locations) {
                // putOpt leaves out a null lat, lng, retail_id or source, so reading back gives
                // null again. Floats are widened: accuracy 0.1f is written as 0.10000000149011612.
                array.put(new JSONObject().putOpt("lat", l.latitude).putOpt("lng", l.longitude)
                        .put("accuracy", (double) l.accuracy).put("altitude", l.altitude)
                        .put("speed", (double) l.speed).putOpt("retail_id", l.retailId)
                        .put("time", l.time).putOpt("source", l.source));
            }
            return new JSONObject().put("locations", array);
        } catch (JSONException e) {
            // put throws for NaN or infinite numbers, and that surfaces here.
            throw new InvalidMappingException("Location list mapping failed", e);
        }
    }
}
