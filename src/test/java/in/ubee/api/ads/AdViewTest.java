package in.ubee.api.ads;

import static in.ubee.api.ads.AdType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ModelProvider;
import in.ubee.api.Sdk;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdMapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdViewTest.PageLoadingWebView.class)
public class AdViewTest {

    private StandInServer server;
    private final List<String> events = new ArrayList<>();

    /** Sets the app's ads key, starts the SDK (once per process) and the stand-in server. */
    public static StandInServer startSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UbeeOptions options = UbeeOptions.newInstance(app);
        options.setAdsKey("test-app", "test-secret");
        Ubee.init(app, options);
        PageLoadingWebView.failWith = 0;
        PageLoadingWebView.missing = false;
        return StandInServer.start();
    }

    /** Runs the main looper until the condition holds: the SDK answers on its own threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 2000) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A request with keywords, which the stand-in reads; the list may change between loads. */
    public static AdRequest request(final List<String> keywords) {
        return new AdRequest() {
            @Override
            public Collection<String> getKeywords() {
                return keywords;
            }
        };
    }

    public static AdRequest request(String... keywords) {
        return request(Arrays.asList(keywords));
    }

    /**
     * The host's WebView loading pages, which Robolectric's does not: each page given finishes, or fails with
     * failWith (a WebViewClient error code) when that is set. With missing set no WebView can be made, as on a
     * device whose WebView package is missing or being updated.
     */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {

        /**
         * 0 means every page finishes. The value is shared by all instances until startSdk resets
         * it.
         */
        public static int failWith;
        public static boolean missing;

        @RealObject
        private WebView view;

        @Implementation
        public void ensureProviderCreated() {
            if (missing) {
                throw new AndroidRuntimeException("No WebView installed");
            }
            super.ensureProviderCreated();
        }

        @Implementation
        protected void loadUrl(String url) {
            // super keeps ShadowWebView's record of the URL, which getLastLoadedUrl returns.
            super.loadUrl(url);
            load(url);
        }

        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            // Data loads report "about:blank" as the finished URL, not baseUrl.
            load("about:blank");
        }

        @SuppressWarnings("deprecation")
        private void load(final String url) {
            // Posted, not called directly, so the client hears of the page only when the main
            // looper runs, after the load call has returned.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (failWith != 0) {
                    getWebViewClient().onReceivedError(view, failWith, "host error", url);
                } else {
                    getWebViewClient().onPageFinished(view, url);
                }
            });
        }
    }

    @Before
    public void setUp() throws Exception {
        server = startSdk();
    }

    /** An AdView of the type shown in a resumed activity, telling its events to the list. */
    static AdView show(AdView view, AdType type, final List<String> events) {
        view.setType(type);
        view.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewReady(AdView v) {
                events.add("ready");
            }

            @Override
            public void onAdError(AdView v, AdError error) {
                events.add(error.name());
            }

            @Override
            public void onAdLeftApplication(AdView v) {
                events.add("left");
            }
        });
        ((Activity) view.getContext()).setContentView(view);
        return view;
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A native ad view as an app writes it in XML: ubAdType 100 (NATIVE_SMALL) with its child views. */
    public static AdView nativeView(List<String> events) {
        Activity activity = activity();
        // Attribute values are given as strings, as XML gives them. The refresh interval is in
        // seconds, as the tests' idleFor uses it.
        AdView view = new AdView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ubAdType, "100").addAttribute(R.attr.ubAutoRefreshInterval, "60").build());
        int[] ids = {R.id.ub_title, R.id.ub_description, R.id.ub_image, R.id.ub_button};
        for (int id : ids) {
            View child = id == R.id.ub_image ? new ImageView(activity)
                    : id == R.id.ub_button ? new Button(activity) : new TextView(activity);
            child.setId(id);
            // Every child is clickable, so each one can open the ad's click.
            child.setClickable(true);
            view.addView(child);
        }
        return show(view, view.getType(), events);
    }

    @Test
    public void displayBannerIsShownRegisteredAndRefreshed() throws Exception {
        final AdView view = show(new AdView(activity()), DISPLAY_BANNER_SMALL, events);
        int requests = server.calls("/ads").size();
        view.loadAd();
        await(() -> events.contains("ready"));

        StandInServer.Call call = server.calls("/ads").get(requests);
        assertEquals("display_banner_small", call.json().getString("type"));
        // The request's app_id query parameter must be the app id given to init.
        assertEquals(ModelProvider.getAdsCredentials(view.getContext()).getAppId(), call.query.get("app_id"));
        AdWebView web = (AdWebView) view.getChildAt(0);
        float density = view.getResources().getDisplayMetrics().density;
        // A 320×50 dp banner; at density 2 that is 640×100 px.
        assertEquals(Math.round(320 * density), web.getLayoutParams().width);
        assertEquals(Math.round(50 * density), web.getLayoutParams().height);
        String id = web.getAd().getId();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("/images/" + id + ".png"));
        await(() -> !server.calls("/ads/events/impression/" + id).isEmpty());

        // Advancing the clock by the refresh interval loads a new ad into the same AdWebView,
        // which then has a different id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(view.getAutoRefreshInterval()));
        await(() -> events.size() == 2);
        assertEquals("[ready, ready]", events.toString());
        assertTrue(!id.equals(web.getAd().getId()));
    }

    @Test
    public void nativeAdFillsItsViewsAndClicksLeaveTheApp() throws Exception {
        AdView view = nativeView(events);
        assertEquals(60, view.getAutoRefreshInterval());
        view.loadAd();
        await(() -> events.contains("ready"));

        TextView title = view.findViewById(R.id.ub_title);
        String id = title.getText().toString().replace("Stand-in ad ", "");
        assertTrue(id.startsWith("native_small-"));
        assertEquals("Open", ((TextView) view.findViewById(R.id.ub_button)).getText().toString());
        final ImageView image = view.findViewById(R.id.ub_image);
        // The image arrives on its own, after "ready".
        await(() -> image.getDrawable() != null);
        await(() -> !server.calls("/ads/events/impression/" + id).isEmpty());

        view.findViewById(R.id.ub_button).performClick();
        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), click.getComponent().getClassName());
        // This extra key has to match the one AdActivity reads.
        AdClick target = (AdClick) click.getSerializableExtra("in.ubee.api.ads.AdActivity.click");
        assertEquals(server.baseUrl() + "/ads/landing/" + id + "?asset=button_text", target.getUrl());
        // A clickable title opens the ad's main click URL
        view.findViewById(R.id.ub_title).performClick();
        click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/ads/landing/" + id, ((AdClick) click.getSerializableExtra("in.ubee.api.ads.AdActivity.click")).getUrl());
        // Each click reports "left"; "ready" comes once.
        assertEquals("[ready, left, left]", events.toString());
    }

    /**
     * Each failure reaches onAdError and a later load shows an ad; an invalid ad is a critical error, which
     * switches the ads off for the process (ErrorReporter), so there the next load fails at once.
     */
    @Test
    public void errorsReachTheListenerAndTheViewLoadsAgain() throws Exception {
        // Each case is a keyword the server answers with one failure, the expected error, and the
        // event after the next load. The "invalid" case gives INTERNAL_ERROR again because the ads
        // are then off.
        String[][] cases = {{"no_fill", "NO_FILL", "ready"}, {"unauthorized", "UNAUTHORIZED", "ready"},
                {"offline", "NETWORK_NOT_AVAILABLE", "ready"}, {"page_error", "NETWORK_NOT_AVAILABLE", "ready"},
                {"slow", "TIMEOUT", "ready"}, {"invalid", "INTERNAL_ERROR", "INTERNAL_ERROR"}};
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            for (String[] c : cases) {
                events.clear();
                // A copy into an ArrayList, since the list from Arrays.asList cannot be cleared.
                List<String> keywords = new ArrayList<>(Arrays.asList(c[0]));
                AdView view = show(new AdView(activity()), DISPLAY_BANNER_SMALL, events);
                shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(!c[0].equals("offline"));
                PageLoadingWebView.failWith = c[0].equals("page_error") ? WebViewClient.ERROR_CONNECT : 0;
                view.loadAd(request(keywords));
                await(() -> !events.isEmpty());
                // The case keyword is the message, naming the case that failed.
                assertEquals(c[0], "[" + c[1] + "]", events.toString());

                // Clearing the keyword makes the next request an ordinary one. request() holds
                // this same list.
                keywords.clear();
                shadowOf(network.getActiveNetworkInfo()).setConnectionStatus(true);
                PageLoadingWebView.failWith = 0;
                // Waits until the ads are on for recoverable errors, or off after the critical
                // one.
                await(() -> Sdk.Module.ADS.isActive() == c[2].equals("ready"));
                view.loadAd(request(keywords));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(view.getAutoRefreshInterval()));
                await(() -> events.size() >= 2);
                // Only the first two events are compared, since the refresh may add more.
                assertEquals(c[0], "[" + c[1] + ", " + c[2] + "]", events.subList(0, 2).toString());
                // Destroyed before the next case, which uses the same events list.
                view.onDestroy();
            }
        } finally {
            adsOnAgain();
        }
    }

    /** After a critical error, as in a new process: the ads are on again. */
    public static void adsOnAgain() throws Exception {
        // Sets the private field on the ADS constant, turning the ads back on as a new process
        // would.
        Field active = Sdk.Module.class.getDeclaredField("active");
        active.setAccessible(true);
        active.set(Sdk.Module.ADS, true);
    }

    @Test
    public void adsAndViewsMissingWhatTheirTypeNeedsAreRejected() throws Exception {
        AdView view = show(new AdView(activity()), NATIVE_LARGE, events);
        view.addView(new TextView(view.getContext()));
        int requests = server.calls("/ads").size();
        // A NATIVE_LARGE view without its child views fails at once, with no await and no request
        // sent.
        view.loadAd();
        assertEquals("[REQUEST_INVALID]", events.toString());
        assertEquals(requests, server.calls("/ads").size());

        // Lenient org.json syntax: unquoted keys and single-quoted strings. Each case adds the
        // closing brace.
        String ad = "{id:a, visualization_url:'http://h/v', register_click_url:'http://h/c', back_to_application_url:'http://h/b'";
        String nat = ad + ", title:T, ad_text:D, iurl:'http://h/i.png'", icon = ", icon_url:'http://h/c.png'";
        // Each case is type, JSON and whether it is accepted. A display ad needs html or a valid
        // html_url. The click URL and the id must be non-empty. Native ads need ad_text, and
        // NATIVE_OFFER needs iurl. NATIVE_LARGE needs both icon_url and highlight_text.
        // NOTIFICATION needs title.
        Object[][] cases = {{DISPLAY_BANNER_SMALL, ad + ", html:'<p>'}", true},
                {DISPLAY_BANNER_SMALL, ad + ", html_url:'http://h/ad.html'}", true},
                {DISPLAY_BANNER_SMALL, ad + "}", false}, {DISPLAY_BANNER_SMALL, ad + ", html_url:'not a url'}", false},
                {DISPLAY_INTERSTITIAL_PORTRAIT, ad.replace("http://h/c", "") + ", html:'<p>'}", false},
                {DISPLAY_BANNER_SMALL, ad.replace("id:a", "id:''") + ", html:'<p>'}", false},
                {NATIVE_SMALL, nat + "}", true}, {NATIVE_SMALL, nat.replace("ad_text", "x") + "}", false},
                {NATIVE_OFFER, nat.replace("iurl", "x") + "}", false},
                {NATIVE_LARGE, nat + icon + ", highlight_text:H}", true}, {NATIVE_LARGE, nat + ", highlight_text:H}", false},
                {NATIVE_LARGE, nat + icon + "}", false},
                {NOTIFICATION, nat + "}", true}, {NOTIFICATION, nat.replace("title", "x") + "}", false}};
        for (Object[] c : cases) {
            try {
                // An accepted ad must be non-null and a rejection must be an
                // InvalidMappingException. Any other exception fails the test.
                assertNotNull(AdMapper.parseAd(new JSONObject((String) c[1]), (AdType) c[0]));
                assertTrue(c[1] + " accepted", (Boolean) c[2]);
            } catch (InvalidMappingException e) {
                if ((Boolean) c[2]) {
                    fail(c[1] + " rejected: " + e);
                }
            }
        }
    }
}
