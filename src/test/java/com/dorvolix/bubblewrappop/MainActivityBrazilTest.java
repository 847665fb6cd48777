package com.dorvolix.bubblewrappop;

import static in.ubee.api.ads.AdViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdView;
import in.ubee.api.ads.AdViewTest;
import in.ubee.api.ui.views.AdWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR", shadows = AdViewTest.PageLoadingWebView.class)
public class MainActivityBrazilTest {

    @Test
    public void gameInBrazilShowsTheSdkBannerAndItsInterstitialOnClose() throws Exception {
        StandInServer server = StandInServer.start();
        // The server keeps calls from earlier tests, so only the calls after this offset are
        // examined.
        int requests = server.calls("/ads").size();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        RelativeLayout placeholder = game.get().findViewById(R.id.adPlaceholder);
        AdView banner = (AdView) placeholder.getChildAt(0);
        // This waits for both the banner and the interstitial (adUbee) to load before checking the
        // requests.
        await(() -> banner.isLoaded() && game.get().adUbee != null);

        List<String> types = new ArrayList<>();
        for (StandInServer.Call call : server.calls("/ads").subList(requests, server.calls("/ads").size())) {
            // Only calls to exactly /ads carry a JSON body with an ad type; other calls are
            // recorded by their path.
            types.add(call.path.equals("/ads") ? call.json().getString("type") : call.path);
        }
        assertTrue(types.toString(), types.contains("display_banner_small") && types.contains("display_interstitial_portrait"));
        String id = ((AdWebView) banner.getChildAt(0)).getAd().getId();
        // The banner's ad must report an impression under its own id.
        await(() -> !server.calls("/ads/events/impression/" + id).isEmpty());

        // Closing the game starts the interstitial, as in the non-Brazil test.
        game.pause().stop().destroy();
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), shown.getComponent().getClassName());
        AdActivity interstitial = Robolectric.buildActivity(AdActivity.class, shown).setup().get();
        // The interstitial's ad view is the first child of the content view's first child.
        ViewGroup overlay = (ViewGroup) ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(overlay.getChildAt(0) instanceof AdWebView);
    }
}
