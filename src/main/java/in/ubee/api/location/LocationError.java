package in.ubee.api.location;

/**
 * An error occurred in the location service
 */
public enum LocationError
{
    /**
     * Wifi is unavailable.
     */
    WIFI_UNAVAILABLE("Wifi Unavailable"),

    /**
     * Network is unavailable.
     */
    NETWORK_UNAVAILABLE("Network Unavailable"),

    /**
     * The request was not authorized.
     */
    UNAUTHORIZED("Unauthorized"),

    /**
     * Location is temporarily unavailable.
     */
    TEMPORARY_UNAVAILABLE("Temporary_Unavailable"),

    /**
     * Location is currently unavailable
     */
    UNAVAILABLE("Unavailable");

    /**
     * Human-readable label of the error; TEMPORARY_UNAVAILABLE keeps its underscore in the label.
     */
    private String mValue;

    LocationError(String value)
    {
        this.mValue = value;
    }

    public String getValue()
    {
        return mValue;
    }
}
