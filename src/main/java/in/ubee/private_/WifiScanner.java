package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import java.util.List;

/**
 * Use this class to poll and query for the wifi scans.
 * */
public final class WifiScanner implements WifiEventListener {

    public static final String TAG = LogTags.tagFor(WifiScanner.class);

    private Pair<List<ScanResult>, Long> lastScan;
    private final BackgroundHandler handler;
    private Context context;
    private final WifiManager wifiManager;
    private final WifiScanReceiver receiver;
    private WifiResultListener listener;
    private boolean wifiScanSupported;

    public WifiScanner(Context context, BackgroundHandler worker) {
        this.context = context.getApplicationContext();
        this.handler = worker;
        this.receiver = new WifiScanReceiver(this);

        if (ConnectionChecker.isWifiAvailable(context)) {
            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            this.wifiScanSupported = ConnectionChecker.isWifiScanSupported(context);
        } else {
            this.wifiManager = null;
        }
    }

    /**
     * @return true if a scan was started
     * */
    public boolean requestScan() {
        // False when wifi is off, scanning is unsupported, or the system refuses the scan.
        return isWifiEnabled() && wifiScanSupported && wifiManager.startScan();
    }

    public void start(WifiResultListener callback) {
        if (wifiManager != null) {
            // A null callback acts as a stop.
            if (callback == null) {
                stop();
            } else {
                try {
                    this.listener = callback;
                    // The receiver runs on the worker handler so results reach listeners on the
                    // same thread as the rest of the scan logic.
                    context.registerReceiver(receiver, receiver.getFilter(), "", handler.getHandler());
                } catch (IllegalArgumentException eu) {
                    // no need to crash
                }
            }
        }
    }

    public void stop() {
        if (wifiManager != null) {
            try {
                listener = null;
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException eu) {}
        }
    }

    @Override
    public void onWifiEvent() {
        final long received = System.currentTimeMillis();
        final List<ScanResult> result = wifiManager != null ? wifiManager.getScanResults() : null;
        final long ts = getScanTimestamp(result, received);

        // Empty or missing results leave the previous scan in place, but listeners are still told.
        if (ts > 0) {
            lastScan = new Pair<List<ScanResult>,Long>(result, ts);
        }

        if (listener != null) {
            // Listeners are notified even for an empty scan, which lets a waiting report finish.
            listener.onScanResults(result, ts);
        }
    }

    /**
     * Retrieves the last recorded scan.
     *
     * @return cached copy of the last recorded state, that's passed down to the report creator.
     * */
    public Pair<List<ScanResult>, Long> getLastScan() {
        return lastScan;
    }

    /** return true if wifi card is on */
    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * Abstracting the time of the scan receive.
     *
     * @return scan timestamp: 0 without results; from JELLY_BEAN_MR1 on, the timestamp of the
     * first result, otherwise the passed on value of received.
     */
    @SuppressLint("NewApi")
    private long getScanTimestamp(List<ScanResult> scans, long received) {
        long ts = 0;
        if (scans != null && scans.size() > 0) {
            // if ScanResult's have available timestamps, we use them instead of received time
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ScanResult recent = scans.get(0);
                // This timestamp is the value the platform stores in ScanResult, not the wall
                // clock time used on older versions.
                ts = recent.timestamp;
            } else {
                ts = received;
            }
        }
        return ts;
    }
}
