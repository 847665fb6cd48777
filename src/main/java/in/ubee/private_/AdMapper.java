package in.ubee.private_;

import android.support.annotation.Nullable;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.TrustedAdConfig;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.exception.AdvertisementsUnavailableException;
import in.ubee.api.models.Ad;
import in.ubee.models.exceptions.InvalidMappingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util class to map raw json coming from server as responses to
 * models representation and further down to public API responses.
 */
public final class AdMapper {

    private static final String LOG_TAG = LogTags.tagFor(AdMapper.class);

    private AdMapper() {
        //Avoid instantiation
    }

    /**
     * Parses an {@link in.ubee.api.models.Advertisement} based on the
     * {@link in.ubee.api.ads.AdType} and validates the parsed advertisement.
     *
     * @param adJson raw representation of the ad json.
     * @param adType the type of the advertisement.
     * @return advertisement model based on the ad type.
     * @throws InvalidMappingException when the mapping has failed or ad not valid.
     */
    public static in.ubee.api.models.Advertisement parseAd(JSONObject adJson, AdType adType) throws InvalidMappingException {
        // Each ad family is built with its own model class and validated with the matching check
        // before being returned.
        try {
            in.ubee.api.models.Advertisement ad;
            if (adType.isDisplay()) {
                ad = new in.ubee.api.models.InterstitialAdModel(adJson, adType);
                AdValidator.validateDisplayAd((in.ubee.api.models.InterstitialAdModel) ad);
            } else if (adType.isNative()) {
                ad = new in.ubee.api.models.NativeAdModel(adJson, adType);
                AdValidator.validateNativeAd((in.ubee.api.models.NativeAdModel) ad);
            } else if (adType.isNotification()) {
                ad = new in.ubee.api.models.NotificationAd(adJson, adType);
                AdValidator.validateNotificationAd((in.ubee.api.models.NotificationAd) ad);
            } else {
                // Thrown directly, outside the catch below, so the message is not rewrapped.
                throw new InvalidMappingException("Unsupported AdType received: " + adType);
            }
            return ad;
        } catch (AdvertisementException exception) {
            // Validation failures are turned into mapping failures for callers.
            throw new InvalidMappingException(exception.getMessage(), exception);
        }
    }

    /**
     * Converts the {@link in.ubee.api.models.Advertisement} to {@link Ad} if present and
     * if config allows exposure of ad raw data.
     *
     * @param ad advertisement model.
     * @param config response config that holds advertisement rendering configs.
     * @return ad mapped to public version of {@link Ad}
     */
    public static Ad extractAd(in.ubee.api.models.Advertisement ad, TrustedAdConfig config) {
        Ad mappedAd = null;
        try {
            // If there is no configuration or the configuration is not trusted
            // the ad content won't be returned to the SDK consumer
            if (ad != null) {
                // Ad content is exposed only under a trusted config, and only native ads convert;
                // other types give null.
                if (config != null && config.isTrusted()) {
                    if (ad instanceof in.ubee.api.models.NativeAdModel) {
                        mappedAd = ((in.ubee.api.models.NativeAdModel) ad).toAd();
                    }
                } else {
                    SdkLog.warn("You don't have access for the advertisement content");
                }
            }
        } catch (InvalidMappingException e) {
            // A conversion failure is only logged; the caller gets null instead.
            SdkLog.warn(e.toString());
        }
        return mappedAd;
    }

    /**
     * Creates the trusted ad config when present in the response json.
     *
     * @param rootResponse request response that needs the config entry extracted.
     * @return configuration from the response when present, otherwise null.
     * @throws InvalidMappingException when the json fails the mapping validation.
     */
    @Nullable
    public static TrustedAdConfig parseConfig(JSONObject rootResponse) throws InvalidMappingException, JSONException {
        TrustedAdConfig config = null;
        // A missing or null response yields null instead of an error.
        if (rootResponse != null && rootResponse.has("config")) {
            JSONObject configJson = rootResponse.getJSONObject("config");
            config = new TrustedAdConfig(configJson);
        }
        return config;
    }

    @Nullable
    public static TrustedAdConfig parseConfigFromException(AdvertisementException exception) throws InvalidMappingException, JSONException {
        // Same as parseConfig but reads the config from the extras of a failed request.
        JSONObject extras = exception.getExtras();
        TrustedAdConfig config = null;
        if (extras != null && extras.has("config")) {
            JSONObject configJson = extras.getJSONObject("config");
            config = new TrustedAdConfig(configJson);
        }
        return config;
    }

    public static AdError toAdError(Throwable exception) {
        // Any exception type not listed below maps to INTERNAL_ERROR, including null.
        AdError error = AdError.INTERNAL_ERROR;
        // The order matters only if one exception type extends another; the first match wins.
        if (exception instanceof RequestTimeoutException) {
            error = AdError.TIMEOUT;
        } else  if (exception instanceof AdvertisementRequestException) {
            error = AdError.REQUEST_INVALID;
        } else if (exception instanceof NetworkUnavailableException) {
            error = AdError.NETWORK_NOT_AVAILABLE;
        } else if (exception instanceof AdvertisementsUnavailableException) {
            error = AdError.NO_FILL;
        } else if (exception instanceof LocateFailure) {
            error = AdError.UNAUTHORIZED;
        }
        return error;
    }
}
