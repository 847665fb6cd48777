/*
 * Holds the settings for one ad request and builds its JSON body. toJson combines device and app
 * data read at call time with the fields kept here. That data covers the hour, user agent,
 * package, deep-link data, screen size for full-screen and notification types, and activity type.
 * It also adds the optional AdRequest's agent, user profile, categories, keywords, query and
 * locale. An extras provider set through setExtras, such as the cached location AdLoader attaches,
 * adds its own entries. A JSONException while building is rethrown as InvalidMappingException.
 */
package in.ubee.api.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.api.Sdk;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.profile.DeepLinkResolver;
import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.ActivityTypeProvider;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.LocaleUtils;
import in.ubee.private_.ScreenSize;
import in.ubee.private_.ScreenUtils;
import in.ubee.private_.TimeUtils;
import in.ubee.private_.UserAgentProvider;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic request params
 */
public class AdRequestParams {

    private final AdType adType;

    /**
     * Read together with timeUnit by AdLoader's timeout timer.
     */
    private int timeout;

    private TimeUnit timeUnit;

    private String feedToken;

    /**
     * Null means no limit; hasLimit then returns false and AdLoader uses the plain request instead
     * of the tracking one.
     */
    private Integer limit;

    private AdLoadListener extrasProvider;

    private AdRequest adRequest;

    private String publisherId;

    /**
     * Constructor with default TimeUnit.SECONDS
     */
    public AdRequestParams(AdType adType, @Nullable AdRequest request, int timeout) {
        this(adType, request, timeout, TimeUnit.SECONDS, null, null, null);
    }

    /**
     * @param adType      desired ad type
     * @param timeout     connection timeout
     * @param limit       optional parameter that limits the matched Ad results (use null to nullify)
     * @param feedToken   Token that will separate this request
     * @param request     request optional information about the ad request
     */
    public AdRequestParams(AdType adType, @Nullable AdRequest request, int timeout, String feedToken, Integer limit) {
        this(adType, request, timeout, TimeUnit.SECONDS, feedToken, limit, null);
    }

    /**
     *
     * @param adType      desired ad type
     * @param timeout     connection timeout
     * @param unit        {@link TimeUnit}
     * @param publisherId custom publisher id
     * @param limit       optional parameter that limits the matched Ad results (use null to nullify)
     * @param feedToken   Token that will separate this request
     * @param request     request optional information about the ad request
     */
    AdRequestParams(@NonNull AdType adType, @Nullable AdRequest request, int timeout, TimeUnit unit, @Nullable String feedToken, @Nullable Integer limit, @Nullable String publisherId) {
        this.adType = adType;
        this.timeout = timeout;
        this.timeUnit = unit;
        this.feedToken = feedToken;
        this.limit = limit;
        // A null request is replaced by an empty AdRequest, so adRequest is never null after
        // construction.
        this.adRequest = request == null ? new AdRequest() : request;
        this.publisherId = publisherId;
    }

    public JSONObject toJson(Context context) throws InvalidMappingException {
        try {
            JSONObject json = new JSONObject();

            json.put("hour", TimeUtils.getCurrentHour());
            json.put("ua", UserAgentProvider.getUserAgent(context));
            json.put("sdk_version", "1.9.3");
            json.put("sdk_code", 10903);
            json.put("app_package_name", context.getPackageName());

            DeepLinkResolver.appendTo(context, json);

            // Put type of ad
            json.put("type", adType.getFunctionalAdType(context).getValue());

            if (publisherId != null) {
                json.put("cp_id", this.publisherId);
            }

            // Full-screen and notification units are sized to the whole screen, so the screen
            // dimensions are sent as the unit size.
            if (adType.isFullScreen() || adType.isNotification()) {
                ScreenSize unitSize = ScreenUtils.getScreenSize(context);
                json.put("unit_width", unitSize.getWidth());
                json.put("unit_height", unitSize.getHeight());
            }

            if (Sdk.isDevelopment(context)) {
                json.put("dev", true);
            }

            if (extrasProvider != null) {
                // Runs after the standard fields, so the provider can overwrite any of them that
                // share a name.
                extrasProvider.putExtras(json);
            }

            // Activity type
            int typeActivity = ActivityTypeProvider.getActivityType(context);

            // A negative activity type is left out.
            if (typeActivity >= 0) {
                json.put("activity_type", typeActivity);
            }

            if (feedToken != null) {
                json.put("feed_token", this.feedToken);
            }

            if (limit != null) {
                json.put("limit", limit);
            }

            if (this.adRequest != null) {
                boolean shouldAddRequestParams = false;

                if (this.adRequest.getRequestAgent() != null) {
                    json.put("req_agent", this.adRequest.getRequestAgent());
                }

                UserProfile profile = this.adRequest.getUserProfile();

                // Put user profile
                if (profile == null || !profile.isValid()) {
                    profile = UserProfile.getSavedProfile(context);
                }

                if (profile != null && profile.isValid()) {
                    profile.parseToJSON(json);
                }

                // Categories
                if (!ConnectionChecker.isEmpty(this.adRequest.getCategories())) {
                    JSONArray categories = new JSONArray();

                    for (Category category : this.adRequest.getCategories()) {
                        // Only category ids are sent.
                        categories.put(category.getId());
                    }
                    json.put("categories", categories);
                    shouldAddRequestParams = true;
                }

                //keywords
                if (!ConnectionChecker.isEmpty(this.adRequest.getKeywords())) {
                    JSONArray keywords = new JSONArray();
                    for (String keyword : this.adRequest.getKeywords()) {
                        keywords.put(keyword);
                    }

                    json.put("keywords", keywords);
                    shouldAddRequestParams = true;
                }

                // query
                if (!ConnectionChecker.isEmptyText(this.adRequest.getQuery())) {
                    json.put("query", this.adRequest.getQuery());
                    shouldAddRequestParams = true;
                }

                // only put locale in case there is other information passed within the request
                if (shouldAddRequestParams && this.adRequest.getLocale() != null) {
                    json.put("locale", LocaleUtils.format(this.adRequest.getLocale()));
                }
            }

            return json;
        } catch (JSONException e) {
            throw new InvalidMappingException("AdRequestParam json parser has failed", e);
        }
    }

    public void setExtras(AdLoadListener location) {
        this.extrasProvider = location;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean hasLimit() {
        return limit != null;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * The adRequest check is defensive, since the constructor always sets adRequest.
     */
    public @Nullable String getRequestAgent() {
        return adRequest != null ? this.adRequest.getRequestAgent() : null;
    }

    public TimeUnit getTimeUnit() {
        return this.timeUnit;
    }
}
