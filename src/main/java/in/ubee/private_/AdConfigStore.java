package in.ubee.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import in.ubee.api.Sdk;

/**
 * Facade pattern implementation for all configuration
 * model interactions.
 */
public class AdConfigStore  {

    private static final String LOG_TAG = LogTags.tagFor(AdConfigStore.class);

    private static volatile AdConfigStore instance;
    private BackoffTask updateTask;
    private UpdatableModel[] models;

    /**
     * General configuration access.
     *
     * @return generic config manager.
     */
    public static GeneralConfig getGeneralConfig(Context context) {
        // Indexes must match the order set up in the constructor.
        return (GeneralConfig) getInstance(context).models[0];
    }

    /**
     * Ad click configuration access.
     *
     * @return click config manager.
     */
    public static ClickConfig getClickConfig(Context context) {
        return (ClickConfig) getInstance(context).models[1];
    }

    /**
     * Network configuration access.
     *
     * @return network config manager.
     */
    public static NetworkConfig getNetworkConfig(Context context) {
        return (NetworkConfig) getInstance(context).models[2];
    }

    /**
     * Tracking configuration access.
     *
     * @return tracking config manager.
     */
    public static TrackingConfig getTrackingConfig(Context context) {
        return (TrackingConfig) getInstance(context).models[3];
    }

    /**
     * Experiment features configuration access.
     *
     * @return experiment config manager.
     */
    public static ExperimentConfig getExperimentConfig(Context context) {
        return (ExperimentConfig) getInstance(context).models[4];
    }

    private AdConfigStore(Context context) {
        // Index order: 0 general, 1 click, 2 network, 3 tracking, 4 experiment.
        models = new UpdatableModel[5];
        models[0] = new GeneralConfig(context);
        models[1] = new ClickConfig(context);
        models[2] = new NetworkConfig(context);
        models[3] = new TrackingConfig(context);
        models[4] = new ExperimentConfig(context);
    }

    protected static AdConfigStore getInstance(Context context) {
        // Double-checked locking; instance is volatile, so another thread sees it fully built.
        if (instance == null) {
            synchronized (AdConfigStore.class) {
                if (instance == null) {
                    // The first caller's context is the one every model keeps.
                    instance = new AdConfigStore(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loads all the configuration models updating them with the most recent values.
     *
     * @param context work context.
     * @return true if an update was started.
     */
    public static synchronized boolean refreshConfigs(final Context context, @Nullable final AdCallback<List<UpdatableModel>> callback) {
        boolean updateStarted = false;
        final AdConfigStore store = getInstance(context);
        // At most one update task runs, and none starts while all models are fresh; the method is
        // synchronized so two callers cannot both pass this check.
        if (!store.areAllUpToDate() && !store.isUpdating()) {
            store.updateTask = new BackoffTask() {
                @Override
                protected void doWork() {
                    List<UpdatableModel> result = new ArrayList<>(store.models.length);
                    for (UpdatableModel model : store.models) {
                        try {
                            model.fetchIfDue(context);
                            result.add(model);
                        } catch (AdRequestException loadError) {
                            // A model that failed to load is reported as null
                            result.add(null);
                        }
                    }
                    if (callback != null) {
                        // Success is reported even when some entries are null.
                        callback.onSuccess(result);
                    }
                }

                @Override
                protected void onError(Throwable exception) {
                    ErrorReporter.reportError(LOG_TAG, exception, Sdk.Module.CONFIGURABLE_MODELS, true);
                    if (callback != null) {
                        callback.onFailure(new AdConfigException(exception));
                    }
                }
            };
            // Scheduling uses BackoffTask; doWork and onError run under its control.
            store.updateTask.scheduleTask(LOG_TAG);
            updateStarted = true;
        }
        return updateStarted;
    }

    private boolean isUpdating() {
        // A finished task no longer blocks new refreshes.
        return (updateTask != null) && !updateTask.isCompleted();
    }

    private boolean areAllUpToDate() {
        boolean allUpToDate = true;
        for (UpdatableModel model : models) {
            // One overdue model is enough to trigger a full refresh pass.
            if (model.isUpdateDue()) {
                allUpToDate = false;
                break;
            }
        }
        return allUpToDate;
    }
}
