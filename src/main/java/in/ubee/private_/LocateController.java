package in.ubee.private_;

import android.content.Context;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;

/**
 * Controls and handles location requests by forwarding them to {@link LocationFetcher}
 * Serializes on asynchronous calls and gives only last requested location;
 */
public class LocateController implements LocationCallback, Thread.UncaughtExceptionHandler {

    private static final String LOG_TAG = LogTags.tagFor(LocateController.class);

    private final Context context;
    private final BackgroundHandler worker;
    /**
     * Volatile because isReady is called from caller threads while the worker writes it.
     */
    private volatile boolean ready;
    /**
     * The fields below are written and read only inside jobs running on the worker.
     */
    private LocationCallback listener;
    private ReportMessage errorMessage;
    private AdLoadListener lastLocation;
    private LocationFix lastRequest;

    /**
     * Creates the controller. This constructor does not start background worker
     * as it might be not needed at current moment
     * @param context application context
     */
    public LocateController(Context context) {
        this.context = context;
        this.worker = new BackgroundHandler("LocateManager", this);
    }

    /**
     * Set a callback. From now-on, controller will wait for incoming requests.
     * Note that this method will wait until setup is completed.
     *
     * @param listener callback to be called upon completed requests
     */
    public void setListener(final LocationCallback listener) {
        // The worker starts here, not in the constructor. postAndWait blocks until the listener is
        // set, so requests posted afterwards see it.
        worker.start();
        worker.postAndWait(new Runnable() {
            @Override
            public void run() {
                ready = true;
                LocateController.this.listener = listener;
            }
        });
    }

    /**
     * Asynchronously resets internal state, terminates worker and drops last listener.
     */
    public void resetAsync() {
        // Posted at the front so the reset runs before locate jobs already queued.
        worker.postAtFront(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        });
    }

    /**
     * Reset internal state, terminate worker and drop last listener.
     */
    private void reset() {
        worker.stop();
        ready = false;
        if (listener != null) {
            listener.onCancel();
        }
        listener = null;
    }

    /**
     * Post a location asynchronous job.
     * This method sends a request passing parameters, given and equals to last internal cached,
     * if priority does not require to call fetchers.
     *
     * @param request request parameters, such as provider, priority and geocoding option.
     * @param requestor message with providers requested
     * @param priority location priority
     * @param force always call request ignoring priority queue or equality with last parameters
     */
    public void locate(final LocationFix request, final ReportMessage requestor, final LocationPriority priority, final boolean force) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Whether we should reduce provider requests
                if (!(LocatePolicy.isStale(context, priority, getFixAge()) && !isSameRequest(request)) &&
                    !force &&
                    !LocatePolicy.hasChanged(request, requestor, lastRequest, errorMessage)) {
                    // A job proceeds when forced, when LocatePolicy.hasChanged reports a change
                    // against the last request and result, or when the fix is stale for this
                    // priority and the request differs from the last one.
                    return;
                }

                if (request.isRemote()) {
                    LocationFetcher fetcher = new LocationFetcher(context, request, requestor, LocateController.this);
                    // run() is synchronous, so the worker handles one fetch at a time and later
                    // jobs wait behind it.
                    fetcher.run();
                } else {
                    // Non-remote requests get an empty location and a UBEE_LOCATION provider
                    // stamped now, with no network call.
                    AdLoadListener location = new AdLoadListener();
                    ProviderSet provider = new ProviderSet(ProviderSet.Provider.UBEE_LOCATION);
                    provider.setTimestamp(System.currentTimeMillis());
                    requestor.addProvider(provider);
                    onLocated(location, request, requestor);
                }
            }
        });
    }

    @Override
    public void onLocated(AdLoadListener location, LocationFix request, ReportMessage requestor) {
        // After a reset the listener is null, so results are dropped and do not update the cache
        // used for later comparisons.
        if (listener != null) {
            this.lastLocation = location;
            this.errorMessage = requestor;
            this.lastRequest = request;
            listener.onLocated(location, request, requestor);
        }
    }

    @Override
    public void onCancel() {}

    /* ~~ Error handling ~~ */

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The listener is told first. reset then stops the worker and calls onCancel.
        if (listener != null) {
            listener.uncaughtException(thread, ex);
        }
        reset();
    }

    /* ~~ Getters ~~ */

    private boolean isSameRequest(LocationFix request) {
        return request != null && request.equals(lastRequest);
    }

    private long getFixAge() {
        return lastLocation != null ? Math.max(lastLocation.getElapsedRealtime(), lastLocation.getTime()) : 0L;
    }

    /**
     * @return true if manager has an active listener and can handle asynchronous request
     */
    public boolean isReady() {
        return ready;
    }
}
