package in.ubee.private_;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Decoded query parameters of a URL; for a repeated name the first value wins.
     */
    public static Map<String, String> getQueryParameters(String url) {
        Map<String, String> parameters = new HashMap<String, String>();
        // Parsing does not validate. A URL without a query gives an empty map, and an opaque URI
        // makes getQueryParameterNames throw UnsupportedOperationException.
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            parameters.put(name, uri.getQueryParameter(name));
        }
        return parameters;
    }
}
