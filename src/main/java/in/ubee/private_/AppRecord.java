package in.ubee.private_;

/**
 * Represents an installed application.
 */
public class AppRecord {

    private long macAddress;
    private String appName;
    private String packageName;
    private int versionCode;
    private long lastSeen;

    public AppRecord(long macAddress, String appName, String packageName, int versionCode, long lastSeen) {
        set(macAddress, appName, packageName, versionCode, lastSeen);
    }

    public AppRecord(WifiScanResult data, long lastSeen) {
        setFromScan(data, lastSeen);
    }

    public static AppRecord fromProto(AppProto.App data) {
        // The MAC is kept as a 48-bit number and turned back into a string for the proto.
        long mac = BssidEntry.MacAddress.parse(data.getMacAddress());
        return new AppRecord(mac, data.getAppName(), data.getPackageName(), data.getVersionCode(), data.getLastSeen());
    }

    public AppProto.App toProto() {
        return AppProto.App.newBuilder()
                .setMacAddress(getMacString())
                .setAppName(appName)
                .setPackageName(packageName)
                .setVersionCode(versionCode)
                .setLastSeen(lastSeen)
                .build();
    }

    public void set(long macAddress, String appName, String packageName, int versionCode, long lastSeen) {
        this.macAddress = macAddress;
        this.appName = appName;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.lastSeen = lastSeen;
    }

    public void setFromScan(WifiScanResult data, long lastSeen) {
        set(BssidEntry.MacAddress.parse(data.getMacAddress()),
                data.getAppName(),
                data.getPackageName(),
                data.getVersionCode(),
                lastSeen);
    }

    public String getMacString() {
        return BssidEntry.MacAddress.format(macAddress);
    }

    public long getMacValue() {
        return macAddress;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Shows the MAC in upper-case colon format whatever case it was read in.
     */
    @Override
    public String toString() {
        return getMacString() + ": " + getAppName();
    }
}
