package com.dorvolix.advertising;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.jirbo.adcolony.AdColony;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class VideoAdvertisingActivityTest {
    /**
     * The counters are bumped by the callbacks, which the main looper runs.
     */
    private final AtomicInteger ready = new AtomicInteger();
    private final AtomicInteger completed = new AtomicInteger();

    private VideoAdvertisingActivity request(String packageName) {
        VideoAdvertisingActivity activity = Robolectric.buildActivity(VideoAdvertisingActivity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        // Both callbacks go through a main-looper handler, so they only run when the looper is
        // idled.
        activity.requestVideoInterstitialAd(packageName, "female", 30, false,
                handler, ready::incrementAndGet, handler, completed::incrementAndGet);
        // This runs the posted callbacks so the counters are current before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @After
    public void restoreFill() {
        AdColony.setFill(true);
    }

    @Test
    public void adColonyVideoBecomesReadyAndPlaysToCompletionOnce() {
        VideoAdvertisingActivity activity = request("com.dorvolix.colorflashlight");
        assertEquals(1, ready.get());
        assertEquals(0, completed.get());

        activity.displayInterstitialVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.get());

        // A second display after completion plays nothing, so the count stays at 1.
        activity.displayInterstitialVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.get());
    }

    @Test
    public void theRequestedGenderIsTheOneTargeted() {
        VideoAdvertisingActivity activity = request("com.dorvolix.colorflashlight");
        assertEquals(AdRequest.GENDER_FEMALE, activity.getGoogleUserGender());
        Handler handler = new Handler(Looper.getMainLooper());
        // The looper is not idled here, so the gender has to be set synchronously by the request
        // itself.
        activity.requestVideoInterstitialAd("com.dorvolix.colorflashlight", "male", 30, false,
                handler, ready::incrementAndGet, handler, completed::incrementAndGet);
        assertEquals(AdRequest.GENDER_MALE, activity.getGoogleUserGender());
    }

    @Test
    public void withoutAnAvailableAdNothingIsReadyAndDisplayPlaysNothing() {
        // With fill off, no ad becomes ready, and displaying plays nothing.
        AdColony.setFill(false);
        VideoAdvertisingActivity activity = request("com.dorvolix.lemonadestand");
        activity.displayInterstitialVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ready.get());
        assertEquals(0, completed.get());
    }
}
