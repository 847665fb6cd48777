package in.ubee.private_;

/**
 * An SDK API endpoint: the absolute URL of one request (see ApiEndpoints).
 */
public final class ConfigRequest {

    private final String url;

    /**
     * One immutable instance stands for one endpoint URL.
     */
    public ConfigRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
