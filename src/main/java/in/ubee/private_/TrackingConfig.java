package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.models.util.Serialization;

import java.util.concurrent.TimeUnit;

/**
 * Crowd-sourcing sessions: their length and the minimum time between two. Defaults set in
 * prepareUpdate.
 */
public class TrackingConfig extends UpdatableModel {

    @Serialization.Field(name = "delay")
    private long delay;

    @Serialization.Field(name = "min_interval")
    private long minInterval;

    public TrackingConfig(Context context) {
        super(context, 1);
    }

    @Override
    protected void prepareUpdate() {
        // Values are in ms: 5 minutes is 300000 and 1 hour is 3600000.
        delay = TimeUnit.MINUTES.toMillis(5);
        minInterval = TimeUnit.HOURS.toMillis(1);
    }

    @Override
    public ConfigRequest getRequest() {
        // The "tracking" key selects this configuration.
        return ApiEndpoints.configEndpoint("tracking");
    }

    public long getDelay() {
        return delay;
    }

    public long getMinInterval() {
        return minInterval;
    }
}
