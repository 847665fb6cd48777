package in.ubee.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import in.ubee.api.location.LocationClient;
import in.ubee.api.models.AddressData;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.api.models.ProviderSet;
import in.ubee.api.models.ReportMessage;

/**
 * Main location fetching executor
 */
public class LocationFetcher {

    private static final String LOG_TAG = LogTags.tagFor(LocationFetcher.class);

    private final Context context;
    private final ReportMessage requestor;
    private final LocationFix request;
    private final LocationCallback callback;

    public LocationFetcher(Context context, LocationFix request, ReportMessage requestor, LocationCallback callback) {
        this.context = context;
        this.request = request;
        this.requestor = requestor;
        this.callback = callback;
    }

    /**
     * Synchronously makes a location request.
     */
    public void run() {
        ProviderSet locationProvider = new ProviderSet(ProviderSet.Provider.UBEE_LOCATION);
        ProviderSet geocodeProvider = new ProviderSet(ProviderSet.Provider.GEOCODE);
        ProviderSet networkProvider = new ProviderSet(ProviderSet.Provider.NETWORK);

        // check if geocoding request is necessary
        if (request.isGeocodeRequired()) {
            AddressData location = geocodeAt(request.getLatitude(), request.getLongitude(), geocodeProvider);
            if (location != null) {
                request.setAddress(location);
            }
        }

        // elapsedRealtime is monotonic, so the measured duration does not jump with wall-clock
        // changes.
        long start = SystemClock.elapsedRealtime();
        AdLoadListener result;
        try {
            result = LocationClient.getInstance(context).fetchLocation(request);
            locationProvider.setSucceeded(true);
            networkProvider.setSucceeded(true);
            if (!geocodeProvider.isSucceeded() && needsGeocode(result)) {
                AddressData location = geocodeAt(result.getLatitude(), result.getLongitude(), geocodeProvider);
                if (location != null) {
                    result.setAddress(location);
                }
            }
        } catch (AdRequestException ex) {

            // rethrow framework errors
            if (ex instanceof AdConfigException) {
                // Configuration errors go to the exception handler. No providers are added and
                // onLocated is not called.
                callback.uncaughtException(Thread.currentThread(), ex);
                return;
            }

            // set default location and handle failure
            if (ex instanceof LocateFailure) {
                // A LocateFailure marks the location provider disabled. Other request errors only
                // leave it unsucceeded.
                locationProvider.setEnabled(false);
            }
            result = new AdLoadListener();
            if (request.isGeocodeRequired()) {
                result.setSource(request.getSource());
                if (request.getAddress() != null) {
                    AddressData address = request.getAddress();
                    // A new AddressData is built so the result does not share the request's
                    // address object.
                    result.setAddress(new AddressData(address.getCountry(), address.getStreet(), address.getCity(), address.getPostalCode()));
                }
            }

        } finally {
            // Runs on every path, so the location provider always carries a timestamp and
            // duration.
            locationProvider.setTimestamp(System.currentTimeMillis());
            locationProvider.setDuration(SystemClock.elapsedRealtime() - start);
        }
        // All three providers are reported even when a step was skipped or failed. The geocode
        // provider stays unsucceeded if no geocode ran.
        requestor.addProvider(geocodeProvider);
        requestor.addProvider(locationProvider);
        requestor.addProvider(networkProvider);

        // handle response
        callback.onLocated(result, request, requestor);
    }

    /**
     * Make a reverse-geocoding request
     *
     * @param latitude latitude
     * @param longitude longitude
     * @param providerSet statistics holder
     * @return received address or null
     */
    @Nullable
    private AddressData geocodeAt(double latitude, double longitude, ProviderSet providerSet) {
        long startDate = System.currentTimeMillis();
        AddressData geocodeResult = LocationClient.getInstance(context).getLocation(latitude, longitude);
        providerSet.setDuration(System.currentTimeMillis() - startDate);
        providerSet.setSucceeded(geocodeResult != null);
        return geocodeResult;
    }

    /**
     * Check if geocoding request is necessary
     * @param location last received location
     * @return true if reverse-geocoding request is needed
     */
    private boolean needsGeocode(AdLoadListener location) {
        AddressData locationAddress = location.getAddress();
        // Both coordinates must be present, and the address must be missing or have all four
        // fields null. && binds tighter than ||.
        return
            location.getLatitude() != null && location.getLongitude() != null &&
            (
                locationAddress == null ||
                locationAddress.getStreet() == null &&
                locationAddress.getCity() == null &&
                locationAddress.getPostalCode() == null &&
                locationAddress.getCountry() == null
            );
    }
}
