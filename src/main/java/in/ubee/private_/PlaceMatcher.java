package in.ubee.private_;

import android.location.Location;
import android.support.annotation.Nullable;

import in.ubee.api.models.AddressData;

/**
 * Stores one place with its coordinates.
 *
 * For given coordinates, it returns the place when they lie within 10 meters of it.
 * */
public class PlaceMatcher {

    private AddressData place;
    private double latitude;
    private double longitude;

    @Nullable
    public AddressData findPlace(double latitude, double longitude) {
        // With no place set every lookup returns null.
        if (place != null) {
            float[] data = new float[3];
            // distanceBetween writes the distance in meters into data[0].
            Location.distanceBetween(latitude, longitude, this.latitude, this.longitude, data);
            // we're searching within 10 meters distance
            if (data[0] < 10) {
                return this.place;
            }
        }
        return null;
    }

    public void setPlace(AddressData place, double latitude, double longitude) {
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
