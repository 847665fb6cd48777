package in.ubee.private_;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receives wifi scan results with their scan timestamp.
 */
public interface WifiResultListener {
    /**
     * The timestamp is 0 when there are no results.
     */
    void onScanResults(List<ScanResult> results, long timestamp);
}
