package in.ubee.private_;

/**
 * One access point of a wifi scan, with the application it announces.
 */
public class WifiScanResult {

    /**
     * All fields are final and set only in the constructor, so an instance never changes.
     */
    private final String macAddress;
    /**
     * The value is stored as given, with no range check.
     */
    private final int rssi;
    private final String appName;
    private final String packageName;
    /**
     * This is kept as the raw int passed in.
     */
    private final int versionCode;

    /**
     * @param macAddress colon-separated BSSID
     * @param rssi       signal strength in dBm
     */
    public WifiScanResult(String macAddress, int rssi, String appName, String packageName, int versionCode) {
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
