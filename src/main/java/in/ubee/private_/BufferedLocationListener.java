package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationSource;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffers location requests until a location newer than the first pending request arrives,
 * then answers all of them at once.
 */
public class BufferedLocationListener implements LocationSource {

    /**
     * Wall-clock time of the first request in the current batch. Only fixes stamped after it
     * answer the batch, and it is zero while inactive.
     */
    private static final String LOG_TAG = LogTags.tagFor(BufferedLocationListener.class);

    protected final Context context;
    private List<PendingCall> pending;
    private boolean active;
    private long startTime;

    /**
     * Construct buffering listener.
     * Listener is constructed inactive. {@link #addRequest(ResultCallback, int, Bundle)} will switch it to active mode.
     *
     * @param context application context
     */
    public BufferedLocationListener(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.startTime = 0L;
        this.active = false;
    }

    /**
     * Append request to current queue. This method will register a listener to {@link LocationReceiver}
     *
     * @param callback  callback to be executed
     * @param requestCode request code
     * @param extras    extras passed to report
     */
    public synchronized void addRequest(@NonNull final ResultCallback callback, final int requestCode, @Nullable final Bundle extras) {
        if (pending == null) {
            pending = new ArrayList<>();
        }
        PendingCall item = new PendingCall();
        item.callback = callback;
        item.requestCode = requestCode;
        item.extras = extras;
        pending.add(item);
        // Only the first request of a batch registers with the receiver and asks for an update.
        // Later requests just join the list.
        if (!active) {
            active = true;
            startTime = System.currentTimeMillis();
            // Registering as ACTIVE makes this source's COARSE priority count when the receiver
            // picks the requested accuracy.
            LocationReceiver.getInstance(context).addListener(this, LocationReceiver.RequestMode.ACTIVE);
            LocationIntents.requestLocationUpdate(context, true);
        }
    }

    /**
     * Terminate asap, drop pending calls and inactivate listener
     */
    public synchronized void cancel() {
        // Callbacks in the dropped list are never invoked. Removal is posted, but a delivery that
        // arrives first finds active false and is ignored.
        active = false;
        pending = null;
        LocationReceiver.getInstance(context).removeListener(this);
    }

    @Override
    public synchronized void onLocationData(AdLoadListener location, ReportMessage status) {
        // The receiver may replay its cached location on registration. The timestamp check stops
        // that older fix from answering the batch.
        if (active && hasNewerFix(status)) {
            List<PendingCall> calls = pending;
            // Clear location and kill receiver before answering, so a callback may add a new request
            pending = null;
            LocationReceiver.getInstance(context).removeListener(this);
            startTime = 0L;
            active = false;
            // Monitors are reentrant, so a callback on this thread may call addRequest and start a
            // fresh batch.
            for (PendingCall call : calls) {
                call.callback.onResult(call.requestCode, location, status, call.extras);
            }
        }
    }

    private boolean hasNewerFix(ReportMessage status) {
        ProviderSet location = status.getProvider(ProviderSet.Provider.UBEE_LOCATION);
        // Example: with startTime 1000, a fix stamped 1000 is not newer and one stamped 1001 is. A
        // status without a UBEE_LOCATION provider never answers.
        return location != null && location.getTimestamp() > startTime;
    }

    @Override
    public LocationPriority getPriority() {
        return LocationPriority.COARSE;
    }

    @Override
    public Bundle getExtras() {
        return null;
    }

    private static class PendingCall {
        ResultCallback callback;
        int requestCode;
        Bundle extras;
    }

    /**
     * Callback for buffered location requests
     */
    public interface ResultCallback {
        void onResult(int requestCode, AdLoadListener location, ReportMessage status, Bundle extras);
    }
}
