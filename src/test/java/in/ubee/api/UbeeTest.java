package in.ubee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import in.ubee.private_.ConnectionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.StandInServer;

/**
 * Each step relies on the one before: options made, SDK started, then a second init that must
 * change nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UbeeTest {

    @Test
    public void initTakesTheOptionsKeysOncePerProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer.start();
        // a new process: Robolectric keeps static state from earlier tests
        Field initialized = SdkInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);

        UbeeOptions options = UbeeOptions.newInstance(app);
        options.setAdsKey("test-app", "test-secret");
        options.setMapsKey("maps-app", "maps-secret");
        options.setLogEnabled(false);
        assertEquals("test-app", options.getAdsKey());
        // getInstance is expected to return the options just made by newInstance, so the maps
        // secret set above is visible here.
        assertEquals("maps-secret", UbeeOptions.getInstance(app).getMapsSecret());
        assertTrue(!options.isLogEnabled());

        Ubee.init(app, options);
        assertEquals("test-app", ModelProvider.getAdsCredentials(app).getAppId());
        assertEquals("test-secret", ModelProvider.getAdsCredentials(app).getAppSecret());
        assertEquals("maps-app", ModelProvider.getMapsCredentials(app).getAppId());
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // a normal permission: granted at install
        assertTrue(ConnectionChecker.isAdSupported(app));

        UbeeOptions other = UbeeOptions.newInstance(app);
        // A new options object starts with no ads key; nothing carries over from the first one.
        assertNull(other.getAdsKey());
        other.setAdsKey("other-app", "other-secret");
        // A second init in the same process must keep the first call's credentials.
        Ubee.init(app, other);
        assertEquals("test-app", ModelProvider.getAdsCredentials(app).getAppId());
    }
}
