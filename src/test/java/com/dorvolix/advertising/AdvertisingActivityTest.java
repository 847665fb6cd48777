package com.dorvolix.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.dorvolix.bubblewrappop.MainActivity;
import com.dorvolix.bubblewrappop.R;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The local ads of the game screen, in a locale outside Brazil. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class AdvertisingActivityTest {

    @Test
    public void bannerFillsThePlaceholderAndTheInterstitialShowsWhenTheGameCloses() {
        // setup() runs create through resume, and the banner is already in the placeholder when it
        // returns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RelativeLayout placeholder = controller.get().findViewById(R.id.adPlaceholder);
        assertEquals(1, placeholder.getChildCount());
        assertTrue(placeholder.getChildAt(0) instanceof AdView);

        // Destroying the game screen is what starts the loaded interstitial, seen here as a
        // started AdActivity.
        controller.destroy();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void nothingIsShownWhenNoInterstitialLoaded() {
        // When the next interstitial load fails, destroying the screen must not start any
        // activity.
        InterstitialAd.failNextLoad(3);
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
