// Stand-in for the Vungle video ad network (its SDK and servers cannot be used here).
// init() caches an ad and tells the listener on the main thread; playAd() plays it to a completed view.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private EventListener listener;
    private boolean cached;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                cached = true;
                if (listener != null) {
                    listener.onCachedAdAvailable();
                }
            }
        });
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void playAd() {
        if (listener == null) {
            return;
        }
        if (!cached) {
            listener.onAdUnavailable("no ad cached");
            return;
        }
        cached = false;
        listener.onAdStart();
        // The stub always reports a fixed, completed 15 s view; Vungle reports the time actually
        // watched.
        listener.onVideoView(true, 15000, 15000);
        listener.onAdEnd(false);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
