package in.ubee.private_;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import in.ubee.api.UbeeClient;
import in.ubee.models.util.PersistableModel;
import in.ubee.models.util.Serialization;

/**
 * Persisted config model that refetches itself from the backend once its refresh interval has
 * passed.
 */
public abstract class UpdatableModel extends PersistableModel {

    public static final String LOG_TAG = LogTags.tagFor(UpdatableModel.class);

    protected static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    @Serialization.Field(name = "last_updating_timestamp")
    private long lastUpdatedTimestamp;

    @Serialization.Field(name = "self_update_time")
    protected long selfUpdateInterval;

    protected UpdatableModel(Context context, int updatingVersion) {
        super(updatingVersion, true);
        // Defaults are set before restore so saved values can override them.
        selfUpdateInterval = ONE_DAY_MILLIS;
        prepareUpdate();
        restore(context);
    }

    @Override
    protected boolean clear(Context context) {
        boolean cleared = super.clear(context);
        if (cleared) {
            // Zero forces an update on the next due check.
            lastUpdatedTimestamp = 0;
            prepareUpdate();
        }
        return cleared;
    }

    protected abstract void prepareUpdate();

    protected boolean isUpdateDue() {
        // Example: updated at 1000 with a one-day interval gives due after 86401000.
        return System.currentTimeMillis() > lastUpdatedTimestamp + selfUpdateInterval;
    }

    /**
     * Synchronized so concurrent callers do not fetch and parse the same model twice.
     */
    protected synchronized boolean fetchIfDue(Context context) throws AdRequestException {
        boolean fetched = false;
        if (isUpdateDue()) {
            // When the update is due the configuration is fetched from the backend
            JSONObject modelData = UbeeClient.getInstance(context).getConfiguration(this);
            // Preparing the update by resetting the model
            // and also restoring it using the parsed content
            prepareUpdate();
            parseFromJSON(modelData);
            // Recording the update time and persisting the model
            lastUpdatedTimestamp = System.currentTimeMillis();
            save(context);
            fetched = true;
        }
        return fetched;
    }

    /**
     * @return Valid endpoint object used during configs fetching.
     */
    public abstract ConfigRequest getRequest();
}
