package in.ubee.private_;

import android.content.Context;

import in.ubee.api.communication.ApiEndpoints;

/**
 * Experimental feature switches. No feature reads one yet, so only the refresh bookkeeping of
 * UpdatableModel is kept.
 */
public class ExperimentConfig extends UpdatableModel {

    public ExperimentConfig(Context context) {
        // With no serialized fields of its own, a fetched config only updates the refresh state.
        super(context, 1);
    }

    @Override
    protected void prepareUpdate() {
        // no fields of its own to reset
    }

    @Override
    public ConfigRequest getRequest() {
        return ApiEndpoints.configEndpoint("experiment");
    }
}
