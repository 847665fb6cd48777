// Stand-in for the SDK server's locate service (POST /location) and remote configuration (GET /config/{name}).
// A location request (LocationRequest's JSON body) is located from the known access points in access-points.json:
// the positions of the scanned ones are averaged with weights of 100 + RSSI (dBm). When the strongest one is inside
// a retail, the answer is indoor there: the retail id (also the source), and x, y from the same retail's points, with
// the strongest one's floor. With no known access point the device's own fix is the (outdoor) answer; with neither,
// the answer is that of an unknown place (no position). The fix also gives altitude, speed, time, gps and stationary.
// A body without app_id is refused (401). The configuration documents are the data file's "config" entries.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class LocateRoutes {

    private LocateRoutes() {
    }

    static void register(StandInServer server) throws IOException {
        final JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/access-points.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("access-points.json: " + e, e);
        }
        server.route("/location", call -> "POST".equals(call.method)
                ? locate(data.getJSONArray("access_points"), call) : StandInServer.Reply.status(405));
        server.route("/config/", call -> {
            JSONObject config = data.getJSONObject("config").optJSONObject(call.path.substring("/config/".length()));
            return config == null ? StandInServer.Reply.status(404) : StandInServer.Reply.json(config);
        });
    }

    private static StandInServer.Reply locate(JSONArray points, StandInServer.Call call) throws JSONException {
        JSONObject body;
        try {
            body = call.json();
        } catch (JSONException e) {
            return StandInServer.Reply.status(400);
        }
        if (body.optString("app_id").isEmpty()) {
            return StandInServer.Reply.status(401);
        }
        final Map<String, Integer> rssi = new HashMap<>();
        JSONObject wifi = body.optJSONObject("wifi");
        JSONArray scans = wifi != null ? wifi.optJSONArray("scans") : null;
        for (int i = 0; scans != null && i < scans.length(); i++) {
            rssi.put(scans.getJSONObject(i).getString("bssid").toLowerCase(Locale.ROOT), scans.getJSONObject(i).getInt("rssi"));
        }
        List<JSONObject> matched = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            if (rssi.containsKey(points.getJSONObject(i).getString("bssid"))) {
                matched.add(points.getJSONObject(i));
            }
        }
        matched.sort((a, b) -> rssi.get(b.optString("bssid")) - rssi.get(a.optString("bssid")));

        JSONObject fix = body.optJSONObject("location");
        JSONObject answer = new JSONObject().put("timestamp", System.currentTimeMillis());
        if (!matched.isEmpty()) {
            String retail = matched.get(0).optString("retail_id", null);
            double total = 0, lat = 0, lng = 0, range = 0, x = 0, y = 0;
            for (JSONObject point : matched) {
                if (retail == null || retail.equals(point.optString("retail_id", null))) {
                    double weight = Math.max(1, 100 + rssi.get(point.getString("bssid")));
                    total += weight;
                    lat += weight * point.getDouble("lat");
                    lng += weight * point.getDouble("lng");
                    range += weight * point.getDouble("range");
                    x += weight * point.optDouble("x", 0);
                    y += weight * point.optDouble("y", 0);
                }
            }
            answer.put("lat", lat / total).put("lng", lng / total).put("accuracy", range / total).put("wifi", true)
                    .put("indoor", retail != null).put("outdoor", retail == null).put("known_retail", retail != null)
                    .put("source", retail != null ? retail : "wifi");
            if (retail != null) {
                answer.put("retail_id", retail).put("x", x / total).put("y", y / total).put("floor", matched.get(0).getInt("floor"));
            }
        } else if (fix != null) {
            answer.put("lat", fix.getDouble("lat")).put("lng", fix.getDouble("lng")).put("accuracy", fix.optDouble("accuracy", 0))
                    .put("outdoor", true).put("source", fix.optString("provider"));
        }
        if (fix != null) {
            double speed = fix.optDouble("speed", 0);
            answer.put("altitude", fix.optDouble("altitude", 0)).put("speed", speed).put("time", fix.optLong("time"))
                    .put("gps", "gps".equals(fix.optString("provider"))).put("stationary", speed < 0.5);
        }
        return StandInServer.Reply.json(answer);
    }
}
