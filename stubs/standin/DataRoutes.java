// Stand-in for the SDK server's retail data service, answering from retail-data.json:
// GET /retails (all), /retails/nearest?lat&lng&radius (the URL offer ads carry: those within radius metres, nearest
// first), /retails/{id} (retail info: lat, lng, map_scale, rotation, cs_level), /retails/{id}/details (products),
// /retails/{id}/stores?locale (areas, names in the locale), /retails/{id}/image (a PNG from the retail's logo),
// /retails/{id}/description (text in the locale or Accept-Language), /retails/{id}/maps, /retails/{id}/maps/{mapId}
// (the XML map document); GET /categories?locale&app_id; POST /reports/retail and POST /profile, which the server
// keeps (StandInServer.calls) so tests can read them back. Unknown ids answer 404, malformed requests 400.
package standin;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import standin.StandInServer.Call;
import standin.StandInServer.Reply;

final class DataRoutes {

    private static final String[] INFO = {"id", "name", "lat", "lng", "map_scale", "rotation", "cs_level"};

    private final JSONObject data;

    private DataRoutes(JSONObject data) {
        this.data = data;
    }

    static void register(StandInServer server) throws IOException {
        final DataRoutes routes;
        try {
            routes = new DataRoutes(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/retail-data.json")), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("retail-data.json: " + e, e);
        }
        server.route("/retails", routes::retails);
        server.route("/categories", routes::categories);
        server.route("/reports/retail", routes::report);
        server.route("/profile", call -> "POST".equals(call.method) && call.json().has("app_package_name")
                ? Reply.status(201) : Reply.status(400));
    }

    private Reply retails(Call call) throws Exception {
        String[] path = call.path.substring("/retails".length()).split("/");
        JSONArray retails = data.getJSONArray("retails");
        if (path.length < 2) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < retails.length(); i++) {
                list.put(new JSONObject(retails.getJSONObject(i), INFO));
            }
            return Reply.json(new JSONObject().put("retails", list));
        } else if (path[1].equals("nearest")) {
            return nearest(call, retails);
        }
        JSONObject retail = find(retails, path[1]);
        String part = path.length > 2 ? path[2] : "";
        if (retail == null || path.length > (part.equals("maps") ? 4 : 3)) {
            return Reply.status(404);
        } else if (part.isEmpty()) {
            return Reply.json(new JSONObject(retail, INFO));
        } else if (part.equals("details")) {
            return Reply.json(new JSONObject().put("products", retail.getJSONArray("products")));
        } else if (part.equals("stores")) {
            return call.query.containsKey("locale")
                    ? Reply.json(new JSONObject().put("areas", localized(retail.getJSONArray("stores"), call.query.get("locale"))))
                    : Reply.status(400);
        } else if (part.equals("image")) {
            JSONObject logo = retail.getJSONObject("logo");
            return new Reply(200, "image/png", png(logo.getInt("width"), logo.getInt("height"), Integer.parseInt(logo.getString("color"), 16)));
        } else if (part.equals("description")) {
            List<String> accepted = call.headers.get("Accept-Language");
            String locale = call.query.containsKey("locale") ? call.query.get("locale") : accepted != null ? accepted.get(0) : "en";
            return new Reply(200, "text/plain; charset=utf-8", text(retail.getJSONObject("description"), locale).getBytes(StandardCharsets.UTF_8));
        } else if (part.equals("maps") && path.length == 3) {
            JSONArray maps = new JSONArray();
            for (int i = 0; i < retail.getJSONArray("maps").length(); i++) {
                maps.put(new JSONObject(retail.getJSONArray("maps").getJSONObject(i), new String[]{"id", "name"}));
            }
            return Reply.json(new JSONObject().put("retail_maps", maps));
        } else if (part.equals("maps")) {
            JSONObject map = find(retail.getJSONArray("maps"), path[3]);
            return map == null ? Reply.status(404) : new Reply(200, "application/xml", map.getString("document").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.status(404);
    }

    private Reply nearest(Call call, JSONArray retails) throws JSONException {
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(call.query.get("lat"));
            lng = Double.parseDouble(call.query.get("lng"));
            radius = Double.parseDouble(call.query.get("radius"));
        } catch (NullPointerException | NumberFormatException e) {
            return Reply.status(400);
        }
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < retails.length(); i++) {
            JSONObject retail = retails.getJSONObject(i);
            float[] distance = new float[1];
            Location.distanceBetween(lat, lng, retail.getDouble("lat"), retail.getDouble("lng"), distance);
            if (distance[0] <= radius) {
                found.add(new JSONObject(retail, INFO).put("distance", distance[0]));
            }
        }
        found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
        return Reply.json(new JSONObject().put("retails", new JSONArray(found)));
    }

    private Reply categories(Call call) throws JSONException {
        if (!call.query.containsKey("locale")) {
            return Reply.status(400);
        }
        String app = call.query.get("app_id");
        return app == null || app.isEmpty() || app.equals("null") ? Reply.status(401)
                : Reply.json(new JSONObject().put("categories", localized(data.getJSONArray("categories"), call.query.get("locale"))));
    }

    private Reply report(Call call) throws JSONException {
        JSONObject retail = "POST".equals(call.method) ? call.json().optJSONObject("retail") : null;
        if (retail == null || !retail.has("retail_id")) {
            return Reply.status(400);
        }
        return find(data.getJSONArray("retails"), retail.getString("retail_id")) != null ? Reply.status(201) : Reply.status(404);
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** Copies of the items with their "name" in the locale. */
    private static JSONArray localized(JSONArray items, String locale) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            result.put(new JSONObject().put("id", item.getString("id")).put("name", text(item.getJSONObject("name"), locale)));
        }
        return result;
    }

    /** The text for the locale ("pt_BR", "pt-BR" or "pt"), else for its language, else English. */
    private static String text(JSONObject texts, String locale) {
        String language = locale.split("[_-]")[0];
        return texts.optString(locale.replace('-', '_'), texts.optString(language, texts.optString("en")));
    }

    /** A width x height PNG of one RGB colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                out.write(0);
                for (int x = 0; x < width; x++) {
                    out.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream fields = new DataOutputStream(header);
        fields.writeInt(width);
        fields.writeInt(height);
        fields.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(content.length);
        byte[] typed = new byte[4 + content.length];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
        System.arraycopy(content, 0, typed, 4, content.length);
        out.write(typed);
        CRC32 crc = new CRC32();
        crc.update(typed);
        out.writeInt((int) crc.getValue());
    }
}
