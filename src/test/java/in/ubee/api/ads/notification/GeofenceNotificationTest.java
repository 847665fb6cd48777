package in.ubee.api.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import in.ubee.api.ModelProvider;
import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdViewTest;
import in.ubee.api.ads.geofencing.GeofencingManager;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.LocationDispatcher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** Geofencing and the notification ads it triggers, against the stand-in server's geofences and ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofenceNotificationTest.LoadingWebView.class)
public class GeofenceNotificationTest {

    /** A web view that finishes loading the HTML it is given, as a device's does. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // The client callbacks run first, so the page counts as finished before the HTML is
            // recorded for getLastLoadDataWithBaseURL.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    // Places of stubs/standin/geofences.json: a "push" place in Sao Paulo, a "visit" one in Rio
    private static final double[] PAULISTA = {-23.5614, -46.6559};
    /**
     * About 1.5 km from PAULISTA (0.0086° of latitude, 0.0109° of longitude): the set fetched here
     * holds the push place, and moving on to PAULISTA enters it again.
     */
    private static final double[] NEAR_PAULISTA = {-23.5700, -46.6450};
    private static final double[] COPACABANA = {-22.9711, -43.1822};

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private int geofenceCalls;
    private int adCalls;

    @Before
    public void setUp() throws Exception {
        // Geofencing and notifications keep the application they were first used with: each test starts afresh
        for (Class<?> type : new Class<?>[] {NotificationAdManager.class, GeofencingManager.class}) {
            // The static singletons are cleared, so the next getInstance binds to this test's
            // application.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // and with the modules on, though an error reported by an earlier test switches its module off
        Field active = Sdk.Module.class.getDeclaredField("active");
        active.setAccessible(true);
        // An earlier test's error may have switched these modules off, which would stop ads and
        // geofencing here.
        active.set(Sdk.Module.ADS, true);
        active.set(Sdk.Module.GEOFENCING, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
        server = AdViewTest.startSdk();
        geofenceCalls = server.calls("/geofences").size();
        // Requests made while starting the SDK are counted, so asserts compare against these
        // baselines.
        adCalls = adRequests().size();
    }

    private void moveTo(double[] place) throws Exception {
        LocationDispatcher.update(app, new AdLoadListener(new JSONObject().put("lat", place[0]).put("lng", place[1])));
    }

    private void enableAt(double[] place) throws Exception {
        moveTo(place);
        UbeeClient.getInstance(app).setAdNotificationEnabled(app, true);
        // Done once exactly one more geofence fetch than the baseline has reached the server.
        AdViewTest.await(() -> server.calls("/geofences").size() == geofenceCalls + 1);
    }

    /** The ad requests, not the impressions and clicks under /ads/events. */
    private List<StandInServer.Call> adRequests() {
        List<StandInServer.Call> calls = server.calls("/ads");
        // server.calls("/ads") also matches /ads/events and /ads/tracking, so only the exact path
        // is kept.
        calls.removeIf(call -> !call.path.equals("/ads"));
        return calls;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** What the location poll alarm does: the geofencing client checks the last known location. */
    private void pollAt(double[] place) throws Exception {
        moveTo(place);
        // Two alarms are expected, the location poll and the "sleep" refetch; the poll has the
        // shorter delay, so it is the next one.
        AdViewTest.await(() -> alarms().getScheduledAlarms().size() == 2);
        // Firing only queues the work; idling the main looper delivers it.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void geofencesAreFetchedForTheLocationRegisteredAndRefetchedOnLeavingTheArea() throws Exception {
        enableAt(COPACABANA);
        StandInServer.Call call = server.calls("/geofences").get(geofenceCalls);
        assertEquals(ModelProvider.getKey(app), call.query.get("app_id"));
        assertTrue(call.json().getBoolean("push_notification"));
        assertEquals(COPACABANA[0], call.json().getJSONObject("location").getDouble("lat"), 1e-9);
        // Inside the "visit" geofence the location is polled at its in-poll rate; the set is fetched again after "sleep"
        AdViewTest.await(() -> alarms().getScheduledAlarms().size() == 2);
        // 120000 ms is the 2 minute in-poll rate; the second alarm at 3600000 ms, 1 hour, is the
        // "sleep" refetch.
        assertEquals(120000, alarms().peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime());
        assertEquals(3600000, alarms().getScheduledAlarms().get(1).getTriggerAtMs() - SystemClock.elapsedRealtime());

        // 10 km north: out of the macro geofence, so a new set is fetched around the new location
        pollAt(new double[] {-22.88, -43.1822});
        // (handled on the SDK's thread: done when the poll alarm is set at the default rate, no micro geofence near)
        AdViewTest.await(() -> server.calls("/geofences").size() == geofenceCalls + 2
                && alarms().peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime() == 900000);
        // -22.88 is 0.0911° of latitude north of COPACABANA, about 10.1 km, and the refetch is
        // centred there.
        assertEquals(-22.88, server.calls("/geofences").get(geofenceCalls + 1).json().getJSONObject("location").getDouble("lat"), 1e-9);
        // The "sleep" alarm fetches the set again (handled when the poll alarm is set anew)
        ShadowAlarmManager.ScheduledAlarm poll = alarms().peekNextScheduledAlarm();
        // The poll alarm is captured first, so a newly set poll alarm shows that the "sleep" alarm
        // was handled.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(1));
        AdViewTest.await(() -> server.calls("/geofences").size() == geofenceCalls + 3 && alarms().peekNextScheduledAlarm() != poll);
        // Entering and leaving the "visit" geofence asked for no notification ad
        assertEquals(adCalls, adRequests().size());
        // Without notifications no callback is left: geofencing stops
        UbeeClient.getInstance(app).setAdNotificationEnabled(app, false);
        // Disabling notifications leaves geofencing nothing to do, so both alarms are cancelled.
        AdViewTest.await(() -> alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void enteringAPushGeofencePostsANotificationWhoseClickShowsTheAd() throws Exception {
        // The notification request is set before enabling, so the first push geofence can already
        // post a notification.
        UbeeClient.getInstance(app).showNotificationAd(app, new NotificationAdRequest(android.R.drawable.ic_dialog_info, true, false));
        // A "push" geofence in the fetched set asks for an ad at once
        enableAt(NEAR_PAULISTA);
        AdViewTest.await(() -> notifications().size() == 1);
        assertTrue(UbeeClient.getInstance(app).hasNotificationAd(app));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // 61 seconds pass the one-ad-a-minute limit, so entering the push geofence at PAULISTA may
        // ask for an ad again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        pollAt(PAULISTA);
        AdViewTest.await(() -> notifications().size() == 1);
        // Two requests: one at NEAR_PAULISTA and one on entering at PAULISTA; index adCalls + 1 is
        // the second.
        assertEquals(adCalls + 2, adRequests().size());
        assertEquals("notification", adRequests().get(adCalls + 1).json().getString("type"));
        Notification notification = notifications().get(0);
        assertEquals("Offer nearby", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's click opens an AdActivity, which starts a second one that shows the
        // ad.
        Intent click = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(AdActivity.class, click).setup();
        Intent show = shadowOf(app).getNextStartedActivity();
        AdActivity shown = Robolectric.buildActivity(AdActivity.class, show).setup().get();
        // The shown activity's first fragment holds the AdWebView as its first child.
        AdWebView content = (AdWebView) ((ViewGroup) shown.getFragmentManager().getFragments().get(0).getView()).getChildAt(0);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<h1>Offer nearby</h1>"));
    }

    @Test
    public void pushGeofencesAskForOneAdAMinuteAtMost() throws Exception {
        // In a "push" geofence of the fetched set: the new set and the entering both ask, one request goes out
        enableAt(PAULISTA);
        // The fetched set and the entering both ask for an ad, but the one-a-minute limit lets
        // only one request out.
        AdViewTest.await(() -> notifications().size() == 1);
        assertEquals(adCalls + 1, adRequests().size());
    }
}
