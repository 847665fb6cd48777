package in.ubee.api.maps;

import android.content.Context;

import in.ubee.api.location.LocationSubscriber;
import in.ubee.private_.LocationPriority;

/**
 * Location listeners for maps: a {@link LocationSubscriber} that asks for FINE tracking.
 */
public final class MapManager extends LocationSubscriber {

    public MapManager(Context context) {
        super(context);
    }

    /**
     * Fixed at FINE for every instance, and the class is final, so it cannot be overridden.
     */
    @Override
    public LocationPriority getPriority() {
        return LocationPriority.FINE;
    }
}
