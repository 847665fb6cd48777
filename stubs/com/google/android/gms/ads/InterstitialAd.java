// Stand-in for AdMob's interstitial (com.google.android.gms.ads.InterstitialAd); AdMob cannot be used here.
// loadAd reports a loaded ad on the main thread; show() opens the full-screen AdActivity once per load.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static int nextLoadError = -1;

    private final Context context;
    private AdListener adListener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Test hook: the next interstitial load fails with this AdMob error code (3 is "no fill"). */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /**
     * The id is ignored here; AdMob's InterstitialAd needs it set before loadAd, which throws
     * otherwise.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final int error = nextLoadError;
        nextLoadError = -1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = error == -1;
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            context.getApplicationContext().startActivity(new Intent(context, AdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
