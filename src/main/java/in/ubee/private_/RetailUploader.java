package in.ubee.private_;

import android.content.Context;
import android.location.Address;

import in.ubee.api.UbeeClient;
import in.ubee.api.ModelProvider;
import in.ubee.api.communication.listeners.RetailDataUploadListener;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.models.AddressData;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ReportMessage;
import in.ubee.api.models.RetailFeedback;

/**
 * @hide
 * Class for uploading retail info, like the address, to the server.
 */
public final class RetailUploader {

    // region Uploading
    /**
     * Upload retail data on the server.
     *
     * @param context The current context.
     * @param retailId Unique retail identifier.
     * @param address Retail address.
     * @param listener Listener for retail upload callbacks.
     */
    public static void upload(Context context,
                              String retailId,
                              Address address,
                              final RetailDataUploadListener listener) {
        // Runs a one-shot scan: the first report stops scanning and sends the retail data with
        // that fix.
        final ScanManager scanManager = new ScanManager(context);
        scanManager.start(new ScanCallback() {
            @Override
            public void onScanReport(LocationFix fix, ReportMessage message) {
                // Stopping first keeps later reports from sending the same retail data again.
                scanManager.stop();

                // Combines the fix, the given address, the retail id and the ads credentials' app id into
                // one feedback message.
                final RetailFeedback retailData = new RetailFeedback(
                    fix, new AddressData(address), retailId, ModelProvider.getAdsCredentials(context).getAppId()
                );

                final UbeeClient client = UbeeClient.getInstance(context);
                client.reportRetail(retailData, new AdCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // The listener is optional; with null, both results are dropped.
                        if (listener != null) {
                            listener.onRequestFinished();
                        }
                    }

                    @Override
                    public void onFailure(AdRequestException e) {
                        if (listener != null) {
                            listener.onRequestFailed(ExceptionMapping.parseException(e));
                        }
                    }
                });
            }

            @Override
            public void onCancel() { /* Do nothing. */ }

            // Errors raised during the scan are passed to the listener as request failures.
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (listener != null) {
                    listener.onRequestFailed(ExceptionMapping.parseException(e));
                }
            }

            @Override
            public boolean isReady() {
                return true;
            }
        });
    }
    // endregion
}
