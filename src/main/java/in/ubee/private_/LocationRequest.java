package in.ubee.private_;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the locate request (POST to ApiEndpoints.getLocationUrl()).
 *
 * Wire format: one UTF-8 encoded JSON object,
 * {"app_id": String,
 *  "wifi": {"timestamp": long, "scans": [{"bssid": "aa:bb:cc:dd:ee:ff", "rssi": int}, ...]},
 *  "location": {"lat": double, "lng": double, "accuracy": double, "altitude": double, "speed": double,
 *               "time": long (ms), "provider": String},
 *  "profile": {the UserProfile keys},
 *  "address": {"country", "street", "city", "postal_code"}}
 * where every part but app_id is left out when unknown.
 */
public final class LocationRequest {

    private LocationRequest() { }

    public static final class Builder {

        /**
         * Setters replace their part of the object; addWifi appends.
         */
        private final JSONObject json = new JSONObject();

        public Builder setAppId(String appId) {
            put(json, "app_id", appId);
            return this;
        }

        public Builder addWifi(String bssid, int rssi, long scanTimestamp) {
            // The first addWifi creates the wifi object with an empty scans array.
            JSONObject wifi = json.optJSONObject("wifi");
            if (wifi == null) {
                wifi = new JSONObject();
                put(wifi, "scans", new JSONArray());
                put(json, "wifi", wifi);
            }
            // Overwritten on each call, so it holds the last scan's timestamp.
            put(wifi, "timestamp", scanTimestamp);
            JSONObject scan = new JSONObject();
            put(scan, "bssid", bssid);
            put(scan, "rssi", rssi);
            // Appended in call order; a repeated bssid is sent twice.
            wifi.optJSONArray("scans").put(scan);
            return this;
        }

        public Builder setLocation(double latitude, double longitude, float accuracy, double altitude, float speed,
                                   long time, String provider) {
            JSONObject location = new JSONObject();
            put(location, "lat", latitude);
            put(location, "lng", longitude);
            put(location, "accuracy", (double) accuracy);
            put(location, "altitude", altitude);
            put(location, "speed", (double) speed);
            put(location, "time", time);
            // A null provider, like any null value, is left out.
            put(location, "provider", provider);
            // The location object is sent even when a NaN coordinate was left out of it.
            put(json, "location", location);
            return this;
        }

        public Builder setProfile(JSONObject profile) {
            put(json, "profile", profile);
            return this;
        }

        public Builder setAddress(String country, String street, String city, String postalCode) {
            JSONObject address = new JSONObject();
            put(address, "country", country);
            put(address, "street", street);
            put(address, "city", city);
            put(address, "postal_code", postalCode);
            // Sent even when every field is null, as an empty address object.
            put(json, "address", address);
            return this;
        }

        public byte[] toByteArray() {
            return json.toString().getBytes(Charset.forName("UTF-8"));
        }

        /**
         * Errors never escape, so builder calls chain without try blocks; a key that fails is
         * skipped and the rest still go in.
         */
        private static void put(JSONObject target, String key, Object value) {
            try {
                // NaN or infinite numbers are left out like unknown values
                target.putOpt(key, value);
            } catch (JSONException ignored) { }
        }
    }
}
