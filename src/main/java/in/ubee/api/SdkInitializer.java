/*
 * Starts the SDK's services once per process in a fixed order. init copies keys and secrets from
 * the options into ModelProvider and configures the connection checker. It then starts the client,
 * error reporting, location, crowd sourcing, user data, version tracking, ad events, geofencing
 * and ad configs. The location and geofencing steps are also public, and each runs at most once
 * behind its AtomicBoolean in initGuards, so calling them before or after init does not start them
 * twice.
 */
package in.ubee.api;

import android.content.Context;

import in.ubee.api.ads.geofencing.GeofencingFacade;
import in.ubee.api.ads.geofencing.GeofencingManager;
import in.ubee.api.ads.geofencing.GeofenceCallback;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationService;
import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.api.profile.UserDataManager;
import in.ubee.models.util.VersionTracker;
import in.ubee.private_.AdConfigStore;
import in.ubee.private_.AdEventTracker;
import in.ubee.private_.CacheManager;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.CrowdSourcingListener;
import in.ubee.private_.ElapsedTimer;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationReceiver;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RuntimeState;
import in.ubee.private_.SdkLog;
import in.ubee.private_.StoredState;
import in.ubee.private_.TaskExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SdkInitializer {
    private static final String logTag = LogTags.tagFor(SdkInitializer.class);
    // guards so that each service is started only once
    static final HashMap<Class<?>, AtomicBoolean> initGuards = new HashMap<>();
    // component classes of the SDK
    final Class<?>[] registeredClasses = {
            AdEventTracker.class,
            RuntimeState.class,
            ModelProvider.class,
            CrowdSourcingListener.class,
            CacheManager.class,
            UbeeClient.class,
            AdConfigStore.class,
            ErrorReporter.class,
            GeofencingFacade.class,
            LocationReceiver.class,
            VersionTracker.class,
            UserDataManager.class,
            StoredState.class,
            TaskExecutors.class,
            LocationDispatcher.class,
            Sdk.Module.class,
            UbeeOptions.class
    };

    private static boolean initialized = false;

    static {
        // Only these two keys are filled, before any method can run; each guard method calls get
        // with its own key, so no other class has an entry.
        initGuards.put(LocationService.class, new AtomicBoolean(false));
        initGuards.put(GeofencingManager.class, new AtomicBoolean(false));
    }

    /**
     * Initializes the SDK once. When no options are given, the stored ones are used.
     *
     * @param context must not be null
     */
    public static void init(final Context context, UbeeOptions ubeeOptions) {
        // The unlocked check skips locking once initialized; the second check inside the lock lets
        // only one thread through.
        if (!initialized) {
            synchronized (SdkInitializer.class) {
                if (!initialized) {
                    // The flag is set before the context check and the service starts. If any
                    // later step throws, later calls still return without running again.
                    initialized = true;
                } else {
                    return;
                }
                Preconditions.checkNotNull(context, "Context");
                ConnectionChecker.prepare();
                ConnectionChecker.prepareDefaults();
                // With null options, the stored singleton from UbeeOptions.getInstance is used, so
                // keys saved by earlier setMapsKey or setAdsKey calls apply.
                if (ubeeOptions == null) {
                    ubeeOptions = UbeeOptions.getInstance(context);
                }
                boolean hasAdsKey = !Preconditions.isEmptyString(ubeeOptions.getAdsKey());
                boolean hasMapsKey = !Preconditions.isEmptyString(ubeeOptions.getMapsKey());
                new ElapsedTimer();
                SdkLog.info("SampleSdk 1.9.3 is running");
                // Credentials are reset here, before the client and location service start,
                // because initLocationService reads them from ModelProvider to choose a token.
                ModelProvider.resetMapsCredentials(context, ubeeOptions.getMapsKey(), ubeeOptions.getMapsSecret());
                ModelProvider.resetAdsCredentials(context, ubeeOptions.getAdsKey(), ubeeOptions.getAdsSecret());
                ConnectionChecker.configure(context, hasMapsKey, hasAdsKey);

                UbeeClient.getInstance(context, ubeeOptions);

                ErrorReporter.start(context, null);

                initLocationService(context);

                CrowdSourcingListener.getInstance(context).start();

                UserDataManager.requestUpdate(context, null);

                VersionTracker.register(context, 10903);

                AdEventTracker.initialize(context, null);

                initGeofencing(context);

                AdConfigStore.refreshConfigs(context, null);

                // Outside development, this logs the device id inside the exact call that
                // setDevelopmentDevices needs, which compares against the same DeepLinkResolver
                // id.
                if (!ubeeOptions.isDevelopmentEnvironment()) {
                    SdkLog.info(String.format("To get test ads on this device, call ubeeOptions.setDevelopmentDevices(\"%s\");",
                            DeepLinkResolver.getDeviceId(context)));
                }
            }
        }
    }

    public static void initLocationService(Context context) {
        // compareAndSet lets only the first caller through, even with concurrent calls. The guard
        // stays true if neither credential is valid, so nothing retries later.
        if (initGuards.get(LocationService.class).compareAndSet(false, true)) {
            context = context.getApplicationContext();
            LocationReceiver.registerIfAllowed(context);
            // Maps credentials win when valid and ads credentials are the fallback; with neither
            // valid, no location service is started.
            if (ModelProvider.getMapsCredentials(context).isValid())
                LocationIntents.startWithToken(context, ModelProvider.getMapsCredentials(context));
            else if (ModelProvider.getAdsCredentials(context).isValid())
                LocationIntents.startWithToken(context, ModelProvider.getAdsCredentials(context));
        }
    }

    public static void initGeofencing(Context context) {
        if (initGuards.get(GeofencingManager.class).compareAndSet(false, true)) {
            context = context.getApplicationContext();
            ArrayList<GeofenceCallback> callbacks = new ArrayList<>();
            // The list may be left empty, and it is still handed to GeofencingFacade.
            if (NotificationAdManager.isEnabled(context)) {
                callbacks.add(NotificationAdManager.getInstance(context));
            }
            GeofencingFacade.addCallbacks(context.getApplicationContext(), callbacks);
        }
    }

}
