package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;
import android.util.Pair;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;
import in.ubee.api.profile.DeepLinkResolver;

import java.util.List;

/**
 * Fills report messages and location fixes with the collected data.
 * */
public final class ReportBuilder {

    private static final String TAG = LogTags.tagFor(ReportBuilder.class);

    private ReportBuilder() {}

    /**
     * The wifi provider is always added with the radio state; scans are attached only when the
     * list is non-empty and timestamped.
     */
    public static void addWifiData(ReportMessage message, LocationFix locationFix, Pair<List<ScanResult>, Long> scan, boolean isWifiEnabled) {
        ProviderSet wifi = new ProviderSet(ProviderSet.Provider.WIFI);
        wifi.setEnabled(isWifiEnabled);

        if (scan != null) {
            List<ScanResult> scans = scan.first;
            Long timestamp = scan.second;

            if (scans != null && !scans.isEmpty() && timestamp != null) {
                // attach the wifi scan data to the report
                locationFix.setWifiScans(scans, timestamp);
            }
        }

        message.addProvider(wifi);
    }

    public static void addGpsData(ReportMessage message, LocationFix locationFix, Location lastLocation) {
        ProviderSet gps = new ProviderSet(ProviderSet.Provider.GPS);

        // Any cached fix counts, so GPS is marked enabled even when the fix came from the network
        // provider.
        if (lastLocation != null) {
            // attach the last location to the report
            locationFix.setLocation(lastLocation);

            // we have some location
            gps.setEnabled(true);
        } else {
            // there was no gps, network location fix or cached location
            gps.setEnabled(false);
        }

        message.addProvider(gps);
    }

    /**
     * The profile is read anew for each report.
     */
    public static void addProfile(Context context, LocationFix locationFix) {
        locationFix.setProfile(DeepLinkResolver.getProfile(context));
    }

    /**
     * Does nothing; it adds no data to the fix.
     */
    public static void addEmpty(LocationFix locationFix) {
        // nothing to add
    }
}
