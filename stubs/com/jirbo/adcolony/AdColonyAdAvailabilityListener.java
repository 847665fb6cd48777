// Stand-in for AdColony's availability listener (the AdColony video ad network cannot be used here).
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
