package in.ubee.private_;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBytes {

    private static final String LOG_TAG = LogTags.tagFor(JsonBytes.class);

    private JsonBytes() { }

    /**
     * Gets a JSONObject from the given json text bytes
     */
    public static JSONObject toJsonObject(byte[] bytes) throws JSONException, UnsupportedEncodingException {
        // Always decodes as UTF-8, whatever the platform default.
        String jsonText = new String(bytes, "UTF-8" );
        return new JSONObject(jsonText);
    }

    /**
     * Gets a JSONArray whose elements are the given byte values
     */
    public static JSONArray toJsonArray(byte[] bytes) throws JSONException {
        // Arrays.toString gives "[1, -2, 3]", which parses as a JSON array of signed numbers. A
        // null array gives "null", which is rejected with a JSONException.
        String jsonText = Arrays.toString( bytes );
        return new JSONArray(jsonText);
    }
}
