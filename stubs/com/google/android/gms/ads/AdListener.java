// Stand-in for AdMob's ad event listener (com.google.android.gms.ads.AdListener); AdMob cannot be used here.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
