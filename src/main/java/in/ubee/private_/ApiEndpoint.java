package in.ubee.private_;

/**
 * An SDK API endpoint: the absolute URL of one request (see ApiEndpoints).
 */
public final class ApiEndpoint {

    private final String url;

    public ApiEndpoint(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
