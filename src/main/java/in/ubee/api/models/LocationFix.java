package in.ubee.api.models;

import android.net.wifi.ScanResult;

import in.ubee.api.profile.UserProfile;
import in.ubee.private_.LocationRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A scan report to be located by the server: the wifi scan, the last platform location, the
 * device profile and an optional address.
 */
public class LocationFix {

    private String appId;
    /**
     * setWifiScans replaces the whole content.
     */
    private final List<ScanResult> wifiScans = new ArrayList<ScanResult>();
    private long scanTimestamp;
    private android.location.Location location;
    private UserProfile profile;
    private AddressData address;

    /** @return true with both a wifi scan and a platform location */
    public boolean isComplete() {
        return isValid() && !wifiScans.isEmpty();
    }

    /** @return true with a platform location */
    public boolean isValid() {
        return location != null;
    }

    /** @return true when there is anything for the server to locate */
    public boolean isRemote() {
        // Either a scan or a platform location alone is enough.
        return isValid() || !wifiScans.isEmpty();
    }

    /** @return true for a position without a wifi scan: the address then has to come from the device */
    public boolean isGeocodeRequired() {
        return isValid() && wifiScans.isEmpty();
    }

    public double getLatitude() {
        // Without a location this is 0, the same as a real position at 0, so check isValid first.
        return location != null ? location.getLatitude() : 0d;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0d;
    }

    /** @return the platform location's time in ms, 0 without one */
    public long getTime() {
        return location != null ? location.getTime() : 0L;
    }

    /** @return the platform location's provider, null without one */
    public String getSource() {
        return location != null ? location.getProvider() : null;
    }

    public AddressData getAddress() {
        return address;
    }

    public void setAddress(AddressData address) {
        this.address = address;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setWifiScans(List<ScanResult> scans, long timestamp) {
        // Clearing first replaces the old scan instead of appending to it. scans must not be null.
        wifiScans.clear();
        wifiScans.addAll(scans);
        scanTimestamp = timestamp;
    }

    public void setLocation(android.location.Location location) {
        this.location = location;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public LocationRequest.Builder toRequestBuilder() {
        LocationRequest.Builder builder = new LocationRequest.Builder().setAppId(appId);
        for (ScanResult scan : wifiScans) {
            // Every access point gets the one scan timestamp.
            builder.addWifi(scan.BSSID, scan.level, scanTimestamp);
        }
        if (location != null) {
            builder.setLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                    location.getAltitude(), location.getSpeed(), location.getTime(), location.getProvider());
        }
        if (profile != null) {
            JSONObject json = new JSONObject();
            // A profile that fails to write leaves the request without a profile instead of
            // failing it.
            try {
                profile.parseToJSON(json);
                builder.setProfile(json);
            } catch (Exception ignored) {
                // a profile that cannot be written is left out
            }
        }
        if (address != null) {
            builder.setAddress(address.getCountry(), address.getStreet(), address.getCity(), address.getPostalCode());
        }
        return builder;
    }

    /**
     * Two fixes are equal with the same scan (time and access points) and the same platform fix.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationFix)) {
            return false;
        }
        LocationFix other = (LocationFix) o;
        // Signal levels, address, profile and app id are ignored, and access points must match in
        // order. Two fixes without a location match on time and position, since those are all 0.
        return scanTimestamp == other.scanTimestamp && bssids().equals(other.bssids())
                && getTime() == other.getTime() && getLatitude() == other.getLatitude()
                && getLongitude() == other.getLongitude();
    }

    @Override
    public int hashCode() {
        // The cast comes before *31, so the xor of both times is cut to its low 32 bits. Equal
        // times give 0, leaving only the BSSID hash.
        return (int) (scanTimestamp ^ getTime()) * 31 + bssids().hashCode();
    }

    private List<String> bssids() {
        List<String> result = new ArrayList<String>(wifiScans.size());
        for (ScanResult scan : wifiScans) {
            result.add(scan.BSSID);
        }
        return result;
    }
}
