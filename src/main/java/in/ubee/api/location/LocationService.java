/*
 * Runs the location tracker as a started service. Each start intent is handed to one background
 * handler thread, where its extras are read in a fixed order: set the token, start or stop the
 * LocationTracker, change its priority and timeout, request an update and load goal locations.
 * When the location module is inactive, it instead broadcasts an empty result with a report
 * marking the service disabled, then stops tracking. The service is also an
 * UncaughtExceptionHandler that reports the error and stops tracking.
 */
package in.ubee.api.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import in.ubee.api.Sdk;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.AuthToken;
import in.ubee.private_.BackgroundHandler;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogTags;

import java.util.List;

import org.json.JSONObject;

/**
 * Location service that notifies when user location changes
 */
@SuppressLint("Registered")
public final class LocationService extends Service implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.tagFor(LocationService.class);

    private BackgroundHandler mMessageHandler;

    private LocationTracker mTracker;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The background thread is started before the tracker is built, because the tracker uses
        // it for timeouts and its connectivity receiver. The thread is given the service itself.
        this.mMessageHandler = new BackgroundHandler("LocationService", this);
        this.mMessageHandler.start();
        this.mTracker = new LocationTracker(this, mMessageHandler);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Intents are handled on the handler thread one after another, not on the main thread, and
        // a null intent is skipped.
        mMessageHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (intent != null)
                {
                    onHandleIntent(intent);
                }
            }
        });
        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // unless new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    private void onHandleIntent(Intent intent)
    {
        if (Sdk.Module.LOCATION.isActive())
        {
            // A token start sets the client token and falls back to COARSE tracking under a
            // timeout. The tracker then stops by itself unless a later registration cancels that
            // timeout.
            if (intent.hasExtra(LocationIntents.EXTRA_START_WITH_TOKEN))
            {
                AuthToken token = (AuthToken) intent.getSerializableExtra(LocationIntents.EXTRA_AUTHENTICATION_TOKEN);
                LocationClient.getInstance(LocationService.this).setToken(token);
                mTracker.setLocationType(LocationPriority.COARSE);
                mTracker.scheduleTimeout();
            }
            if (LocationIntents.ACTION_STOP.equals(intent.getAction()))
            {
                mTracker.stop();
            }
            else
            {
                // Every intent other than ACTION_STOP starts the tracker. start only rebuilds
                // parts that are missing or stopped, so repeated intents reuse running parts.
                mTracker.start(LocationService.this);
            }
            // Only the presence of the extra is checked. A registration carries a priority and
            // cancels the timeout. unregisterLocation sends the extra as false without a priority,
            // so it lands in the COARSE branch with a new timeout.
            if (intent.hasExtra(LocationIntents.EXTRA_REGISTER))
            {
                if (intent.hasExtra(LocationIntents.EXTRA_LOCATION_TYPE))
                {
                    LocationPriority type = (LocationPriority) intent.getSerializableExtra(LocationIntents.EXTRA_LOCATION_TYPE);
                    mTracker.setLocationType(type);
                    mTracker.cancelTimeout();
                }
                else
                {
                    mTracker.setLocationType(LocationPriority.COARSE);
                    mTracker.scheduleTimeout();
                }
            }
            if (intent.hasExtra(LocationIntents.EXTRA_REQUEST))
            {
                // The boolean is the force flag, and registerLocation always sends true.
                boolean force = intent.getBooleanExtra(LocationIntents.EXTRA_REQUEST, false);
                mTracker.requestUpdate(force);
            }
            if (intent.hasExtra(LocationIntents.EXTRA_GOALS))
            {
                String json = intent.getStringExtra(LocationIntents.EXTRA_GOALS);
                // Invalid goal JSON is ignored, and the previous goal list stays in place.
                try
                {
                    List<Location> goals = Location.parseListFromJSON(new JSONObject(json));
                    mTracker.setGoalLocations(goals);
                }
                catch (Exception ignored)
                {
                }
            }
        }
        else
        {
            // This is the report for an inactive module: the service provider set is disabled and
            // the location provider set is stamped with the current time.
            ReportMessage reportMessage = new ReportMessage();
            ProviderSet serviceProviderSet = new ProviderSet(ProviderSet.Type.UBEE_SERVICE);
            serviceProviderSet.setEnabled(false);
            reportMessage.addProvider(serviceProviderSet);
            ProviderSet locationProviderSet = new ProviderSet(ProviderSet.Type.UBEE_LOCATION);
            locationProviderSet.setTimestamp(System.currentTimeMillis());
            reportMessage.addProvider(locationProviderSet);
            LocationIntents.sendLocationBroadcast(LocationService.this, new AdLoadListener(), reportMessage);
            mTracker.stop();
        }
    }

    @Override
    public void onDestroy()
    {
        if (mMessageHandler != null)
        {
            // Handler may be null if onCreate failed before creating it. Tracking stops with the
            // service, also when the system destroys it.
            mTracker.stop();
            mMessageHandler.stop();
        }
        LocationIntents.sendStopBroadcast(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        ErrorReporter.reportError(TAG, exception, Sdk.Module.LOCATION);
        mTracker.stop();
    }
}
