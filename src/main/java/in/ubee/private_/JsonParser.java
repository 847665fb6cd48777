package in.ubee.private_;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Parses reply bodies (UTF-8) into JSON objects.
 */
public final class JsonParser {

    /**
     * Holds no state, so the single instance can be shared.
     */
    public static final JsonParser parser = new JsonParser();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private JsonParser() {
    }

    public JSONObject parse(byte[] body) throws JSONException {
        if (body == null || body.length == 0) {
            // Rejected here so an empty reply fails with a clear message.
            throw new JSONException("Empty response body");
        }
        // The top level must be an object; an array reply throws.
        return new JSONObject(new String(body, UTF8));
    }

    /**
     * Like parse, but null for an empty or non-JSON body (error replies).
     */
    public JSONObject parseOrNull(byte[] body) {
        try {
            return parse(body);
        } catch (JSONException e) {
            return null;
        }
    }
}
