package in.ubee.api.ads;

import static in.ubee.api.ads.AdViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.interstitial.InterstitialAd;
import in.ubee.api.ads.interstitial.InterstitialAdListener;
import in.ubee.api.ui.views.AdWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdViewTest.PageLoadingWebView.class)
public class AdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AdViewTest.startSdk();
    }

    /**
     * Each call takes the next started intent, so calls have to follow the order the activities
     * were started in. setup() runs create, start and resume.
     */
    private ActivityController<AdActivity> startedAdActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup();
    }

    /**
     * The activity's own view is the first child of the content frame.
     */
    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialIsShownOverTheAppAndClosed() throws Exception {
        InterstitialAd interstitial = new InterstitialAd(AdViewTest.activity());
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady(InterstitialAd ad) {
                events.add("ready");
            }

            @Override
            public void onAdOpened(InterstitialAd ad) {
                events.add("opened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad) {
                events.add("closed");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError error) {
                events.add(error.name());
            }

            @Override
            public void onAdLeftApplication(InterstitialAd ad) {
                events.add("left");
            }
        });
        // Calls are counted from here, so requests made before this test do not affect the check.
        int requests = server.calls("/ads").size();
        interstitial.loadAd();
        // The second load while the first is pending must not send another request: one request,
        // one ready.
        interstitial.loadAd();
        await(() -> !events.isEmpty());
        assertEquals("[ready]", events.toString());
        assertEquals(requests + 1, server.calls("/ads").size());
        JSONObject body = server.calls("/ads").get(requests).json();
        assertEquals("display_interstitial_portrait", body.getString("type"));
        assertTrue(body.getInt("unit_width") > 0);

        interstitial.show();
        ActivityController<AdActivity> controller = startedAdActivity();
        assertEquals("[ready, opened]", events.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, controller.get().getRequestedOrientation());
        ViewGroup overlay = content(controller.get());
        // ARGB colour: black at alpha 0xE5 (229 of 255), so the app stays faintly visible behind
        // the ad.
        assertEquals(0xE5000000, ((ColorDrawable) overlay.getBackground()).getColor());
        AdWebView web = (AdWebView) overlay.getChildAt(0);
        float density = app.getResources().getDisplayMetrics().density;
        // The creative is 480 dp high in pixels, rounded; at density 1.5 that is 720.
        assertEquals(Math.round(480 * density), web.getLayoutParams().height);
        await(() -> !server.calls("/ads/events/impression/" + web.getAd().getId()).isEmpty());

        // Calling the client directly acts as a tap on a link in the creative. It reports "left"
        // and starts another AdActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adlink://ads.example/clicks?key=button_text");
        assertEquals("[ready, opened, left]", events.toString());
        // Takes that intent off the queue so later calls see only newer starts.
        startedAdActivity();

        overlay.getChildAt(1).performClick();
        assertTrue(controller.get().isFinishing());
        // "closed" is checked only once the activity is destroyed, not just finishing.
        controller.pause().stop().destroy();
        assertEquals("[ready, opened, left, closed]", events.toString());
    }

    /** Clicks the button of a native ad loaded from the stand-in; returns the ad's id. */
    private String clickNativeAd() throws Exception {
        AdView view = AdViewTest.nativeView(events);
        view.loadAd();
        await(() -> events.contains("ready"));
        view.findViewById(R.id.ub_button).performClick();
        return ((TextView) view.findViewById(R.id.ub_title)).getText().toString().replace("Stand-in ad ", "");
    }

    @Test
    public void clickShowsTheLandingPageAndSendsTheDelayedClickOnReturn() throws Exception {
        String id = clickNativeAd();
        // The click first opens an AdActivity, which sends the click event and then starts the
        // landing page activity.
        ActivityController<AdActivity> click = startedAdActivity();
        await(() -> !server.calls("/ads/events/click/" + id).isEmpty());

        Activity page = startedAdActivity().get();
        WebView web = (WebView) content(page).getChildAt(0);
        assertEquals(server.baseUrl() + "/ads/landing/" + id + "?asset=button_text", shadowOf(web).getLastLoadedUrl());
        page.finish();

        // idleFor moves the looper clock 12 s while the click activity is stopped. On return it
        // finishes, and the back event's duration in milliseconds must fall in [12000, 13000).
        click.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        click.restart().start().resume();
        assertTrue(click.get().isFinishing());
        await(() -> !server.calls("/ads/events/back/" + id).isEmpty());
        long duration = Long.parseLong(server.calls("/ads/events/back/" + id).get(0).query.get("duration"));
        assertTrue(duration >= 12000 && duration < 13000);
    }

    @Test
    public void landingPageWithoutAWebViewStillPausesAndResumes() throws Exception {
        clickNativeAd();
        startedAdActivity();
        // Set only after the click activity started, so only the landing page fails to make its
        // WebView.
        AdViewTest.PageLoadingWebView.missing = true;
        try {
            // The failure is reported as critical and the page closes
            assertTrue(startedAdActivity().pause().resume().get().isFinishing());
        } finally {
            // The critical error switches the ads off for the process. This runs in finally so
            // later tests start with ads on, even if the assertion fails.
            AdViewTest.adsOnAgain();
        }
    }

    @Test
    public void clickOpensTheDeeplinkInTheAppThatHandlesIt() throws Exception {
        // An installed app with a VIEW filter for the ad's scheme. CATEGORY_DEFAULT is needed for
        // an implicit startActivity to resolve to it.
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.OfferActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("standin-ads");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(shop);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(shop, filter);

        String id = clickNativeAd();
        // The AdActivity still starts first. The deeplink intent follows it and replaces the
        // landing page.
        startedAdActivity();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("standin-ads://ad/" + id + "/button", opened.getDataString());
        // The click event is still sent when the deeplink is used.
        await(() -> !server.calls("/ads/events/click/" + id).isEmpty());
    }
}
