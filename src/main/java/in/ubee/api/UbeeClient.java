/*
 * Gives app code one process-wide entry point to a remote retail-map and advertising service, plus
 * location and notification-ad controls. Most methods build an anonymous RequestHandler: its
 * createRequest checks preconditions and connectivity and assembles an HTTP request, its parse
 * turns the response bytes into a model, and its getRequestConfig picks the maps or ads
 * credentials. RequestFactory.build runs the handler with the shared errorHandlers registry, and
 * Request.get wraps the result for the caller. Bitmap fetches go through fetchBitmap, and
 * getConfiguration reads its result straight after build returns. Location calls must come from
 * the UI thread and go to the MapManager or LocationSubscriber that the constructor creates once.
 */
package in.ubee.api;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.geofencing.GeofencesServerModel;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.api.ads.notification.NotificationAdRequest;
import in.ubee.api.communication.ApiEndpoints;
import in.ubee.api.communication.Request;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.RetailException;
import in.ubee.api.exception.RetailMapException;
import in.ubee.api.exception.UbeeAPIException;
import in.ubee.api.exception.util.ExceptionMapping;
import in.ubee.api.location.GoalTracker;
import in.ubee.api.location.LocationIntents;
import in.ubee.api.location.LocationSubscriber;
import in.ubee.api.location.OnLocationListener;
import in.ubee.api.maps.MapManager;
import in.ubee.api.models.Ad;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.RetailFeedback;
import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.api.profile.UserData;
import in.ubee.models.Category;
import in.ubee.models.Retail;
import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapDocument;
import in.ubee.models.Store;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.AuthToken;
import in.ubee.private_.CacheManager;
import in.ubee.private_.CachePolicy;
import in.ubee.private_.ConfigRequest;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorHandlerRegistry;
import in.ubee.private_.Graph;
import in.ubee.private_.HeaderProvider;
import in.ubee.private_.HttpConnection;
import in.ubee.private_.HttpRequest;
import in.ubee.private_.JsonParser;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.LocateFailure;
import in.ubee.private_.LogTags;
import in.ubee.private_.ProductParser;
import in.ubee.private_.Preconditions;
import in.ubee.private_.RequestConfig;
import in.ubee.private_.RequestFactory;
import in.ubee.private_.RequestHandler;
import in.ubee.private_.ResultHolder;
import in.ubee.private_.SimpleRequestHandler;
import in.ubee.private_.UpdatableModel;
import in.ubee.private_.AdCallback;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UbeeClient {

	/**
	 * Always the application context, because the private constructor is reached only through
	 * getInstance, which passes context.getApplicationContext(); the singleton therefore keeps no
	 * Activity alive.
	 */
	private final Context appContext;
	/**
	 * Assigned once in initManagers; requestLocation, requestMapLocation and
	 * removeLocationListener all go through this manager.
	 */
	private MapManager mapManager;
	/**
	 * Used only by requestLocationFromDevice, so listeners registered there live apart from those
	 * held by mapManager.
	 */
	private LocationSubscriber locationProvider;
	private GoalTracker locationTracker;
	/**
	 * Set once under the class lock in getInstance and never cleared here, so later calls reuse it
	 * whatever context or options they pass.
	 */
	private static UbeeClient instance;

	private static final String TAG = LogTags.tagFor(UbeeClient.class);
    /**
     * Passed to every request built here except fetchBitmap and reportRetail, which pass null
     * instead; the static block fills it at class load.
     */
    private static final ErrorHandlerRegistry errorHandlers = new ErrorHandlerRegistry();

    static {
        // Runs when the class loads, so the retail, retail-map and advertisement handlers are
        // registered before any request can use the registry.
        errorHandlers.addHandler(RetailException.ERROR_HANDLER);
        errorHandlers.addHandler(RetailMapException.ERROR_HANDLER);
        errorHandlers.addHandler(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Synchronized so that two first calls racing each other still create a single client. Options
     * only take effect on the first call; a later call with different options gets the existing
     * instance unchanged.
     */
    public static synchronized UbeeClient getInstance(@NonNull Context context, UbeeOptions options) {
        if(instance == null) {
            instance = new UbeeClient(context.getApplicationContext(), options);
        }
        return instance;
    }

    /**
     * A null options argument makes the constructor fall back to UbeeOptions.getInstance, but only
     * if no instance exists yet.
     */
    public static UbeeClient getInstance(Context context) {
        return getInstance(context, null);
    }

	private UbeeClient(Context context, UbeeOptions options) {
		this.appContext = context;
        // Options are resolved before anything reads them, because both the logging switch and the
        // cache size come from this object.
        if(options == null) {
            options = UbeeOptions.getInstance(appContext);
        }
        Sdk.setEnabled(options.isLogEnabled());
        // CacheManager is obtained per context rather than owned by this client, and its size is
        // set only when the client is first created.
        CacheManager.getInstance(context).setCacheSize(options.getCacheSize());
		initManagers(context.getApplicationContext(), options);
	}

	/**
	 * Called only from the constructor, which is why these manager fields cannot be final; each
	 * manager receives the application context.
	 */
	private void initManagers(Context context, UbeeOptions options) {
		this.mapManager = new MapManager(context);
        this.locationProvider = new LocationSubscriber(context);
		this.locationTracker = new GoalTracker(context);
	}	

    /**
     * Lists retails with the maps credentials. createRequest fails fast through checkNetworkAccess
     * before any connection is built. parse needs a top-level "retails" array; org.json's
     * getJSONArray throws if that key is missing or not an array, so the problem surfaces as an
     * error rather than as an empty list.
     */
    public Request getRetails(final AdCallback<List<Retail>> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public List<Retail> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                JSONArray array = rawJSON.getJSONArray("retails");
                return Retail.parseListFromJSONArray(array);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkNetworkAccess(appContext);
                // The maps credentials go both to the connection here and, through
                // getRequestConfig, into the request config.
                return new HttpConnection(appContext, ApiEndpoints.retailsUrl(), ModelProvider.getMapsCredentials(appContext));
            }

            @Override
            public AdCallback<List<Retail>> getCallback() {
                return callback;
            }

            @Override
            public RequestConfig<?> getRequestConfig() {
                return RequestFactory.createConfig(appContext, ModelProvider.getMapsCredentials(appContext));
            }
        }, errorHandlers));
    }
	
	/**
	 * The image endpoint URL serves as both the request URL and the cache name, so the same id
	 * always maps to the same cache entry. Passing the maps credentials makes fetchBitmap validate
	 * that token before the request is built.
	 */
	public Request getRetailImage(String id, boolean mustRevalidate, final AdCallback<Bitmap> callback) {
		String url = ApiEndpoints.imageEndpoint(id).getUrl();
		return fetchBitmap(url, callback, url, ModelProvider.getMapsCredentials(appContext));
	}

    /**
     * The id is checked before any request object exists, so an empty id fails in this call itself
     * rather than inside createRequest.
     */
    public Request getRetailImageById(String id, boolean mustRevalidate, final AdCallback<Bitmap> callback) {
        Preconditions.checkNotEmpty(id, "Retail Id");
        String url = ApiEndpoints.retailImageEndpoint(id).getUrl();
        return fetchBitmap(url, callback, url, ModelProvider.getMapsCredentials(appContext));
    }
	
	/**
	 * parse expects a "retail_maps" array. createRequest builds the connection from the endpoint's
	 * ConfigRequest, which carries retailId, while the credentials come from getRequestConfig.
	 */
	public Request getRetailMaps(final String retailId, final AdCallback<List<RetailMap>> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public List<RetailMap> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                JSONArray array = rawJSON.getJSONArray("retail_maps");
                return RetailMap.parseListFromJSONArray(array);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkNetworkAccess(appContext);
                final ConfigRequest request = ApiEndpoints.retailMapsEndpoint(retailId);
                return new HttpConnection(appContext, request);
            }

            @Override
            public AdCallback<List<RetailMap>> getCallback() {
                return super.getCallback();
            }

			@Override
			public RequestConfig<?> getRequestConfig() {
				return RequestFactory.createConfig(appContext, ModelProvider.getMapsCredentials(appContext));
			}
        }, errorHandlers));
	}
	
	/**
	 * The response is not parsed as JSON: the raw bytes go straight into RetailMapDocument. Both
	 * ids are checked inside createRequest rather than up front, and the built URL is also the
	 * cache key.
	 */
	public Request getRetailMapData(final String retailId, final String retailMapId, final boolean mustRevalidate, final AdCallback<RetailMapDocument> callback) {
		return Request.get(RequestFactory.build(new RequestHandler() {

            @Override
            public RetailMapDocument parse(byte[] response) throws Throwable {
                return new RetailMapDocument(response);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "Retail Id");
                Preconditions.checkNotEmpty(retailMapId, "RetailMap Id");
                final String url = ApiEndpoints.retailMapDataEndpoint(retailId, retailMapId).getUrl();
                final HttpRequest request =  new HttpRequest(appContext, url);
                request.setHeaderProvider(HeaderProvider.defaultHeaders());
                // A caller asking for revalidation gets Mode.FORCE_UPDATE; otherwise a cached copy
                // may serve (Mode.DEFAULT).
                final CachePolicy policy = mustRevalidate ?
                        new CachePolicy(url, CachePolicy.Mode.FORCE_UPDATE) :
                        new CachePolicy(url, CachePolicy.Mode.DEFAULT);
                request.setCachePolicy(policy);
                return request;
            }

            @Override
            public AdCallback<RetailMapDocument> getCallback() {
                return callback;
            }

			@Override
			public RequestConfig<?> getRequestConfig() {
				return RequestFactory.createConfig(appContext, ModelProvider.getMapsCredentials(appContext));
			}
		}, errorHandlers));
	}
	
	/**
	 * Validation runs before the network check, so a bad id or null locale is reported even when
	 * offline. The locale travels as a "locale" query parameter formatted by LocaleUtils, and
	 * parse reads the "areas" array into Store objects.
	 */
	public Request getStores(final String retailId, final Locale locale, final AdCallback<List<Store>> callback) {
        return Request.get(RequestFactory.build(new RequestHandler() {

            @Override
            public List<Store> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                JSONArray array = rawJSON.getJSONArray("areas");
                return Store.parseListFromJSONArray(array);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "retail id");
                Preconditions.checkNotNull(locale, "Locale");
                ConnectionChecker.checkNetworkAccess(appContext);
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.storesEndpoint(retailId));
                connection.addParameter("locale", LocaleUtils.format(locale));
                return connection;
            }

            @Override
            public AdCallback<List<Store>> getCallback() {
                return callback;
            }

            @Override
            public RequestConfig<?> getRequestConfig() {
                return RequestFactory.createConfig(appContext, ModelProvider.getMapsCredentials(appContext));
            }
        }, errorHandlers));
	}

	/**
	 * parse builds a product graph. It pulls the product array out of the response, parses each
	 * product, and hands the resulting nodes to Graph. Responses are cached under the endpoint URL
	 * with Mode.DEFAULT, so repeated calls for the same retailId can share an entry.
	 */
	public Request getRetailDetails(final String retailId, final AdCallback<Graph<ProductParser>> callback) {
		return Request.get(RequestFactory.build(new RequestHandler() {

            @Override
            public Graph<ProductParser> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                List<ProductParser> products = ProductParser.parseList(ProductParser.toArray(rawJSON));
                return new Graph<ProductParser>(ProductParser.toNodes(products));
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(retailId, "retail id");
                ConnectionChecker.checkNetworkAccess(appContext);
                final ConfigRequest config = ApiEndpoints.retailDetailsEndpoint(retailId);
                final HttpConnection connection = new HttpConnection(appContext, config);
                connection.setCachePolicy(new CachePolicy(config.getUrl(), CachePolicy.Mode.DEFAULT));
                return connection;
            }

            @Override
            public AdCallback<Graph<ProductParser>> getCallback() {
                return callback;
            }

			@Override
			public RequestConfig<?> getRequestConfig() {
				return RequestFactory.createConfig(appContext, ModelProvider.getMapsCredentials(appContext));
			}
		}, errorHandlers));
	}

    /**
     * Requests a new {@link in.ubee.api.models.Ad}
     * @param adRequestParams The params of the request
     * @param callback to be notified when a Ad is loaded
     */
	public Request requestAd(final AdRequestParams adRequestParams, final AdCallback<JSONObject> callback) {
        // The body is the params' JSON, and the app id from the ads credentials goes as the
        // "app_id" query parameter. SimpleRequestHandler supplies the parsing, so no parse
        // override is needed for the JSONObject callback.
        return Request.get(RequestFactory.build(new SimpleRequestHandler(callback) {

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkConnection(appContext);
                final JSONObject rawJSON = adRequestParams.toJson(appContext);
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.adEndpoint());
                connection.setBody(rawJSON);
                connection.addParameter("app_id", ModelProvider.getAdsCredentials(appContext).getAppId());
                return connection;
            }
        }, errorHandlers));
	}
    
    /**
     * Sends an ad tracking request to the server
     * @param adRequestParams The params of the request
     * @param callback to be notified when the request completes
     */
    public Request requestAdTracking(final AdRequestParams adRequestParams, final AdCallback<JSONObject> callback) {
        // Builds the same body and app_id parameter as requestAd; only the endpoint differs.
        return Request.get(RequestFactory.build(new SimpleRequestHandler(callback) {

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkConnection(appContext);
                final JSONObject rawJSON = adRequestParams.toJson(appContext);
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.adTrackingEndpoint());
                connection.setBody(rawJSON);
                connection.addParameter("app_id", ModelProvider.getAdsCredentials(appContext).getAppId());
                return connection;
            }
        }, errorHandlers));
    }
    
	/**
	 * Sends a request to the URL it is given, with default headers. parse ignores the body and
	 * yields null, so success is all the callback learns. A null url is rejected inside
	 * createRequest.
	 */
	public Request registerUrl(final String url, final AdCallback<Void> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public Void parse(byte[] response) throws Throwable {
                return null;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Register url");
                final HttpRequest request = new HttpRequest(appContext, url);
                request.setHeaderProvider(HeaderProvider.defaultHeaders());
                return request;
            }
        }, errorHandlers));
	}
    
    /**
     * Same shape as registerUrl, plus a "duration" query parameter that holds goalDuration in
     * decimal; for example, 90000 is sent as "90000".
     */
    public Request sendBackToApplication(final String url, final long goalDuration, final AdCallback<Void> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public Void parse(byte[] response) throws Throwable {
                return null;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(url, "Missing back to application url");
                final HttpRequest connection = new HttpRequest(appContext, url);
                connection.setHeaderProvider(HeaderProvider.defaultHeaders());
                connection.addParameter("duration", String.valueOf(goalDuration));
                return connection;
            }
        }, errorHandlers));
    }

	/**
	 * parse sorts the "categories" list with Category.getComparator before returning it, so
	 * callers get the comparator's order rather than the server's. The connectivity check uses the
	 * caller's context, while the connection is built on appContext.
	 */
	public Request getCategories(final Context context, final Locale locale, final AdCallback<List<Category>> callback) {
        return Request.get(RequestFactory.build(new RequestHandler() {

            @Override
            public List<Category> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                JSONArray array = rawJSON.getJSONArray("categories");
                List<Category> categories =  Category.parseListFromJSONArray(array);
                Collections.sort(categories, Category.getComparator());
                return categories;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkConnection(context);
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.categoriesEndpoint());
                connection.addParameter("locale", LocaleUtils.format(locale));
                connection.addParameter("app_id", ModelProvider.getAdsCredentials(appContext).getAppId());
                return connection;
            }

            @Override
            public AdCallback<List<Category>> getCallback() {
                return callback;
            }
        }, errorHandlers));
	}
    
	/**
	 * The POST body carries the device id under "mad_id", the listener's location JSON, one flag
	 * per category, and optionally a development marker. The app id goes as a query parameter.
	 */
	public Request getGeofences(final AdLoadListener location, final List<String> categories, final AdCallback<GeofencesServerModel> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public GeofencesServerModel parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                return GeofencesServerModel.parse(rawJSON);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkConnection(appContext);
                final JSONObject requestBody = new JSONObject();
                requestBody.put("mad_id", DeepLinkResolver.getMadId(appContext));
                requestBody.put("location", location.parseToJSON());
                // Each category becomes its own key set to true; for example, ["food","shoes"]
                // adds "food":true and "shoes":true. An empty list adds nothing, a repeated name
                // sets the same key again, and a name equal to "mad_id" or "location" replaces
                // that entry.
                for(final String category : categories) {
                    requestBody.put(category, true);
                }
                // Development builds add "dev": true; in other builds the key is absent rather
                // than false.
                if(Sdk.isDevelopment(appContext)) {
                    requestBody.put("dev", true);
                }
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.geofencesEndpoint());
                connection.setBody(requestBody);
                // app_id here comes from ModelProvider.getKey, while requestAd, requestAdTracking
                // and getCategories use the ads credentials' app id.
                connection.addParameter("app_id", ModelProvider.getKey(appContext));
                return connection;
            }
        }, errorHandlers));
	}
    
	/**
	 * Only offer ads are accepted: any other ad type throws AdvertisementRequestException inside
	 * createRequest, after the connection check. The endpoint is built from the ad's
	 * nearest-retails URL plus latitude, longitude and radius. Although parse reads the same
	 * "retails" array as getRetails, this request is configured with the ads credentials, not the
	 * maps ones.
	 */
	public Request getNearestRetails(final Ad ad, final double latitude, final double longitude, final int radius, final AdCallback<List<Retail>> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public List<Retail> parse(byte[] response) throws Throwable {
                JSONObject rawJSON = JsonParser.parser.parse(response);
                JSONArray array = rawJSON.getJSONArray("retails");
                return Retail.parseListFromJSONArray(array);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                ConnectionChecker.checkConnection(appContext);
                if(!ad.isOffer()) {
                    throw new AdvertisementRequestException("Invalid AdType to find retails by offer");
                }
                final ConfigRequest config = ApiEndpoints.nearestRetailsEndpoint(ad.getNearestRetailsUrl(), latitude, longitude, radius);
                return new HttpConnection(appContext, config);
            }

			@Override
			public RequestConfig<?> getRequestConfig() {
				return RequestFactory.createConfig(appContext, ModelProvider.getAdsCredentials(appContext));
			}
        }, errorHandlers));
	}
	
	/**
	 * The built request is not wrapped with Request.get, so the caller gets no handle and learns
	 * the outcome only through the callback; parse discards the response.
	 */
	public void uploadProfile(final UserData userData, final AdCallback<Void> callback) {
        RequestFactory.build(new RequestHandler(callback) {

            @Override
            public Void parse(byte[] response) throws Throwable {
                return null;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                final HttpRequest request = new HttpRequest(appContext, ApiEndpoints.profileEndpoint());
                // The body is the user data's UTF-8 JSON bytes.
                request.setBody(userData.toProto().toByteArray());
                return request;
            }
        }, errorHandlers);
	}
	
	/**
	 * Does nothing, not even the connection check, unless the ADS module is active and
	 * isAdSupported passes. Otherwise checkConnection may throw LocateFailure before the
	 * notification setting changes.
	 */
	public void setAdNotificationEnabled(Context context, boolean enabled) throws LocateFailure {
        if(Sdk.Module.ADS.isActive() && ConnectionChecker.isAdSupported(context)) {
            ConnectionChecker.checkConnection(context);
		    NotificationAdManager.setEnabled(context, enabled);
        }
	}

	/**
	 * A request that asks for vibration without the vibration permission is downgraded by changing
	 * the caller's own adRequest object, rather than failing. Any Throwable, including ones from
	 * configure, is converted by ExceptionMapping.parseException before it is rethrown.
	 */
	public void showNotificationAd(Context context, NotificationAdRequest adRequest) throws UbeeAPIException {
        try {
            if(adRequest.isVibrationEnabled() && !ConnectionChecker.hasVibrationPermission(context)) {
                adRequest.setVibrationEnabled(false);
            }
            NotificationAdManager.configure(context, adRequest);
        } catch(Throwable e) {
            throw ExceptionMapping.parseException(e);
        }
	}
	
	public boolean hasNotificationAd(Context context) {
		return NotificationAdManager.isEnabled(context);
	}

    /**
     * No token is passed, so fetchBitmap skips the token check and getRequestConfig yields null;
     * the URL doubles as the cache key.
     */
    public Request getImage(String url, AdCallback<Bitmap> callback) {
        return fetchBitmap(url, callback, url, null);
    }

    public Request getImageWithKey(String url, String imageKey, AdCallback<Bitmap> callback) {
        return fetchBitmap(url, callback, url, null);
    }

    /**
     * cacheName keys the cached response, so callers that pass the same name share an entry. With
     * a token, createRequest validates it and getRequestConfig turns it into a config; without
     * one, getRequestConfig returns null. This request passes null in place of the shared
     * errorHandlers registry.
     */
    private Request fetchBitmap(final String url, final AdCallback<Bitmap> callback, final String cacheName, final AuthToken authToken) {
        return Request.get(RequestFactory.buildWithAuth(new RequestHandler() {

            // TargetApi 12 covers Bitmap.getByteCount, which exists from API level 12.
            @TargetApi(12)
            @Override
            public Bitmap parse(byte[] response) throws Throwable {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                // decodeByteArray returns null for bytes it cannot decode. That case, like a
                // bitmap of zero bytes, becomes a UbeeAPIException naming the URL, so a bad image
                // takes the error path instead of reaching the callback as null.
                if(bitmap == null || bitmap.getByteCount() == 0) {
                    throw new UbeeAPIException("The bitmap could not be decoded for url " + url);
                }
                return bitmap;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(url, "url");
                if(authToken != null) {
                    ConnectionChecker.checkAuthToken(authToken);
                }
                final HttpRequest request = new HttpRequest(appContext, url);
                request.setHeaderProvider(HeaderProvider.defaultHeaders());
                request.setCachePolicy(new CachePolicy(cacheName, CachePolicy.Mode.DEFAULT));
                return request;
            }

            @Override
            public AdCallback<Bitmap> getCallback() {
                return callback;
            }

			@Override
			public RequestConfig<?> getRequestConfig() {
				return authToken != null ? RequestFactory.createConfig(appContext, authToken) : null;
			}
		}, null));
    }

    /**
     * Decodes the whole body as UTF-8. Unlike the other raw-URL fetches here, it takes its headers
     * from HeaderProvider.headersFor(appContext) instead of defaultHeaders, and it caches under
     * the URL with Mode.DEFAULT.
     */
    public Request getString(final String url, final AdCallback<String> callback) throws AdRequestException {
        return Request.get(RequestFactory.build(new RequestHandler() {

            @Override
            public String parse(byte[] response) throws Throwable {
                return new String(response, "UTF-8");
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotEmpty(url, "url");
                final HttpRequest request = new HttpRequest(appContext, url);
                request.setHeaderProvider(HeaderProvider.headersFor(appContext));
                request.setCachePolicy(new CachePolicy(url, CachePolicy.Mode.DEFAULT));
                return request;
            }

            @Override
            public AdCallback<String> getCallback() {
                return callback;
            }
        }, errorHandlers));
    }

    /**
     * Returns a result directly instead of through a callback. false is passed as build's third
     * argument, and the holder is read as soon as build returns, so this method relies on
     * handleResult or onError having run by then. An error captured in onError is rethrown to the
     * caller; otherwise the parsed JSON is returned.
     */
    public JSONObject getConfiguration(final UpdatableModel configurable) throws AdRequestException {
        final ResultHolder<JSONObject> result = new ResultHolder<JSONObject>();
        RequestFactory.build(new RequestHandler<JSONObject>() {

            // Overriding handleResult and onError sends both outcomes into the holder instead of
            // to an AdCallback, which is why the handler is built without one.
            @Override
            public void handleResult(JSONObject response) {
                result.setResult(response);
            }

            @Override
            public JSONObject parse(byte[] response) throws Throwable {
                return JsonParser.parser.parse(response);
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                Preconditions.checkNotNull(configurable, "Configurable");
                return new HttpConnection(appContext, configurable.getRequest());
            }

            @Override
            public void onError(AdRequestException e) {
                result.setError(e);
            }
        }, errorHandlers, false);
        if(result.hasError()) {
            throw result.getError();
        }
        return result.getResult();
    }

	public void requestLocation(Context context, OnLocationListener listener) throws AdRequestException {
		// Requires the UI thread and network access; unlike the two location methods below, it
		// does not check location permission.
		Preconditions.checkUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
        ConnectionChecker.checkNetworkAccess(context);
		// The listener is registered before the update request is sent, so a result that
		// arrives right away still has a listener.
		mapManager.register(context, listener, true);
		LocationIntents.requestLocationUpdate(context, false);
	}
	
	/**
	 * Checks location permission and then only attaches the listener to mapManager; unlike
	 * requestLocation, it asks for no update itself.
	 */
	public void requestMapLocation(Context context, OnLocationListener listener) throws AdRequestException {
		Preconditions.checkUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
		ConnectionChecker.checkLocationPermission(context);
        mapManager.addListener(context, listener);
	}
	
	/**
	 * Detaches the listener from mapManager only; a listener registered through
	 * requestLocationFromDevice is held by locationProvider and stays registered.
	 */
	public void removeLocationListener(Context context, OnLocationListener listener) throws AdRequestException {
		Preconditions.checkUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
        mapManager.removeListener(listener);
	}
	
	/**
	 * Registers with the LocationSubscriber instead of mapManager, after a location-permission
	 * check.
	 */
	public void requestLocationFromDevice(Context context, OnLocationListener listener) throws AdRequestException {
		Preconditions.checkUiThread("Request Location");
        Preconditions.checkNotNull(context, "Context");
		ConnectionChecker.checkLocationPermission(context);
        locationProvider.register(context, listener, true);
	}
	
	/**
	 * The body wraps the feedback as {"retail": ...}, and parse drops the response. No
	 * connectivity check runs, and null is passed in place of errorHandlers.
	 */
	public Request reportRetail(final RetailFeedback retail, final AdCallback<Void> callback) {
        return Request.get(RequestFactory.build(new RequestHandler(callback) {

            @Override
            public Void parse(byte[] response) throws Throwable {
                return null;
            }

            @Override
            public HttpRequest createRequest() throws Throwable {
                final JSONObject rawJSON = new JSONObject();
                rawJSON.put("retail", retail.parseToJSON());
                final HttpConnection connection = new HttpConnection(appContext, ApiEndpoints.retailReportEndpoint());
                connection.setBody(rawJSON);
                return connection;
            }
        }, null));
	}

}
