package in.ubee.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Turns wifi broadcasts into scan events for its listener.
 */
public class WifiScanReceiver extends BroadcastReceiver {
    
    private final IntentFilter filter;
    private final WifiEventListener listener;
    
    public WifiScanReceiver(WifiEventListener listener) {
        this.listener = listener;
        this.filter = new IntentFilter();
        this.filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }
    
    public IntentFilter getFilter() {
        return filter;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A wifi state change counts only when wifi turned off; a missing state reads as disabling
        // and is ignored. Scan-result broadcasts always count.
        if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE)) {
            if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                WifiManager.WIFI_STATE_DISABLING) == WifiManager.WIFI_STATE_DISABLED) {
                listener.onWifiEvent();
            }
        } else {
            listener.onWifiEvent();
        }
    }
}
