package in.ubee.private_;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ReportMessage;

/**
 * Result callback for {@link in.ubee.private_.LocationFetcher}
 */
public interface LocationCallback extends Thread.UncaughtExceptionHandler {

    /**
     * Called upon completed request;
     * @param location   location response
     * @param request    request object
     * @param requestor  providers info
     */
    void onLocated(AdLoadListener location, LocationFix request, ReportMessage requestor);

    /**
     * Called when the controller resets while this callback is set. No further results follow
     * after it.
     */
    void onCancel();
}
