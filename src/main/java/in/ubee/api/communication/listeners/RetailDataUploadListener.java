package in.ubee.api.communication.listeners;

import in.ubee.api.exception.UbeeAPIException;

/**
 * Outcome of a retail data upload.
 */
public interface RetailDataUploadListener {

    /**
     * Signals only that the upload completed; no result data is passed.
     */
    void onRequestFinished();

    void onRequestFailed(UbeeAPIException exception);
}
