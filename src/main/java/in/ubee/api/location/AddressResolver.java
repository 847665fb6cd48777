/*
 * Turns a latitude and longitude into one Android Address by asking the platform Geocoder for up
 * to ten results in English and folding them into a single result. The first result is the base.
 * Its null country code, admin area, sub-admin area, locality and sub-locality are filled from
 * later results in order. The merged address is returned as soon as
 * ConnectionChecker.isValidAddress accepts those five fields.
 */
package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.LogTags;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for geocoding
 */
public final class AddressResolver
{
    private static final String TAG = LogTags.tagFor(AddressResolver.class);

    /**
     * Private constructor, since only the static method is used.
     */
    private AddressResolver()
    {
    }

    /**
     * Obtain an address for the given latitude and longitude.
     * <p>
     * Missing fields of a result are filled from the following results.
     *
     * @param context   For initialization
     * @param latitude  Latitude
     * @param longitude Longitude
     * @return the first complete address, else the last merged result, otherwise null
     */
    @Nullable
    public static Address reverseGeocode(Context context, double latitude, double longitude)
    {
        // Null when context is null or no addresses come back.
        if (context != null)
        {
            List<Address> addresses = null;
            try
            {
                Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.ENGLISH);
                // Asks for at most 10 candidates. A NullPointerException or IOException from the
                // Geocoder leaves addresses null, so the method returns null.
                addresses = geocoder.getFromLocation(latitude, longitude, 10);
            }
            catch (NullPointerException ignored)
            {
            }
            catch (IOException ignored)
            {
            }
            if (addresses != null)
            {
                Address resolvedAddress = null;
                Address previousAddress = null;
                // After the first pass previousAddress is always the first result, so each later
                // result only fills gaps in it and a field already set is never overwritten.
                // Example: the first result has a null locality, the second has a locality but a
                // null sub-locality, and the third has both; the locality comes from the second
                // and the sub-locality from the third.
                for (Address a : addresses)
                {
                    resolvedAddress = a;
                    // Fill missing fields of the previous result
                    if (previousAddress != null)
                    {
                        if (previousAddress.getCountryCode() == null)
                        {
                            previousAddress.setCountryCode(resolvedAddress.getCountryCode());
                        }
                        if (previousAddress.getAdminArea() == null)
                        {
                            previousAddress.setAdminArea(resolvedAddress.getAdminArea());
                        }
                        if (previousAddress.getSubAdminArea() == null)
                        {
                            previousAddress.setSubAdminArea(resolvedAddress.getSubAdminArea());
                        }
                        if (previousAddress.getLocality() == null)
                        {
                            previousAddress.setLocality(resolvedAddress.getLocality());
                        }
                        if (previousAddress.getSubLocality() == null)
                        {
                            previousAddress.setSubLocality(resolvedAddress.getSubLocality());
                        }
                        resolvedAddress = previousAddress;
                    }
                    if (resolvedAddress != null && ConnectionChecker.isValidAddress(resolvedAddress.getCountryCode(),
                            resolvedAddress.getAdminArea(), resolvedAddress.getSubAdminArea(),
                            resolvedAddress.getLocality(), resolvedAddress.getSubLocality()))
                    {
                        return resolvedAddress;
                    }
                    previousAddress = resolvedAddress;
                }
                // Reached when no merged state passed the check. It returns the first result with
                // every gap filled that later results could fill, or null for an empty list.
                return previousAddress;
            }
        }
        return null;
    }

}
