// Stand-in for the AdColony video ad network (its SDK and servers cannot be used here).
// configure() with an app id and zone ids makes an ad available for each zone; the availability listeners hear it on
// the main thread. Only a test's own call to setFill(false) makes the network have no ad.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
    private static final List<AdColonyAdAvailabilityListener> listeners = new ArrayList<>();
    private static final Set<String> available = new HashSet<>();
    private static boolean fill = true;

    public static void setFill(boolean hasAds) {
        fill = hasAds;
    }

    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (String zone : zoneIds) {
                    if (fill) {
                        available.add(zone);
                    }
                    for (AdColonyAdAvailabilityListener l : new ArrayList<>(listeners)) {
                        l.onAdColonyAdAvailabilityChange(fill, zone);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    static boolean take(String zoneId) {
        return available.remove(zoneId);
    }

    /**
     * Always false here; AdColony's isTablet answers from the device's screen.
     */
    public static boolean isTablet() {
        return false;
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }
}
