package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import in.ubee.api.Sdk;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationSource;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ReportMessage;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives location broadcasts and forwards them to all registered {@link LocationSource}s.
 *
 * The most accurate priority among sources in {@link RequestMode#ACTIVE} mode is requested
 * through {@link LocationIntents}; sources in {@link RequestMode#PASSIVE} mode do not influence it.
 */
public final class LocationReceiver extends BroadcastReceiver {

    /**
     * One receiver per process. The first context passed is kept.
     */
    private static  LocationReceiver instance;
    private static final String LOG_TAG = LogTags.tagFor(LocationReceiver.class);

    /**
     * Additions and removals run as handler jobs, and broadcasts are delivered on the same
     * handler. So dispatch never sees the map change mid-loop, even when a source re-registers
     * from its callback.
     */
    private final HashMap<LocationSource, RequestMode> listeners = new HashMap<>();
    private final Handler handler;
    private AdLoadListener lastLocation;
    private ReportMessage lastError;

    /**
     * Priority last sent to the service; null means updates are unregistered. It is compared with
     * computeAccuracy so intents go out only on change.
     */
    private LocationPriority activeAccuracy;
    private final Context context;
    private AtomicBoolean registered;

    /**
     * Registers the receiver if {@link ConnectionChecker#isConnected(Context)} allows it.
     *
     * @param context application context
     */
    public static void registerIfAllowed(Context context) {
        // Registers only after the connectivity check passes. register() itself ignores repeat
        // calls.
        if (ConnectionChecker.isConnected(context)) {
            LocationReceiver.getInstance(context).register();
        }
    }

    /**
     * @param context application context
     * @return internal {@link LocationReceiver} implementation
     */
    public static synchronized LocationReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new LocationReceiver(context);
        }
        return instance;
    }

    /**
     * Create a new location receiver instance.
     * @param context context
     */
    private LocationReceiver(Context context) {
        this.handler = new Handler(context.getMainLooper());
        this.activeAccuracy = null;
        this.context = context;
        this.registered = new AtomicBoolean(false);
    }

    /**
     * Forwards a received location to the dispatcher and to registered sources.
     *
     * @param context application context
     * @param intent received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String locationAction = LocationIntents.getLocationAction(context);

            if (locationAction.equals(action)) {
                // A missing extra yields null for that value. Both values are cached and forwarded
                // as they are.
                AdLoadListener location = intent.hasExtra("location_service.message_tag") ? (AdLoadListener) intent.getSerializableExtra("location_service.message_tag") : null;
                ReportMessage requestor = intent.hasExtra("location_service.error_message_tag") ? (ReportMessage) intent.getSerializableExtra("location_service.error_message_tag") : null;
                lastError = requestor;
                lastLocation = location;
                // The dispatcher sees each fix before the registered sources do.
                LocationDispatcher.getInstance(context).onFix(location, requestor);

                dispatch(location, requestor);
            }
        } catch (Throwable e) {
            ErrorReporter.reportError(LOG_TAG, e, Sdk.Module.LOCATION);
        }
    }

    /**
     * Adds a new location {@link LocationSource} and accurately accounts active and passive references to make
     * most-accurate service work.
     *
     * An existing source is kept and its mode is replaced.
     *
     * @param source  given source
     * @param mode    source mode
     */
    public void addListener(final LocationSource source, final RequestMode mode) {
        addListenerAndNotify(source, mode, true);
    }

    /**
     * Adds listener and makes a location report from already cached location.
     * The work is posted to the receiver's handler.
     *
     * @param source  given location source
     * @param mode    given request mode
     * @param notify  true if last location must be sent to a newly subscribed listener
     */
    public void addListenerAndNotify(final LocationSource source, final RequestMode mode, final boolean notify) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A source already present only has its mode replaced and is not sent the
                    // cached fix again.
                    if (!listeners.containsKey(source)) {
                        listeners.put(source, mode);
                        // The cached fix is delivered before syncRequest, so a new source gets
                        // data at once instead of waiting for the next broadcast.
                        if (notify && lastLocation != null && lastLocation.isValid()) {
                            source.onLocationData(lastLocation, lastError);
                        }
                        // IMPORTANT - ensure new priorities are delivered to service
                        syncRequest();
                    } else {
                        listeners.put(source, mode);
                    }
                    // Sync on accuracy change, otherwise pass the source's extras to the service
                    if (computeAccuracy() != activeAccuracy) {
                        syncRequest();
                    } else if (source.getExtras() != null) {
                        // A newly added source also lands here, because the sync above already
                        // matched the priorities. Its extras reach the service without a priority
                        // change.
                        LocationIntents.startWithExtras(context, source.getExtras());
                    }
                } catch (Throwable e) {
                    ErrorReporter.reportError(LOG_TAG, e, Sdk.Module.LOCATION);
                }
            }
        });
    }

    /**
     * Remove existing listener
     * @param source listener to remove
     */
    public void removeListener(final LocationSource source) {
        // Posted at the front so the removal runs before broadcasts and additions already queued.
        handler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    listeners.remove(source);
                    // If the removed source was the last ACTIVE one, this unregisters location
                    // updates.
                    syncRequest();
                } catch (Throwable e) {
                    ErrorReporter.reportError(LOG_TAG, e, Sdk.Module.LOCATION);
                }
            }
        });
    }

    public LocationSource getListenerFor(LocationPriority priority) {
        LocationSource target = null;
        // HashMap order is unspecified. With several sources of the same priority, which one's
        // extras are used is arbitrary.
        for (LocationSource source : listeners.keySet()) {
            if (source.getPriority() == priority) {
                target = source;
                break;
            }
        }
        return target;
    }

    /**
     * @param location location
     * @param status   status
     */
    private void dispatch(AdLoadListener location, ReportMessage status) {
        for (LocationSource source : listeners.keySet()) {
            source.onLocationData(location, status);
        }
    }

    /**
     * Build an intent filter for message broadcasts of complete location request with given parameters.
     *
     * @param context application context;
     * @return intent filter
     */
    private IntentFilter buildFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationIntents.getLocationAction(context));
        filter.addAction("in.ubee.service.stopping");
        return filter;
    }

    /**
     * Register within this context
     */
    private void register() {
        // compareAndSet lets only the first call register, even across threads.
        if (registered.compareAndSet(false, true)) {
            try {
                // Targeting Android 14, registering for the app's own actions without an export flag throws
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Passing the handler makes onReceive run on its thread, the same thread that
                    // runs listener jobs.
                    context.registerReceiver(this, buildFilter(context), null, handler, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(this, buildFilter(context), null, handler);
                }
            } catch (Throwable e) {
                // Ignore
            }
        }
    }

    /**
     * Ensure that we're sending to service the most accurate priority as long as we have active clients.
     *
     * If there are no more active sources, unregister location updates through {@link LocationIntents}
     */
    @SuppressWarnings("WeakerAccess")
    public synchronized void syncRequest() {
        LocationPriority priority = computeAccuracy();
        // Intents go out only when the combined priority changes. Adding a source that leaves the
        // combined value unchanged sends nothing.
        if (activeAccuracy != priority) {
            if (priority == null) {
                LocationIntents.unregisterLocation(context);
                activeAccuracy = null;
            } else {
                activeAccuracy = priority;
                LocationSource target = getListenerFor(priority);
                // Extras come from one source holding the chosen priority, or are null if none is
                // found.
                Bundle extras = target != null ? target.getExtras() : null;
                LocationIntents.registerLocation(context, priority, extras);
            }
        }
    }

    /**
     * Compute desired accuracy for upcoming {@link LocationIntents#registerLocation(Context, LocationPriority, Bundle)} request.
     *
     * @return Maximal priority among all registered listeners in {@link RequestMode#ACTIVE} mode,
     *         or null if all listeners are in {@link RequestMode#PASSIVE} mode.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public LocationPriority computeAccuracy() {
        LocationPriority priority = null;
        for (LocationSource source : listeners.keySet()) {
            // PASSIVE sources are skipped. combine folds each ACTIVE priority into the running
            // value, starting from null.
            priority = listeners.get(source) == RequestMode.ACTIVE ?
                LocationPriority.combine(source.getPriority(), priority) : priority;
        }
        return priority;
    }

    /**
     * PASSIVE sources receive every broadcast but do not affect the requested priority.
     */
    public enum RequestMode {
        PASSIVE,
        ACTIVE
    }
}
