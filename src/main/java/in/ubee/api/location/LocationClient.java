package in.ubee.api.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import in.ubee.api.communication.ApiEndpoints;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.InvalidAndroidSDKVersion;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.models.AddressData;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.LocationFix;
import in.ubee.models.RetailMap;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.ApiErrorHandler;
import in.ubee.private_.AuthToken;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.HttpConnection;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocateFailure;
import in.ubee.private_.LocationRequest;
import in.ubee.private_.LogTags;
import in.ubee.private_.PlaceMatcher;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RequestConfig;
import in.ubee.private_.RequestFactory;
import in.ubee.private_.RequestHandler;
import in.ubee.private_.ResultHolder;
import in.ubee.private_.SimpleRequestHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * Client for the location API.
 */
public final class LocationClient
{
    private static final String TAG = LogTags.tagFor(LocationClient.class);
    /**
     * Shared by all requests; handlers are registered once when the class loads.
     */
    private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();
    private static LocationClient instance;

    static
    {
        errorHandlers.addHandler(ApiErrorHandler.DEFAULT);
        errorHandlers.addHandler(RetailException.ERROR_HANDLER);
        errorHandlers.addHandler(RetailMapException.ERROR_HANDLER);
    }

    private AuthToken token;
    private Context context;
    private final PlaceMatcher cache;

    /**
     * Synchronized so only one client exists; the application context is kept so no activity is
     * retained.
     */
    public synchronized static LocationClient getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new LocationClient(context.getApplicationContext());
        }
        return instance;
    }

    private LocationClient(Context context)
    {
        this.context = context;
        this.cache = new PlaceMatcher();
    }

    /**
     * Provides user with AuthToken employed in request for location data
     *
     * @param token AuthToken used for the requests
     */
    public void setToken(AuthToken token)
            throws InvalidAndroidSDKVersion
    {
        // Token and both credentials must be present, and the Android version is checked before the
        // token is replaced.
        Preconditions.checkNotNull(token, "Token");
        Preconditions.checkNotNull(token.getAppId(), "App Id");
        Preconditions.checkNotNull(token.getAppSecret(), "App Secret");
        ConnectionChecker.checkSdkVersion();
        this.token = token;
    }

    /**
     * Attempts to load address data from the local address cache. Attempts reverse geocode if it is not present.
     *
     * @param latitude  Location Latitude
     * @param longitude Location Longitude
     * @return If present then address data otherwise null;
     */
    @Nullable
    public AddressData getLocation(double latitude, double longitude)
    {
        // Cache first; only a fresh geocode result is stored, so cache hits are not written back.
        AddressData addressData = cache.findPlace(latitude, longitude);
        boolean retrieved = addressData != null;
        if (addressData == null)
        {
            Address address = AddressResolver.reverseGeocode(context, latitude, longitude);
            if (address != null)
            {
                addressData = new AddressData(address);
            }
        }
        if (!retrieved && addressData != null)
        {
            cache.setPlace(addressData, latitude, longitude);
        }
        return addressData;
    }

    /**
     * Formulates a request based on the user supplied {@link LocationFix} and awaits the server response.
     *
     * @param info Location info, used to define a request to the server.
     * @return Location and metadata.
     * @throws AdRequestException if the request failed
     */
    public AdLoadListener fetchLocation(final LocationFix info)
            throws AdRequestException
    {
        // Holds the outcome of the request; build is called with false, and the result is read
        // straight after it returns.
        final ResultHolder<AdLoadListener> result = new ResultHolder<AdLoadListener>();
        RequestFactory.build(new RequestHandler<AdLoadListener>()
        {
            @Override
            public void handleResult(AdLoadListener location)
            {
                onLocationData(location);
            }

            @Override
            public AdLoadListener parse(byte[] bytes)
                    throws Throwable
            {
                return parseLocation(bytes);
            }

            @Override
            public HttpRequest createRequest()
                    throws Throwable
            {
                Preconditions.checkNotNull(info, "LocationData");
                // Token check runs when the request is built, so a missing token surfaces as a
                // request error.
                ConnectionChecker.checkAuthToken(token);
                // The request is tagged with this client's app id before serialising.
                info.setAppId(token.getAppId());
                LocationRequest.Builder request = info.toRequestBuilder();
                HttpConnection connection = new HttpConnection(context, ApiEndpoints.getLocationUrl());
                connection.setBody(request.toByteArray());
                return connection;
            }

            public AdLoadListener parseLocation(byte[] bytes)
                    throws Throwable
            {
                JSONObject response = JsonParser.parser.parse(bytes);
                return new AdLoadListener(response);
            }

            @Override
            public void onError(AdRequestException exception)
            {
                result.setError(exception);
            }

            public void onLocationData(AdLoadListener location)
            {
                result.setResult(location);
            }
        }, errorHandlers, false);
        // Errors collected by the handler are rethrown here to the caller.
        if (result.hasError())
        {
            throw result.getError();
        }
        return result.getResult();
    }

    /**
     * Fetch retail data from the server and use callback to pass the result
     *
     * @param retailId Id of the retail to retrieve
     * @param callback Callback to receive the result
     */
    public void fetchRetailInfo(final String retailId, AdCallback<JSONObject> callback)
    {
        RequestFactory.build(new SimpleRequestHandler(callback)
        {
            @Override
            public HttpRequest createRequest()
                    throws Throwable
            {
                Preconditions.checkNotEmpty(retailId, "RetailId");
                return new HttpConnection(context, ApiEndpoints.getRetailUrl(retailId));
            }
        }, errorHandlers, false);
    }

    public Request fetchRetailMaps(final String retailId, AdCallback<List<RetailMap>> callback)
    {
        return Request.get(RequestFactory.build(new RequestHandler<List<RetailMap>>(callback)
        {
            @Override
            public List<RetailMap> parse(byte[] bytes)
                    throws Throwable
            {
                return parseRetailMaps(bytes);
            }

            @Override
            public HttpRequest createRequest()
                    throws Throwable
            {
                // Maps need a token whose type matches the environment's maps authorization;
                // others fail with LocateFailure.
                checkMapsAuthorization();
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                return new HttpConnection(context, ApiEndpoints.retailMapsEndpoint(retailId).getUrl(), token);
            }

            @Override
            public RequestConfig<?> getRequestConfig()
            {
                return RequestFactory.createConfig(context, token);
            }

            public List<RetailMap> parseRetailMaps(byte[] bytes)
                    throws Throwable
            {
                JSONObject response = JsonParser.parser.parse(bytes);
                // A response without "retail_maps" throws and goes through the error handlers.
                return RetailMap.parseListFromJSONArray(response.getJSONArray("retail_maps"));
            }
        }, errorHandlers, false));
    }

    public String getToken()
    {
        // Empty string when no token has been set.
        return token != null ? token.getAppId() : "";
    }

    private void checkMapsAuthorization()
            throws LocateFailure
    {
        if (token == null || !token.getType().equals(ApiEndpoints.Environment.getMapsAuthorization()))
        {
            throw new LocateFailure("You do not have maps authorization to request this feature");
        }
    }
}
