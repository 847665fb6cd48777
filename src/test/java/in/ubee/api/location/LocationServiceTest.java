package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import in.ubee.api.UbeeClient;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.MapsCredentials;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LocationReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.StreetGeocoder.class)
public class LocationServiceTest {

    /** The platform geocoder: one street for every place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static and shared across tests, so setUp sets it back to 0.
         */
        static int asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            asked++;
            Address address = new Address(Locale.ENGLISH);
            address.setCountryCode("BR");
            address.setThoroughfare("Avenida Paulista");
            address.setSubAdminArea("Sao Paulo");
            address.setPostalCode("01310-100");
            return Collections.singletonList(address);
        }
    }

    /** Records what a listener got. */
    static class Recorder implements OnLocationListener {
        final List<Location> locations = new ArrayList<>();
        final List<LocationError> errors = new ArrayList<>();

        @Override
        public void onLocationChanged(Location location) {
            locations.add(location);
        }

        @Override
        public void onError(LocationError error) {
            errors.add(error);
        }
    }

    private Application app;
    private StandInServer server;
    private ServiceController<LocationService> service;
    private final List<Intent> started = new ArrayList<>();
    private boolean serve = true;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start();
        Reset.sdk();
        StreetGeocoder.asked = 0;
        // "" is the permission the wifi receiver asks of the scan broadcast's sender
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET, "");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Registered only after the permissions above are granted, since registration depends on
        // them.
        LocationReceiver.registerIfAllowed(app);
        UbeeClient.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            // The service is stopped, so no running session or listener carries into the next
            // test.
            service.withIntent(new Intent(LocationIntents.ACTION_STOP)).startCommand(0, 0);
        }
        Reset.restore();
    }

    static ScanResult scan(String bssid, int rssi) {
        // 2412 MHz is 2.4 GHz channel 1; SSID and capabilities do not matter to these tests.
        ScanResult scan = ShadowScanResult.newInstance("ap", bssid, "", rssi, 2412);
        scan.timestamp = 5_000_000L; // a scan without a time is not kept
        return scan;
    }

    /** The scan the next startScan reports. */
    void scans(ScanResult... scans) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(scans));
    }

    /** Once the scanner asks for a single update, the fix it gets. */
    void fix(double lat, double lng) throws InterruptedException {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A simulated fix reaches only requests already made, so it waits for the scanner's GPS
        // request first.
        await(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // A current time keeps the fix fresh enough to be used.
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper and hands the service every intent sent to it, until the condition holds. */
    void await(BooleanSupplier condition) throws InterruptedException {
        // A 20 second deadline, checked before each round, so a condition that never holds fails
        // the test.
        long end = System.nanoTime() + 20_000_000_000L;
        do {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            // Every queued service intent is drained and recorded, even when serve is false.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(intent);
                if (serve) {
                    // The first intent creates the service and later ones reuse it, so its state
                    // carries across commands.
                    service = service == null ? Robolectric.buildService(LocationService.class, intent).create() : service.withIntent(intent);
                    // The start id is the number of intents seen so far.
                    service.startCommand(0, started.size());
                }
            }
        } while (!condition.getAsBoolean());
    }

    @Test
    public void oneShotFromDeviceDeliversTheLocationTheServerComputedFromScanAndFix() throws Exception {
        LocationIntents.startWithToken(app, new MapsCredentials(app, "app-1", "secret"));
        // 0c:00:00:00:00:09 is unknown to the server, so only the two 0b points weigh in.
        scans(scan("0b:00:00:00:00:01", -40), scan("0b:00:00:00:00:02", -70), scan("0c:00:00:00:00:09", -30));
        Recorder listener = new Recorder();
        UbeeClient.getInstance(app).requestLocationFromDevice(app, listener);
        fix(-23.5601, -46.6571);
        await(() -> !listener.locations.isEmpty());

        // weights 60 and 30 of the two known access points; the unknown one is ignored
        Location location = listener.locations.get(0);
        // Weights 2:1 give latitude -23.5600 * 2/3 + -23.5590 / 3 ≈ -23.55967.
        assertEquals(-23.5600 * 2 / 3 + -23.5590 / 3, location.getLatitude(), 1e-9);
        assertEquals(-46.6570 * 2 / 3 + -46.6580 / 3, location.getLongitude(), 1e-9);
        List<StandInServer.Call> calls = server.calls("/location");
        JSONObject sent = calls.get(calls.size() - 1).json();
        assertEquals("app-1", sent.getString("app_id"));
        assertEquals(3, sent.getJSONObject("wifi").getJSONArray("scans").length());
        assertEquals(-23.5601, sent.getJSONObject("location").getDouble("lat"), 1e-9);
        // Intent 0 comes from startWithToken; a one-shot request from the device asks for COARSE.
        assertEquals(LocationPriority.COARSE, started.get(1).getSerializableExtra(LocationIntents.EXTRA_LOCATION_TYPE));
        // the geocoded address is kept with the result
        assertEquals("Avenida Paulista", LocationDispatcher.getCachedLocation(app).getAddress().getStreet());
        // the result is broadcast to this app only
        Set<String> packages = new HashSet<>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (LocationIntents.getLocationAction(app).equals(broadcast.getAction())) {
                packages.add(broadcast.getPackage());
            }
        }
        assertEquals(Collections.singleton(app.getPackageName()), packages);
        // answered once: the listener leaves and the service is told no one listens
        await(() -> !started.get(started.size() - 1).getBooleanExtra(LocationIntents.EXTRA_REGISTER, true));
        // Defaulting the extra to true means a missing extra cannot pass as "no one listens".
        assertEquals(1, listener.locations.size());
    }

    @Test
    public void aLaterReportWaitsForTheFixItAskedFor() throws Exception {
        LocationIntents.startWithToken(app, new MapsCredentials(app, "app-1", "secret"));
        scans(scan("0b:00:00:00:00:01", -40));
        Recorder listener = new Recorder();
        UbeeClient.getInstance(app).requestMapLocation(app, listener);
        fix(-23.5601, -46.6571);
        await(() -> listener.locations.size() == 1);
        int sent = server.calls("/location").size();
        // a second report that asks for a fresh fix waits for it, also when its wifi scan is back first
        LocationIntents.requestLocationUpdate(app, true);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        await(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Only a GPS fix read after the new request counts for the second report.
        fix(-23.5611, -46.6571);
        // its answer is delivered here, not to the next test
        await(() -> listener.locations.size() >= 2);
        assertEquals(-23.5611, server.calls("/location").get(sent).json().getJSONObject("location").getDouble("lat"), 1e-9);
    }

    @Test
    public void aLocateErrorGivesUnavailable() throws Exception {
        // no credentials reached the service, so the request is refused before it is sent
        int sent = server.calls("/location").size();
        scans(scan("0b:00:00:00:00:01", -40));
        Recorder listener = new Recorder();
        UbeeClient.getInstance(app).requestLocationFromDevice(app, listener);
        fix(-23.5601, -46.6571);
        // Without credentials the request fails as UNAVAILABLE and nothing is sent to /location.
        await(() -> !listener.errors.isEmpty());
        assertEquals(Collections.singletonList(LocationError.UNAVAILABLE), listener.errors);
        assertTrue(listener.locations.isEmpty());
        assertEquals(sent, server.calls("/location").size());
    }

    @Test
    public void continuousListenersKeepGettingLocationsUntilRemoved() throws Exception {
        LocationIntents.startWithToken(app, new MapsCredentials(app, "app-1", "secret"));
        scans(scan("0b:00:00:00:00:01", -40), scan("0b:00:00:00:00:02", -70));
        Recorder kept = new Recorder(), removed = new Recorder(), once = new Recorder();
        UbeeClient client = UbeeClient.getInstance(app);
        client.requestMapLocation(app, removed);
        fix(-23.5601, -46.6571);
        await(() -> removed.locations.size() == 1);
        // A map listener makes the service ask for FINE.
        assertEquals(LocationPriority.FINE, started.get(1).getSerializableExtra(LocationIntents.EXTRA_LOCATION_TYPE));
        // a continuous listener gets the cached location at once and stays for the next ones
        client.requestMapLocation(app, kept);
        // Answered from the cache during the call, before any looper runs.
        assertEquals(1, kept.locations.size());

        // removing needs no network
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is taken away and put back around the removal, so the removal must work
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        client.removeLocationListener(app, removed);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Strengths swapped, so the next location weights the two points 30 and 60.
        scans(scan("0b:00:00:00:00:01", -70), scan("0b:00:00:00:00:02", -40));
        // answered at once from the cache, and the service is asked for a fresh location
        client.requestLocation(app, once);
        // A one-shot request answered from the cache stays answered; it gets nothing from the
        // fresh location.
        assertEquals(1, once.locations.size());
        await(() -> kept.locations.size() == 2);
        // Now latitude = -23.5600 / 3 + -23.5590 * 2/3 ≈ -23.55933.
        assertEquals(-23.5600 / 3 + -23.5590 * 2 / 3, kept.locations.get(1).getLatitude(), 1e-9);
        assertEquals(1, removed.locations.size());
        assertEquals(1, once.locations.size());

        client.removeLocationListener(app, kept);
        await(() -> !started.get(started.size() - 1).getBooleanExtra(LocationIntents.EXTRA_REGISTER, true));
    }

    void broadcast(boolean stationary) throws Exception {
        LocationIntents.sendLocationBroadcast(app, new AdLoadListener(new JSONObject().put("lat", -23.56).put("lng", -46.65)
                .put("outdoor", true).put("stationary", stationary)), new ReportMessage());
        // A condition that already holds runs one round: idle the looper and collect started
        // intents.
        await(() -> true);
    }

    @Test
    public void crowdSourcingSessionsStartOnAStationaryFixAndEndAsTheRulesSay() throws Exception {
        // The service is never run, so started holds only the crowd-sourcing listener's own
        // intents.
        serve = false;
        // A session holds a wake lock, which needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        CrowdSourcingListener.getInstance(app).start();
        broadcast(false);
        assertTrue(started.isEmpty());
        broadcast(true);
        assertEquals(LocationPriority.CROWD_SOURCING, started.get(0).getSerializableExtra(LocationIntents.EXTRA_LOCATION_TYPE));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // the time slot ends the session
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // After the 5 minute slot the session ends with an unregister intent and frees its wake
        // lock.
        await(() -> started.size() == 2);
        assertFalse(started.get(1).getBooleanExtra(LocationIntents.EXTRA_REGISTER, true));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // no new session within the minimum interval of the last one
        broadcast(true);
        // Still 2: a stationary fix within the minimum interval starts nothing.
        assertEquals(2, started.size());

        // Clearing the listener's stored state lets a session start again at once.
        app.getSharedPreferences("in.ubee.api.location.CSLocationListener", 0).edit().clear().commit();
        broadcast(true);
        assertEquals(3, started.size());
        // three moving fixes in a row end it
        broadcast(false);
        // A stationary fix breaks the run of moving ones, so the count starts again after it.
        broadcast(true);
        broadcast(false);
        broadcast(false);
        assertEquals(3, started.size());
        // The third moving fix in a row ends the session.
        broadcast(false);
        assertEquals(4, started.size());
        assertFalse(started.get(3).getBooleanExtra(LocationIntents.EXTRA_REGISTER, true));
    }
}
