// Stand-in for AdMob's interstitial (com.google.android.gms.ads.InterstitialAd); AdMob cannot be used here.
package com.google.android.gms.ads;

public class InterstitialAd {
}
