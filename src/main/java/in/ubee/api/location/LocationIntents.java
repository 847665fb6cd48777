package in.ubee.api.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.ReportMessage;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AuthToken;
import in.ubee.private_.LocationPriority;
import in.ubee.private_.LogTags;

import java.util.List;

/**
 * Intents for the {@link LocationService}
 */
public final class LocationIntents
{
    private static final String TAG = LogTags.tagFor(LocationIntents.class);

    public static final String ACTION_STOP = "in.ubee.service.stop";
    public static final String ACTION_STOPPING = "in.ubee.service.stopping";
    public static final String EXTRA_START_WITH_TOKEN = "in.ubee.message.wifi_unavailable";
    public static final String LOCATION_SERVICE_RESULT_MESSAGE = "location_service.message_tag";
    public static final String EXTRA_AUTHENTICATION_TOKEN = "in.ubee.service.authentication_token";
    public static final String EXTRA_REGISTER = "in.ubee.service.location.register";
    public static final String EXTRA_LOCATION_TYPE = "in.ubee.service.location.register_type";
    public static final String EXTRA_GOALS = "in.ubee.service.location.extras_location_goals";
    public static final String EXTRA_REQUEST = "service.advertisement.request_message_tag";
    public static final String EXTRA_ERROR_REPORT_MESSAGE = "location_service.error_message_tag";

    /**
     * Broadcasts a location result and its report.
     *
     * @param context Android Context
     * @param location Location to broadcast
     * @param errorReportMessage Metadata to broadcast
     */
    public static void sendLocationBroadcast(Context context, AdLoadListener location,
            ReportMessage errorReportMessage)
    {
        // Delivered to this app's package only, so other apps' receivers never get it.
        Intent intent = new Intent(getLocationAction(context));
        intent.setPackage(context.getPackageName());
        if (location != null)
        {
            intent.putExtra(LOCATION_SERVICE_RESULT_MESSAGE, location);
        }
        if (errorReportMessage != null)
        {
            intent.putExtra(EXTRA_ERROR_REPORT_MESSAGE, errorReportMessage);
        }
        context.sendBroadcast(intent);
    }

    /**
     * Notify listeners that the location service is stopping
     *
     * @param context Android Context
     */
    public static void sendStopBroadcast(Context context)
    {
        Intent stopIntent = new Intent();
        stopIntent.setAction(ACTION_STOPPING);
        context.sendBroadcast(stopIntent);
    }

    /**
     * Start the location service with the given authToken.
     *
     * @param context Android Context
     * @param authToken Authentication token
     */
    public static void startWithToken(Context context, AuthToken authToken)
    {
        Intent serviceIntent = new Intent(context, LocationService.class);
        // This flag makes the service apply the token and start in COARSE mode with a timeout.
        serviceIntent.putExtra(LocationIntents.EXTRA_START_WITH_TOKEN, true);
        serviceIntent.putExtra(LocationIntents.EXTRA_AUTHENTICATION_TOKEN, authToken);
        context.startService(serviceIntent);
    }

    /**
     * Ask the location service for a location update.
     *
     * @param context Android Context
     * @param force true to ask for the update even when the location policy would not allow it
     */
    public static void requestLocationUpdate(Context context, boolean force)
    {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(LocationIntents.EXTRA_REQUEST, force);
        context.startService(intent);
    }

    /**
     * Register a location listener at the location service.
     *
     * @param context  Android Context
     * @param priority Location mode
     * @param bundle   Extra data attached to registered listener
     */
    public static void registerLocation(Context context, LocationPriority priority, Bundle bundle)
    {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(LocationIntents.EXTRA_REGISTER, true);
        intent.putExtra(LocationIntents.EXTRA_LOCATION_TYPE, priority);
        // Registration also asks for an update right away.
        intent.putExtra(LocationIntents.EXTRA_REQUEST, true);
        if (bundle != null)
        {
            intent.putExtras(bundle);
        }
        context.startService(intent);
    }

    /**
     * Unregister the location listeners that were attached to the location service
     *
     * @param context Android Context
     */
    public static void unregisterLocation(Context context)
    {
        Intent intent = new Intent(context, LocationService.class);
        // Only the key's presence counts in the service, so this is handled like a register
        // without a priority: COARSE with a timeout.
        intent.putExtra(LocationIntents.EXTRA_REGISTER, false);
        context.startService(intent);
    }

    /**
     * Start the location service with the given extras, if any.
     *
     * @param context Android Context
     * @param extras  Extras passed to the service
     */
    public static void startWithExtras(Context context, Bundle extras)
    {
        if (extras != null)
        {
            Intent serviceIntent = new Intent(context, LocationService.class);
            serviceIntent.putExtras(extras);
            context.startService(serviceIntent);
        }
    }

    public static Bundle createGoalsBundle(List<Location> goals)
    {
        Bundle extras = new Bundle();
        try
        {
            // On a mapping failure the bundle comes back empty and the service keeps its current
            // goals.
            extras.putString(LocationIntents.EXTRA_GOALS, Location.parseListToJSON(goals).toString());
        }
        catch (InvalidMappingException e)
        {
            e.printStackTrace();
        }
        return extras;
    }

    public static String getLocationAction(Context context)
    {
        return context.getPackageName() + ".action.new_location_action";
    }
}
