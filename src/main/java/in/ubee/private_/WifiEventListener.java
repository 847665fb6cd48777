package in.ubee.private_;

/**
 * Told when wifi scan results are available or wifi was turned off.
 */
public interface WifiEventListener {

    /**
     * No data is passed, so the listener has to fetch the results itself.
     */
    void onWifiEvent();
}
