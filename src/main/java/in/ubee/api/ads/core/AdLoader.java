/*
 * Runs one ad request asynchronously and reports the outcome to subclass callbacks. execute
 * records the request with the event tracker, attaches the cached location and sends the request
 * through the client. It uses the tracking variant when a result limit is set, and starts a
 * timeout timer that cancels the request if it is still running. Response and error callbacks act
 * only when timeoutTimer.stop() returns true. Every failure path ends in notifyFailure, which
 * posts onFailure unless the operation has been cancelled. Subclasses implement onResponseReceived
 * and onFailure and can override onMappedAd to receive a parsed trust config.
 */
package in.ubee.api.ads.core;

import android.content.Context;
import android.os.SystemClock;

import in.ubee.api.UbeeClient;
import in.ubee.api.Sdk;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdConfigException;
import in.ubee.private_.AdEventTracker;
import in.ubee.private_.AdMapper;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.AsyncOperation;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocateFailure;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;
import in.ubee.private_.TimeoutTimer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous Ad mediator
 */
public abstract class AdLoader extends AsyncOperation {

    protected static final String LOG_TAG = LogTags.prefixTag(AdLoader.class.getSimpleName());

    private TimeoutTimer timeoutTimer;

    /**
     * Elapsed-realtime start of the request, used for the response time and for failure durations.
     */
    private long startTime;

    private Context appContext;

    /**
     * Tracker id for this request; events are recorded under it from the moment execute assigns
     * it.
     */
    private long requestId;

    private AdEventTracker eventTracker;

    private AdRequestParams adRequestParams;

    public AdLoader(Context context, AdRequestParams adRequestParams) {
        // Only the application context is kept, so the loader does not hold on to the caller's
        // Activity.
        this.appContext = context.getApplicationContext();
        this.adRequestParams = adRequestParams;
    }

