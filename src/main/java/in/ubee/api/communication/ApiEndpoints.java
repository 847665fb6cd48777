package in.ubee.api.communication;

import android.net.Uri;

import in.ubee.api.models.MapsCredentials;
import in.ubee.private_.ConfigRequest;

/**
 * URLs of the SDK API. All are paths under one base URL, which is a setting: {@link #setBaseUrl}
 * or the system property "ubee.api.baseUrl" (e.g. http://127.0.0.1:8080). There is no default
 * host; without a base the URLs are bare paths and requests fail.
 * <pre>
 * GET  /retails                      GET  /retails/{id}             GET /retails/{id}/details
 * GET  /retails/{id}/stores          GET  /retails/{id}/image       GET /retails/{id}/maps
 * GET  /retails/{id}/maps/{mapId}    GET  /images/{id}              GET /categories
 * POST /reports/retail               POST /ads                      POST /ads/tracking
 * POST /geofences                    POST /profile                  POST /location
 * GET  /config/{name}   (the remote config models)
 * </pre>
 * Nearest retails use the URL the offer ad carries, with lat, lng and radius appended.
 */
public final class ApiEndpoints {

    private static final String BASE_URL_PROPERTY = "ubee.api.baseUrl";

    /**
     * Volatile so a base set on one thread is seen by requests built on others. A value set here
     * wins over the system property, and setting null falls back to the property again.
     */
    private static volatile String baseUrl;

    private ApiEndpoints() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static String url(String path) {
        // The property is read on every call, so changing it takes effect for URLs built
        // afterwards.
        String base = baseUrl != null ? baseUrl : System.getProperty(BASE_URL_PROPERTY, "");
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }

    private static String segment(String value) {
        // Slashes in ids are encoded too, so an id like "a/b" becomes "a%2Fb" and stays one
        // segment. RetailMapException relies on this when it looks for "/maps" in a URL.
        return Uri.encode(value);
    }

    /**
     * The error handlers match replies by this prefix, so changing the path also changes which
     * replies RetailException and RetailMapException claim.
     */
    public static String retailsUrl() {
        return url("/retails");
    }

    public static String getRetailUrl(String retailId) {
        return retailsUrl() + "/" + segment(retailId);
    }

    public static ConfigRequest retailDetailsEndpoint(String retailId) {
        return new ConfigRequest(getRetailUrl(retailId) + "/details");
    }

    public static ConfigRequest storesEndpoint(String retailId) {
        return new ConfigRequest(getRetailUrl(retailId) + "/stores");
    }

    public static ConfigRequest retailImageEndpoint(String retailId) {
        return new ConfigRequest(getRetailUrl(retailId) + "/image");
    }

    public static ConfigRequest retailMapsEndpoint(String retailId) {
        return new ConfigRequest(getRetailUrl(retailId) + "/maps");
    }

    public static ConfigRequest retailMapDataEndpoint(String retailId, String mapId) {
        // Built on the maps URL so the map document shares the "/maps" part that
        // RetailMapException.isRetailMapUrl matches.
        return new ConfigRequest(retailMapsEndpoint(retailId).getUrl() + "/" + segment(mapId));
    }

    public static ConfigRequest imageEndpoint(String imageId) {
        return new ConfigRequest(url("/images/" + segment(imageId)));
    }

    public static ConfigRequest categoriesEndpoint() {
        return new ConfigRequest(url("/categories"));
    }

    public static ConfigRequest retailReportEndpoint() {
        return new ConfigRequest(url("/reports/retail"));
    }

    /**
     * AdvertisementException.ERROR_HANDLER matches replies by this prefix, and that covers
     * "/ads/tracking" as well.
     */
    public static ConfigRequest adEndpoint() {
        return new ConfigRequest(url("/ads"));
    }

    public static ConfigRequest adTrackingEndpoint() {
        return new ConfigRequest(url("/ads/tracking"));
    }

    public static ConfigRequest geofencesEndpoint() {
        return new ConfigRequest(url("/geofences"));
    }

    public static ConfigRequest profileEndpoint() {
        return new ConfigRequest(url("/profile"));
    }

    public static String getLocationUrl() {
        return url("/location");
    }

    /**
     * Endpoint of a remote config model, e.g. configEndpoint("general").
     */
    public static ConfigRequest configEndpoint(String name) {
        return new ConfigRequest(url("/config/" + segment(name)));
    }

    /**
     * @param url the nearest-retails URL of an offer ad (absolute, from the server)
     */
    public static ConfigRequest nearestRetailsEndpoint(String url, double latitude, double longitude, int radius) {
        // Existing query parameters of the server URL are kept and the new ones are appended
        // encoded. String.valueOf prints doubles below 0.001 in magnitude in exponent form, e.g.
        // 0.0001 becomes "1.0E-4".
        return new ConfigRequest(Uri.parse(url).buildUpon()
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lng", String.valueOf(longitude))
                .appendQueryParameter("radius", String.valueOf(radius))
                .build().toString());
    }

    public static final class Environment {

        private Environment() {
        }

        /**
         * The token type that grants the maps features (that of {@link MapsCredentials}).
         */
        public static String getMapsAuthorization() {
            return MapsCredentials.TYPE;
        }
    }
}
