/*
 * Delivers location results to OnLocationListener callbacks, each either lasting or single-shot as
 * recorded in the singleShot map. Any indoor or outdoor result is copied into a Location and sent
 * to every callback, and anything else becomes an UNAVAILABLE error. After a single-shot callback
 * is notified, it is unregistered and its flag is dropped.
 */
package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.LocationDispatcher;
import in.ubee.private_.LocationPriority;

import java.util.HashMap;
import java.util.List;

/**
 * A subscriber can call an interface when a location changes
 */
public class LocationSubscriber extends ListenerRegistry<OnLocationListener>
{
    /**
     * Maps each registered callback to whether it is removed after its first notification. The
     * notify methods unbox this value, so each callback in the list needs an entry.
     */
    private final HashMap<OnLocationListener, Boolean> singleShot;

    public LocationSubscriber(Context context)
    {
        super(context);
        singleShot = new HashMap<OnLocationListener, Boolean>();
    }

    @Override
    public void addListener(Context context, OnLocationListener callback)
    {
        // Plain registration is never single-shot.
        register(context, callback, false);
    }

    public void register(Context context, OnLocationListener callback, boolean singleShot)
    {
        // With a last known location the callback is answered at once; a single-shot callback is
        // then not registered for later updates.
        AdLoadListener lastKnownLocation = LocationDispatcher.getCachedLocation(context);
        if (lastKnownLocation.hasLocation())
        {
            callback.onLocationChanged(new Location(
                    lastKnownLocation.getLatitude(),
                    lastKnownLocation.getLongitude(),
                    lastKnownLocation.getAccuracy(),
                    lastKnownLocation.getAltitude(),
                    lastKnownLocation.getSpeed(),
                    lastKnownLocation.getRetailId(),
                    lastKnownLocation.getTime(),
                    lastKnownLocation.getSource()
            ));
        }
        if (!lastKnownLocation.hasLocation() || !singleShot)
        {
            // The flag is written before the callback is handed to the registry. A repeat
            // registration overwrites the flag, while the registry ignores the duplicate callback.
            this.singleShot.put(callback, singleShot);
            super.addListener(context, callback);
        }
    }

    @Override
    public void onLocationData(AdLoadListener location, ReportMessage errorReportMessage)
    {
        // A result that is neither indoor nor outdoor reaches every callback as
        // LocationError.UNAVAILABLE.
        if (location.isIndoor() || location.isOutdoor())
        {
            notifyLocation(new Location(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), location.getAltitude(), location.getSpeed(),
                    location.getRetailId(), location.getTime(), location.getSource()));
        }
        else
        {
            notifyError(LocationError.UNAVAILABLE);
        }
    }

    private void notifyError(LocationError error)
    {
        List<OnLocationListener> callbacks = getListeners();
        if (callbacks != null)
        {
            for (OnLocationListener callback : callbacks)
            {
                callback.onError(error);
                if (singleShot.get(callback))
                {
                    // removeListener hands the removal to ThreadDispatcher rather than editing the
                    // list here, while the flag is dropped at once.
                    removeListener(callback);
                    singleShot.remove(callback);
                }
            }
        }
    }

    private void notifyLocation(Location location)
    {
        List<OnLocationListener> callbacks = getListeners();
        if (callbacks != null)
        {
            for (OnLocationListener callback : callbacks)
            {
                callback.onLocationChanged(location);
                if (singleShot.get(callback))
                {
                    removeListener(callback);
                    singleShot.remove(callback);
                }
            }
        }
    }

    @Override
    public LocationPriority getPriority()
    {
        // Subscribers ask for COARSE priority and attach no extras.
        return LocationPriority.COARSE;
    }

    @Override
    public Bundle getExtras()
    {
        return null;
    }
}
