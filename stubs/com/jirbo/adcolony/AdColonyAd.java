// Stand-in for AdColony's ad attempt (the AdColony video ad network cannot be used here).
package com.jirbo.adcolony;

public class AdColonyAd {
    boolean shown;

    public boolean shown() {
        return shown;
    }
}
