package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.models.util.Serialization;

import java.util.concurrent.TimeUnit;

/**
 * How long a location stays fresh per priority, and the back-off after missed scans. Defaults are
 * set in prepareUpdate (see GeneralConfig).
 */
public class ClickConfig extends UpdatableModel {

    /**
     * Missed scans allowed before the back-off with longInterval.
     */
    @Serialization.Field(name = "max_missed_count")
    private int maxMissedCount;

    @Serialization.Field(name = "long_interval")
    private long longInterval;

    @Serialization.Field(name = "fine_interval")
    private long fineInterval;

    @Serialization.Field(name = "coarse_interval")
    private long coarseInterval;

    public ClickConfig(Context context) {
        super(context, 1);
    }

    @Override
    protected void prepareUpdate() {
        // Defaults in ms are 3 missed scans, 30 min long, 2 min fine and 10 min coarse; values
        // from the config replace them.
        maxMissedCount = 3;
        longInterval = TimeUnit.MINUTES.toMillis(30);
        fineInterval = TimeUnit.MINUTES.toMillis(2);
        coarseInterval = TimeUnit.MINUTES.toMillis(10);
    }

    @Override
    public ConfigRequest getRequest() {
        return ApiEndpoints.configEndpoint("click");
    }

    public int getMaxMissedCount() {
        return maxMissedCount;
    }

    public long getLongInterval() {
        return longInterval;
    }

    public long getFineInterval() {
        return fineInterval;
    }

    public long getCoarseInterval() {
        return coarseInterval;
    }
}
