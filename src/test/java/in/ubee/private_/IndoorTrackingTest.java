package in.ubee.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import in.ubee.api.location.LocationClient;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationService;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.MapsCredentials;
import in.ubee.api.models.ReportMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class IndoorTrackingTest {

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s, with the main looper's pending tasks run each
        // round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The device's motion sensors, fed through Robolectric's sensor manager. */
    static final class Device {
        final ShadowSensorManager shadow;
        final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        /**
         * Sensor timestamps start at 1 s, in nanoseconds.
         */
        private long ns = 1_000_000_000L;

        Device(Context context) {
            shadow = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
            shadow.addSensor(accelerometer);
            shadow.addSensor(magnetometer);
            shadow.addSensor(gyroscope);
        }

        /** True once the collector registered for all three (the gyroscope is the last). */
        boolean listening() {
            List<SensorEventListener> listeners = shadow.getListeners();
            // Checks only the first listener; the gyroscope is the last of the three sensors to be
            // registered.
            return !listeners.isEmpty() && shadow.hasListener(listeners.get(0), gyroscope);
        }

        /**
         * Held flat with its top pointing (magnetic) east, at 100 Hz: still for a second, then walking at two
         * steps a second (vertical swing 2.5 m/s², forward 1.2 m/s²). Paced: the tracking worker drains a
         * bounded queue.
         */
        void walkEast(double seconds) throws InterruptedException {
            // (1 + seconds) × 100 samples, 10 ms apart in sensor time: 4 s of walking gives 500
            // samples.
            for (int i = 0; i < (1 + seconds) * 100; i++, ns += 10_000_000L) {
                double phase = i < 100 ? 0 : 4 * Math.PI * (i - 100) / 100.0;
                // sin(phase − π/2) is −cos(phase): the forward push runs a quarter cycle behind
                // the vertical swing.
                send(accelerometer, 0, (float) (i < 100 ? 0 : 1.2 * Math.sin(phase - Math.PI / 2)),
                        (float) (SensorManager.GRAVITY_EARTH + 2.5 * Math.sin(phase)));
                send(gyroscope, 0, 0, 0);
                // The magnetometer reports at half the rate, 50 Hz.
                if (i % 2 == 0) {
                    send(magnetometer, -20, 0, -40);    // north and down, seen from a device turned east
                }
                // Without this pause the samples could outrun the worker's bounded queue.
                Thread.sleep(1);
            }
        }

        private void send(Sensor sensor, float... values) {
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(ns).build());
        }
    }

    @Test
    public void anIndoorResultIsTrackedOnTheRetailMapWithTheStepsUntilItGoesStale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        Device device = new Device(app);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        LocationClient.getInstance(app).setToken(new MapsCredentials(app, "maps-key", "maps-secret"));
        // NaN until the first broadcast, so the await below cannot pass early.
        final float[] published = {Float.NaN, Float.NaN};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AdLoadListener location = (AdLoadListener) intent.getSerializableExtra(LocationIntents.LOCATION_SERVICE_RESULT_MESSAGE);
                published[0] = location.getX();
                published[1] = location.getY();
            }
        }, new IntentFilter(LocationIntents.getLocationAction(app)), Context.RECEIVER_NOT_EXPORTED);
        // as the service's LocationTracker builds and drives it
        Callback callback = new Callback(service, new in.ubee.api.location.LocationTracker(service, new BackgroundHandler("test")));
        callback.setLocationType(LocationPriority.FINE);
        long staleAt = System.currentTimeMillis() + 8000;    // the result is 2:52 old: stale after 8 s without fixes
        // time lies 172 s before now, 2:52; it becomes 180 s old when staleAt is reached.
        callback.reportLocation(new AdLoadListener(new JSONObject("{lat: -23.5614, lng: -46.6559, accuracy: 8, wifi: true,"
                + " indoor: true, known_retail: true, source: paulista-mall, retail_id: paulista-mall, x: 4, y: 6, floor: 0}")
                .put("time", staleAt - 180_000)), new ReportMessage());
        await(() -> published[0] == 4 && published[1] == 6 && device.listening());

        // 7 × 0.67 m = 4.69 m, × 0.05 = 0.2345 map units, the distance checked below.
        device.walkEast(4);    // 7 steps of 0.67 m; the map has 0.05 units a metre and is turned 30°
        // east of magnetic north is 90° + declination east of true north; the map turns that 30° + 90° anticlockwise
        double angle = Math.toRadians(120 - new GeomagneticField(-23.5614f, -46.6559f, 0, staleAt).getDeclination());
        await(() -> {
            // Moving the clock 100 ms each round lets the 700 ms steps of the published position
            // come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));    // the published position walks in 700 ms steps
            return Math.hypot(published[0] - 4 - 0.2345 * Math.cos(angle), published[1] - 6 - 0.2345 * Math.sin(angle)) < 0.005;
        });
        // The walk must be seen before the result goes stale, or the check after the sleep proves
        // nothing.
        assertTrue(System.currentTimeMillis() < staleAt);
        assertTrue(!shadowOf(service).isStoppedBySelf() && device.listening());

        Thread.sleep(Math.max(0, staleAt - System.currentTimeMillis()));
        await(() -> shadowOf(service).isStoppedBySelf());    // the tracking stopped, the service with it
        // Stopping also removed every sensor listener.
        assertTrue(device.shadow.getListeners().isEmpty());
    }

    @Test
    public void walkingWithTheDeviceHeldFlatGivesStepsTowardItsTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device(app);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Callback callback = new Callback(service, new in.ubee.api.location.LocationTracker(service, new BackgroundHandler("test")));
        TrackingEngine engine = new TrackingEngine(callback, app);
        List<PositionUpdate> steps = Collections.synchronizedList(new ArrayList<PositionUpdate>());
        engine.addListener(steps::add);
        // No latitude or longitude, so east here is magnetic east with no correction.
        engine.start(new AdLoadListener());    // no position: no declination
        SensorCollector collector = new SensorCollector(app, engine, callback);
        collector.start();
        await(device::listening);

        device.walkEast(4);
        await(() -> steps.size() == 7);    // the last swing has no recovery yet
        collector.stop();
        engine.stop();
        for (int i = 0; i < 7; i++) {
            PositionUpdate step = steps.get(i);
            assertEquals(ShotInfo.ShotType.HAND, step.type);
            // Sensor time starts at 1 s and the first second is still, so walking starts at 2 s;
            // steps come 0.5 s apart.
            assertEquals(2.07 + i * 0.5, step.start, 0.01);    // the walk starts at 2 s
            assertEquals(0.67, step.getPosition().getX(), 0.01);    // east, 0.45 m × (peak − min)^¼
            assertEquals(0, step.getPosition().getY(), 0.01);
        }
    }

    @Test
    public void sensorsStoppedRightAfterTheyStartStayUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device device = new Device(app);
        for (int i = 0; i < 10; i++) {    // each stop comes before, while or after its worker registers
            SensorCollector collector = new SensorCollector(app, sample -> { }, null);
            collector.start();
            collector.stop();
        }
        // Gives any worker that registers late the time to do so, so a leftover listener would
        // show below.
        Thread.sleep(200);
        assertTrue(device.shadow.getListeners().isEmpty());
    }
}
