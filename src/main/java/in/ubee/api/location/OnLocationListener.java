package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Interface for receiving location changes and location errors
 */
public interface OnLocationListener
{
    /**
     * Called when the location changes
     *
     * @param location new location
     */
    void onLocationChanged(Location location);

    /**
     * Called when there was an error retrieving a location
     *
     * @param locationError code describing the location error
     */
    void onError(LocationError locationError);
}
