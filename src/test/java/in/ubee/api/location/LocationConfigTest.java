package in.ubee.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdConfigStore;
import in.ubee.private_.BackoffTask;
import in.ubee.private_.LocatePolicy;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.UpdatableModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationConfigTest {

    @After
    public void tearDown() throws Exception {
        Reset.restore();
    }

    @Test
    public void remoteConfigurationIsRefreshedWhenDueKeptAndReadByTheLocationPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start();
        Reset.sdk();
        // defaults until the first refresh
        assertEquals(TimeUnit.MINUTES.toMillis(1), LocatePolicy.getInterval(app, LocationPriority.FINE));
        // 1 minute and 30 seconds apply until the first refresh has stored the server's values.
        assertEquals(TimeUnit.SECONDS.toMillis(30), AdConfigStore.getGeneralConfig(app).getScanInterval());

        int asked = server.calls("/config/").size();
        final CountDownLatch done = new CountDownLatch(1);
        // No backoff delay or jitter, so the refresh is not held back by BackoffTask.
        BackoffTask.baseDelaySeconds = 0;
        BackoffTask.maxJitterSeconds = 0;
        try {
            assertTrue(AdConfigStore.refreshConfigs(app, new AdCallback<List<UpdatableModel>>() {
                @Override
                public void onSuccess(List<UpdatableModel> models) {
                    // Only a list with no null model releases the latch.
                    if (!models.contains(null)) {
                        done.countDown();
                    }
                }
            }));
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            // The static backoff values are put back to 20 and 10 even on failure, so later tests
            // keep them.
            BackoffTask.baseDelaySeconds = 20;
            BackoffTask.maxJitterSeconds = 10;
        }
        Set<String> names = new HashSet<>();
        for (StandInServer.Call call : server.calls("/config/").subList(asked, server.calls("/config/").size())) {
            names.add(call.path);
        }
        // The refresh asked for five distinct config paths.
        assertEquals(5, names.size());
        assertEquals(45000, LocatePolicy.getInterval(app, LocationPriority.FINE));
        assertEquals(600000, LocatePolicy.getInterval(app, LocationPriority.COARSE));
        assertEquals(15000, AdConfigStore.getGeneralConfig(app).getScanInterval());
        assertFalse(AdConfigStore.getGeneralConfig(app).isNetworkEnabled());
        assertEquals(20000, AdConfigStore.getNetworkConfig(app).getTimeout());

        // up to date, so not fetched again; kept for the next start
        assertFalse(AdConfigStore.refreshConfigs(app, null));
        // Values read after a reset come from what the refresh stored.
        Reset.sdk();
        assertEquals(240000, AdConfigStore.getTrackingConfig(app).getDelay());
        assertEquals(7200000, AdConfigStore.getTrackingConfig(app).getMinInterval());

        // past max_missed_count locations without GPS the long interval applies, except to crowd sourcing
        for (int i = 0; i < 3; i++) {
            // A new AdLoadListener carries no GPS, so each scan counts as a location without GPS.
            LocatePolicy.onScan(new AdLoadListener(), new ReportMessage());
        }
        // The long COARSE interval is twice the 600000 ms above, 1200000 ms; crowd sourcing keeps
        // its 45000 ms.
        assertEquals(1200000, LocatePolicy.getInterval(app, LocationPriority.COARSE));
        assertEquals(45000, LocatePolicy.getInterval(app, LocationPriority.CROWD_SOURCING));
    }

    @Test
    public void theMostAccurateActivePriorityIsAskedFor() {
        // FINE ranks above SMART_TRACKING, then CROWD_SOURCING, then COARSE; a null priority gives
        // way to the other.
        assertEquals(LocationPriority.FINE, LocationPriority.combine(LocationPriority.SMART_TRACKING, LocationPriority.FINE));
        assertEquals(LocationPriority.SMART_TRACKING, LocationPriority.combine(LocationPriority.CROWD_SOURCING, LocationPriority.SMART_TRACKING));
        assertEquals(LocationPriority.CROWD_SOURCING, LocationPriority.combine(LocationPriority.COARSE, LocationPriority.CROWD_SOURCING));
        assertEquals(LocationPriority.COARSE, LocationPriority.combine(null, LocationPriority.COARSE));
    }
}
