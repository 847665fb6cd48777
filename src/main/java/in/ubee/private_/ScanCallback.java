package in.ubee.private_;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ReportMessage;

public interface ScanCallback extends Thread.UncaughtExceptionHandler {
    /**
     * Called on the worker thread with each finished report.
     */
    void onScanReport(LocationFix fix, ReportMessage report);

    // whether a periodic scan should run now
    boolean isReady();

    void onCancel();
}
