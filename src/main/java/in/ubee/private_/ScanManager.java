package in.ubee.private_;

import android.content.Context;
import android.location.Location;
import android.net.wifi.ScanResult;

import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Collects wifi scans and location fixes and hands the resulting reports to a {@link ScanCallback}.
 * */
public class ScanManager implements LocationUpdateListener, WifiResultListener, Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.tagFor(ScanManager.class);
    private final Context context;
    private final LocationScanner locationScanner;
    private final WifiScanner wifiScanner;
    private final BackgroundHandler worker;

    private volatile boolean running;
    private boolean wifiReady;
    private boolean locationReady;
    private boolean timedOut;
    private ScanState state;
    private ScanCallback callback;

    public ScanManager(Context context) {
        this.context = context;
        state = ScanState.INACTIVE;
        worker = new BackgroundHandler("ScanThread", this);
        wifiScanner = new WifiScanner(context, worker);
        locationScanner = LocationScanner.getInstance().create(context, worker);
    }

    /**
     * Blocks the caller until the worker thread has set up listeners, so isRunning is true on
     * return unless setup threw.
     */
    public void start(final ScanCallback callback) {
        worker.start();

        // initialise in worker thread
        worker.postAndWait(new Runnable() {
            @Override
            public void run() {
                try {

                    running = true;
                    ScanManager.this.callback = callback;
                    wifiScanner.start(ScanManager.this);
                    locationScanner.startUpdates(context, ScanManager.this);

                    // schedule periodic reports
                    // the first one runs right after the start
                    worker.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ScanManager.this.callback.isReady()) {
                                scheduleReport(LocatePolicy.shouldLocate(context));
                            } // else: skip the scan, we aren't ready;
                            // The periodic task re-posts itself after every run, ready or not,
                            // reading the interval each time so setting changes apply on the next
                            // cycle.
                            worker.postDelayed(this, AdConfigStore.getGeneralConfig(context).getScanInterval(), TimeUnit.MILLISECONDS);
                        }
                    });

                } catch (final Throwable t) {
                    // Errors in setup are posted rather than handled inline, so cleanup runs after
                    // postAndWait has returned.
                    worker.post(new Runnable() {
                        @Override
                        public void run() {
                            uncaughtException(Thread.currentThread(), t);
                        }
                    });
                }
            }
        });
    }

    public void stop() {
        // Posted at the front so cleanup runs before any queued scans or reports.
        worker.postAtFront(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    private void cleanup() {
        worker.stop();
        wifiScanner.stop();
        locationScanner.stopUpdates(context);
        running = false;

        if (callback != null) {
            callback.onCancel();
        }
        callback = null;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (callback != null) {
            callback.uncaughtException(t, e);
        }
        cleanup();
    }

    /**
     * Starts a report on the worker thread; a fresh location fix is requested when immediate is set.
     * */
    public void scheduleReport(boolean immediate) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Only one report runs at a time; later requests are dropped until the current one
                // finishes.
                if (state == ScanState.RUNNING) {
                    return; // we are already running
                }

                if (state == ScanState.INACTIVE || state == ScanState.FINISHED) {
                    // we are starting now!
                    state = ScanState.RUNNING;
                    // a new report waits for fresh data; without a fix request there is no fix to wait for
                    wifiReady = timedOut = false;
                    locationReady = !immediate;
                }

                if (state == ScanState.RUNNING) {
                    // Timeout: after the report delay the report is sent with whatever data has
                    // arrived.
                    worker.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // if exists, and still running
                            if (state == ScanState.RUNNING) {
                                timedOut = true;
                                sendReport(); // send the report without waiting any longer
                            }
                        }
                    }, AdConfigStore.getGeneralConfig(context).getReportDelay(), TimeUnit.MILLISECONDS);
                }

                if (immediate) {
                    locationScanner.requestSingleFix(
                            AdConfigStore.getGeneralConfig(context).isGpsEnabled(),
                            AdConfigStore.getGeneralConfig(context).isNetworkEnabled());
                }

                // When no wifi scan could start, the wifi part counts as ready at once instead of
                // waiting for results that never come.
                if (!wifiScanner.requestScan()) {
                    // no scan was started, don't wait for wifi results
                    wifiReady = true;
                    sendReport();
                }
            }
        });
    }

    @Override
    public void onScanResults(List<ScanResult> scans, long timestamp) {
        wifiReady = true;
        sendReport();
    }

    @Override
    public void onLocationUpdate(Location location, long timestamp) {
        // A location update while no report runs starts a new report only when it carries a fix.
        locationReady = true;
        if (state == ScanState.RUNNING) {
            sendReport();
        } else if (location != null) {
            // start a report for the new location
            scheduleReport(false);
        }
    }

    private void sendReport() {
        ReportMessage report = new ReportMessage();
        ProviderSet ubee = new ProviderSet(ProviderSet.Provider.UBEE_SERVICE);
        ubee.setEnabled(true);
        report.addProvider(ubee);

        LocationFix locationFix = new LocationFix();
        // A report is sent when no report is running, when both wifi and location are ready, or
        // after the timeout; the first send moves RUNNING to FINISHED.
        if (state != ScanState.RUNNING || (wifiReady && locationReady) || timedOut) {

            if (state == ScanState.RUNNING) {
                state = ScanState.FINISHED;
            }

            ReportBuilder.addWifiData(report, locationFix, wifiScanner.getLastScan(), wifiScanner.isWifiEnabled());
            ReportBuilder.addGpsData(report, locationFix, locationScanner.getLastLocation(context));
            ReportBuilder.addProfile(context, locationFix);
            ReportBuilder.addEmpty(locationFix);

            if (callback != null) {
                callback.onScanReport(locationFix, report);
            }
        }
    }

    public boolean isRunning() {
        return running;
    }
}
