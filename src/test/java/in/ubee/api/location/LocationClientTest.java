package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.LocationManager;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.AdsCredentials;
import in.ubee.api.models.AddressData;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.MapsCredentials;
import in.ubee.models.RetailMap;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.LocateFailure;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * One recording callback serves both the retail info and the maps, so it is passed as a raw
 * AdCallback.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.StreetGeocoder.class)
public class LocationClientTest {

    private Application app;
    private LocationClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        Reset.sdk();
        // The geocoder's count is static and shared by all tests, so it starts again from 0 here.
        LocationServiceTest.StreetGeocoder.asked = 0;
        client = LocationClient.getInstance(app);
        // Retail maps need MapsCredentials; the last test switches to AdsCredentials to see them
        // refused.
        client.setToken(new MapsCredentials(app, "app-1", "secret"));
    }

    @After
    public void tearDown() throws Exception {
        Reset.restore();
    }

    @Test
    public void fetchLocationLocatesIndoorsAtTheStrongestAccessPointsRetail() throws Exception {
        LocationFix fix = new LocationFix();
        // weights 60 and 30 in the retail; the outdoor one is weaker than the strongest
        fix.setWifiScans(Arrays.asList(LocationServiceTest.scan("0a:00:00:00:00:01", -40),
                LocationServiceTest.scan("0a:00:00:00:00:03", -70), LocationServiceTest.scan("0b:00:00:00:00:01", -50)), 7L);
        // A GPS device fix makes the result isGps; the indoor position still comes from the access
        // points.
        android.location.Location device = new android.location.Location(LocationManager.GPS_PROVIDER);
        device.setLatitude(-23.5);
        device.setLongitude(-46.6);
        fix.setLocation(device);

        AdLoadListener location = client.fetchLocation(fix);
        assertTrue(location.isIndoor() && location.isKnownRetail() && location.isGps() && location.isStationary());
        assertEquals("paulista-mall", location.getRetailId());
        // Weighted by 60 and 30: x = (240 + 420) / 90 ≈ 7.33, y = (360 + 480) / 90 ≈ 9.33.
        assertEquals((60 * 4 + 30 * 14) / 90f, location.getX(), 1e-4);
        assertEquals((60 * 6 + 30 * 16) / 90f, location.getY(), 1e-4);
        assertEquals(0, location.getFloor());
        // Weights 60:30 are 2:1, so latitude ≈ -23.56143.
        assertEquals(-23.5614 * 2 / 3 + -23.5615 / 3, location.getLatitude(), 1e-9);

        // nothing known and no device fix: an unknown place
        fix = new LocationFix();
        // An unknown access point with no device fix gives neither indoor nor outdoor, and no
        // location.
        fix.setWifiScans(Collections.singletonList(LocationServiceTest.scan("0c:00:00:00:00:09", -30)), 8L);
        location = client.fetchLocation(fix);
        assertFalse(location.hasLocation() || location.isIndoor() || location.isOutdoor());
    }

    @Test
    public void getLocationGeocodesOnceForNearbyPlaces() {
        AddressData address = client.getLocation(-23.5614, -46.6559);
        assertEquals("BR", address.getCountry());
        assertEquals("Avenida Paulista", address.getStreet());
        assertEquals("Sao Paulo", address.getCity());
        assertEquals("01310-100", address.getPostalCode());
        // within 10 m the last place is reused, further away the geocoder is asked again
        assertSame(address, client.getLocation(-23.56142, -46.65592));
        // The second point is about 3 m away (0.00002° on each axis), so the geocoder was asked
        // only once.
        assertEquals(1, LocationServiceTest.StreetGeocoder.asked);
        // 0.01° of latitude, about 1.1 km, is past the 10 m reuse distance.
        client.getLocation(-23.5714, -46.6559);
        assertEquals(2, LocationServiceTest.StreetGeocoder.asked);
    }

    @Test
    public void retailInfoAndMapsComeFromTheServerAndMapsNeedMapsCredentials() {
        final List<Object> got = new ArrayList<>();
        AdCallback<Object> callback = new AdCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.add(result);
            }

            @Override
            public void onError(AdRequestException error) {
                got.add(error);
            }
        };
        // The asserts read got right after these calls, so both callbacks have run by the time the
        // calls return.
        client.fetchRetailInfo("paulista-mall", (AdCallback) callback);
        client.fetchRetailMaps("paulista-mall", (AdCallback) callback);
        assertEquals(0.05, ((JSONObject) got.get(0)).optDouble("map_scale"), 1e-9);
        assertEquals("p-ground", ((List<RetailMap>) got.get(1)).get(0).getId());

        client.setToken(new AdsCredentials(app, "app-1", "secret"));
        client.fetchRetailMaps("paulista-mall", (AdCallback) callback);
        // Index 2 is the maps request made with AdsCredentials, refused with a LocateFailure.
        assertTrue(got.get(2) instanceof LocateFailure);
    }
}
