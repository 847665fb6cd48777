package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.models.util.Serialization;

import java.util.concurrent.TimeUnit;

/**
 * Location and scan timing, and which location providers may be used. Fields get their values
 * in prepareUpdate (not in initializers, which would run after the restore in the super
 * constructor).
 */
public class GeneralConfig extends UpdatableModel {

    /**
     * These share names with ClickConfig's intervals but come from the general endpoint, so their
     * values are independent.
     */
    @Serialization.Field(name = "fine_interval")
    private long fineInterval;

    @Serialization.Field(name = "coarse_interval")
    private long coarseInterval;

    @Serialization.Field(name = "min_interval")
    private long minInterval;

    @Serialization.Field(name = "scan_interval")
    private long scanInterval;

    @Serialization.Field(name = "report_delay")
    private long reportDelay;

    @Serialization.Field(name = "gps_enabled")
    private boolean gpsEnabled;

    @Serialization.Field(name = "network_enabled")
    private boolean networkEnabled;

    public GeneralConfig(Context context) {
        super(context, 1);
    }

    @Override
    protected void prepareUpdate() {
        // The defaults are 60000 ms fine, 900000 coarse, 30000 min, 30000 scan and 10000 report
        // delay.
        fineInterval = TimeUnit.MINUTES.toMillis(1);
        coarseInterval = TimeUnit.MINUTES.toMillis(15);
        minInterval = TimeUnit.SECONDS.toMillis(30);
        scanInterval = TimeUnit.SECONDS.toMillis(30);
        reportDelay = TimeUnit.SECONDS.toMillis(10);
        // Both providers are allowed until the config turns one off.
        gpsEnabled = true;
        networkEnabled = true;
    }

    @Override
    public ConfigRequest getRequest() {
        return ApiEndpoints.configEndpoint("general");
    }

    public long getFineInterval() {
        return fineInterval;
    }

    public long getCoarseInterval() {
        return coarseInterval;
    }

    public long getMinInterval() {
        return minInterval;
    }

    public long getScanInterval() {
        return scanInterval;
    }

    public long getReportDelay() {
        return reportDelay;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }
}