    @Override
    public void execute() {
        try {
            startTime = SystemClock.elapsedRealtime();
            eventTracker = AdEventTracker.getInstance(appContext);
            requestId = eventTracker.newRequestId();

            AdType adType = getAdRequestParams().getAdType();

            // A missing ad type fails before anything is recorded for the request or sent over the
            // network.
            if (adType == null) {
                SdkLog.error("AdRequest has failed. Missing AdType");
                recordFailure(AdError.REQUEST_INVALID, "Missing AdType");

            } else {
                // record information at the beginning of this ad request
                eventTracker.recordAdType(requestId, adType.getValue());
                eventTracker.recordRequestAgent(requestId, adRequestParams.getRequestAgent());
                eventTracker.recordRequest(requestId);
                // Sets the cached location as the extras provider, so its data is added when the
                // request body is built.
                adRequestParams.setExtras(LocationDispatcher.getCachedLocation(appContext));

                // only request if this operation was not cancelled
                if (!isCancelled()) {
                    // Start timeout timer
                    timeoutTimer = new TimeoutTimer();

                    AdCallback callback = new AdCallback<JSONObject>() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                // The response is handled only when stopping the timer returns
                                // true. Its config id is recorded when the response has an "id"
                                // field.
                                if (timeoutTimer.stop()) {
                                    eventTracker.recordResponseTime(requestId, SystemClock.elapsedRealtime() - startTime);

                                    if (response.has("id")) {
                                        String id = response.getString("id");
                                        eventTracker.recordConfigId(requestId, id);
                                    }

                                    // handleResponse runs before onResponseReceived, and a
                                    // throwable from either one becomes a failure through
                                    // handleFailure.
                                    handleResponse(response);
                                    onResponseReceived(response, requestId);
                                }
                            } catch (Throwable throwable) {
                                handleFailure(throwable);
                            }
                        }

                        @Override
                        public void onError(AdRequestException adRequestException) {
                            try {
                                // A config attached to the error is mapped before the stop()
                                // check, so onMappedAd can run even when onRequestError does not.
                                handleAdvertisementError(adRequestException);

                                if (timeoutTimer.stop()) {
                                    onRequestError(adRequestException);
                                }
                            } catch (Throwable throwable) {
                                handleFailure(throwable);
                            }
                        }
                    };

                    // A request with a result limit goes through the tracking endpoint; one
                    // without a limit uses the plain ad request.
                    final Request request = getAdRequestParams().hasLimit() ?
                            UbeeClient.getInstance(appContext).requestAdTracking(getAdRequestParams(), callback) :
                            UbeeClient.getInstance(appContext).requestAd(getAdRequestParams(), callback);

                    // Fires after the configured timeout and unit. It cancels the request and
                    // records TIMEOUT only when the request exists and has not terminated yet.
                    timeoutTimer.start(new Runnable() {
                        @Override
                        public void run() {
                            if (request != null && !request.isTerminated()) {
                                request.cancel();
                                recordFailure(AdError.TIMEOUT, "Timeout timer fired");
                            }
                        }
                    }, getAdRequestParams().getTimeout(), getAdRequestParams().getTimeUnit());
                }
            }


        } catch (Throwable throwable) {
            // Any throwable during setup, including one from the client call, is recorded and
            // reported as a failure.
            handleFailure(throwable);
        }
    }

    /**
     * Handle general response
     */
    protected void handleResponse(JSONObject response) throws InvalidMappingException, JSONException {
        // Parse errors are swallowed, so a response without a trust config still reaches
        // onResponseReceived.
        try {
            // check if ad was mapped
            TrustedAdConfig ad = AdMapper.parseConfig(response);
            if (ad != null) {
                onMappedAd(ad);
            }

        } catch (Throwable t) {
            // ignore any error at this point
        }
    }

    /**
     * Decides what happen with an AdException info
     */
    private void handleAdvertisementError(Throwable throwable) {
        try {
            if (throwable instanceof AdvertisementException) {
                AdvertisementException ae = (AdvertisementException) throwable;

                // Tries to find and map matched ad config if possible
                TrustedAdConfig ad = AdMapper.parseConfigFromException(ae);

                if (ad != null) {
                    onMappedAd(ad);
                }
            }
        } catch (Throwable t) {
            // Do nothing
        }
    }

    /**
     * eventTracker is null when execute failed before obtaining the tracker. In that case only the
     * notification is sent.
     */
    private void recordFailure(AdError adError, String message) {
        if (eventTracker != null) {
            eventTracker.recordFailure(requestId, adError, message, SystemClock.elapsedRealtime() - startTime);
        }
        notifyFailure(adError);
    }

    /**
     * The throwable is turned into an AdError through AdMapper and recorded with the time elapsed
     * since start.
     */
    private void onRequestError(Throwable throwable) {
        AdError adError = AdMapper.toAdError(throwable);

        if (eventTracker != null) {
            eventTracker.recordException(requestId, adError, throwable, SystemClock.elapsedRealtime() - startTime);
        }
        notifyFailure(adError);
    }

    /**
     * Records the throwable with no AdError, then lets handleError decide whether to report or
     * only log it before notifying.
     */
    private void handleFailure(Throwable throwable) {
        if (eventTracker != null) {
            eventTracker.recordException(requestId, null, throwable, SystemClock.elapsedRealtime() - startTime);
        }
        handleError(throwable);
    }

    protected void handleError(Throwable throwable) {
        AdError adError = AdMapper.toAdError(throwable);

        // Internal SDK errors and unexpected errors are reported. Request errors are only logged, and
        // only for the two listed subtypes.
        if (throwable instanceof AdConfigException) {
            // Report
            ErrorReporter.reportError(LOG_TAG, throwable, Sdk.Module.ADS, true);

        } else if (throwable instanceof AdRequestException) {

            if (throwable instanceof LocateFailure || throwable instanceof AdvertisementRequestException) {
                SdkLog.warn(AdRequestException.getFormattedMessage(throwable));
            }
        } else {
            // Report
            ErrorReporter.reportError(LOG_TAG, throwable, Sdk.Module.ADS, true);
        }

        notifyFailure(adError);
    }

    /**
     * Publish failure
     */
    protected void notifyFailure(final AdError adError) {
        // isCancelled is checked when the posted runnable runs, so a cancel that comes after
        // posting still stops onFailure.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onFailure(adError);
                }
            }
        });
    }

    // region CALLBACKS
    public void onMappedAd(TrustedAdConfig ad) {
        // Nothing by default; loaders that need the trust config override this.
    }

    protected abstract void onResponseReceived(JSONObject response, long requestId) throws Throwable;

    public abstract void onFailure(AdError error);
    // endregion

    @Override
    protected void onCancelled() {
        // Do nothing
    }

    // region GETTERS
    protected AdRequestParams getAdRequestParams() {
        return adRequestParams;
    }

    protected Context getAppContext() {
        return appContext;
    }
    // endregion
}
