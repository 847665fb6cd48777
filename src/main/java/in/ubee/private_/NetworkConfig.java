package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.models.util.Serialization;

import java.util.concurrent.TimeUnit;

/**
 * How long the location service keeps running without a listener. Default set in prepareUpdate.
 */
public class NetworkConfig extends UpdatableModel {

    /**
     * In milliseconds, as getTimeout returns it.
     */
    @Serialization.Field(name = "timeout")
    private long timeout;

    public NetworkConfig(Context context) {
        super(context, 1);
    }

    @Override
    protected void prepareUpdate() {
        // 30 s, stored as 30000 ms.
        timeout = TimeUnit.SECONDS.toMillis(30);
    }

    @Override
    public ConfigRequest getRequest() {
        return ApiEndpoints.configEndpoint("network");
    }

    public long getTimeout() {
        return timeout;
    }
}
