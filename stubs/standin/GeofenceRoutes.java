// Stand-in for the SDK server's geofence service (POST /geofences): answers the set around the
// location in the request, from the places in geofences.json: every place of each category asked
// for (a body key set to true) within macro_radius of the location becomes a micro geofence, the
// macro geofence is that circle around the location, and "sleep" says when to ask again.
package standin;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

final class GeofenceRoutes {

    private GeofenceRoutes() {
    }

    static void register(StandInServer server) throws IOException {
        final JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/geofences.json")), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("geofences.json: " + e, e);
        }
        server.route("/geofences", call -> {
            JSONObject body = call.json();
            JSONObject location = body.optJSONObject("location");
            if (!"POST".equals(call.method) || location == null || !location.has("lat") || !location.has("lng")) {
                return StandInServer.Reply.status(400);
            }
            double lat = location.getDouble("lat");
            double lng = location.getDouble("lng");
            double macroRadius = data.getDouble("macro_radius");
            long ttl = data.getLong("ttl");
            JSONArray micro = new JSONArray();
            JSONObject places = data.getJSONObject("places");
            for (Iterator<String> it = places.keys(); it.hasNext(); ) {
                String category = it.next();
                JSONArray list = places.getJSONArray(category);
                for (int i = 0; body.optBoolean(category) && i < list.length(); i++) {
                    JSONObject place = list.getJSONObject(i);
                    float[] distance = new float[1];
                    Location.distanceBetween(lat, lng, place.getDouble("lat"), place.getDouble("lng"), distance);
                    if (distance[0] <= macroRadius) {
                        micro.put(new JSONObject(place.toString()).put("ttl", ttl));
                    }
                }
            }
            JSONObject macro = new JSONObject().put("id", "macro-" + lat + "," + lng)
                    .put("lat", lat).put("lng", lng).put("radius", macroRadius).put("ttl", ttl);
            return StandInServer.Reply.json(new JSONObject().put("micro", micro).put("macro", macro)
                    .put("sleep", data.getLong("sleep")));
        });
    }
}
