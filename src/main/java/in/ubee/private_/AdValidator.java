/*
 * Checks parsed ad models and publisher-supplied AdView layouts before use. Each public validator
 * catches the NullPointerException and IllegalArgumentException raised inside it and rethrows them
 * as a checked exception with the cause attached: AdvertisementException for models, which
 * AdMapper.parseAd turns into InvalidMappingException, and AdvertisementRequestException for
 * views. Model validators first run validateAd for the fields every ad shares, then the matching
 * type check, then type-specific fields. View validation looks up the required child views by
 * resource id and checks their widget classes.
 */
package in.ubee.private_;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdView;
import in.ubee.api.exception.AdvertisementException;
import in.ubee.api.exception.AdvertisementRequestException;

/**
 * Validator for the ad models and the ad views.
 */
public final class AdValidator extends Preconditions {

    /**
     * Requires a non-empty title for every native ad, plus fields that depend on the native type.
     */
    public static void validateNativeAd(in.ubee.api.models.NativeAdModel nativeAd) throws AdvertisementException {
        try {
            validateAd(nativeAd);
            // Runs before the switch, so the default branch is reached only by a native type other
            // than the three listed.
            validateNativeType(nativeAd.getType());
            checkNotEmpty(nativeAd.getTitle(), "Ad title");
            switch (nativeAd.getType()) {
                // Large native ads need image and icon URLs, a description and a highlight text.
                case NATIVE_LARGE: {
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    checkValidUrl(nativeAd.getIconUrl(), "Native ad icon url");
                    checkNotEmpty(nativeAd.getDescription(), "Native ad description");
                    checkNotEmpty(nativeAd.getHighlight(), "Native ad highlight text");
                    break;
                }
                // Small native ads get the image check here, then fall into the offer branch, so
                // they also need a description.
                case NATIVE_SMALL: {
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    // Falls through to the offer checks
                }
                case NATIVE_OFFER: {
                    checkValidUrl(nativeAd.getImageUrl(), "Native ad image url");
                    checkNotEmpty(nativeAd.getDescription(), "Native ad description");
                    break;
                }
                default: {
                    // Thrown inside the try, so it is wrapped into an AdvertisementException like
                    // the other failures.
                    throw new IllegalArgumentException("Native ad type invalid/missing on validation case) "
                            + nativeAd.getType().getValue());
                }
            }
        } catch (NullPointerException | IllegalArgumentException argumentError) {
            // Keeps the original runtime error as the cause.
            throw new AdvertisementException("Invalid native ad validation: " + argumentError.toString(), argumentError);
        }
    }

    /**
     * Notification ads need a title, an image URL that is both non-empty and valid, and a
     * description.
     */
    public static void validateNotificationAd(in.ubee.api.models.NotificationAd notificationAd) throws AdvertisementException {
        try {
            validateAd(notificationAd);
            validateNotificationType(notificationAd.getType());
            checkNotEmpty(notificationAd.getTitle(), "Ad title");
            checkNotEmpty(notificationAd.getImageUrl(), "Notification ad image url");
            checkValidUrl(notificationAd.getImageUrl(), "Notification ad image url");
            checkNotEmpty(notificationAd.getDescription(), "Notification ad description");
        } catch (NullPointerException | IllegalArgumentException argumentError) {
            throw new AdvertisementException("Invalid native ad validation: " + argumentError.toString(), argumentError);
        }
    }

    /**
     * A display ad is rendered from an HTML URL or from inline HTML; when inline HTML is present
     * the URL is not checked at all.
     */
    public static void validateDisplayAd(in.ubee.api.models.InterstitialAdModel displayAd) throws AdvertisementException {
        try {
            validateAd(displayAd);
            validateDisplayType(displayAd.getType());
            if (displayAd.getInlineHtml() == null) {
                checkNotEmpty(displayAd.getHtmlUrl(), "DisplayAd html url");
                checkValidUrl(displayAd.getHtmlUrl(), "DisplayAd html url");
            } else {
                checkNotEmpty(displayAd.getInlineHtml(),"DisplayAd html url");
            }
            // Checked on both paths, whichever source the HTML came from.
            checkNotEmpty(displayAd.getHtml(), "DisplayAd html");
        } catch (NullPointerException | IllegalArgumentException argumentError) {
            throw new AdvertisementException("Invalid native ad validation: " + argumentError.toString(), argumentError);
        }
    }

    /**
     * Throws the runtime errors unwrapped; each public validator that calls it does the wrapping.
     * The null check on the ad runs before any getter is called on it.
     */
    public static void validateAd(in.ubee.api.models.Advertisement ad) {
        checkNotNull(ad, "Ad");
        checkNotEmpty(ad.getId(), "Ad id");
        checkNotEmpty(ad.getVisualizationUrl(), "Ad visualization url");
        checkValidUrl(ad.getVisualizationUrl(), "Ad visualization url");
        checkNotEmpty(ad.getRegisterClickUrl(), "Ad register click url");
        checkValidUrl(ad.getRegisterClickUrl(), "Ad register click url");
        checkNotEmpty(ad.getBackToApplicationUrl(), "Ad back to application url");
        checkValidUrl(ad.getBackToApplicationUrl(), "Ad back to application url");
        // Checked here so a null type is reported by name, before the type-specific checks call
        // isNative, isDisplay or isNotification on it.
        checkNotNull(ad.getType(), "Ad type");
    }

    /**
     * Confirms the AdView's layout has the child views its type needs, so later binding by id
     * finds the expected widgets.
     */
    public static void validateAdView(AdView adView) throws AdvertisementRequestException {
        try {
            // Ensuring the ad view is present
            checkNotNull(adView, "Advertisement View");

            // Ensuring the ad type is properly set
            checkNotNull(adView.getType(), "AdType");

            // Native ad views must contain the expected child views,
            // display ad views need no further checks
            if (adView.getType() == AdType.NATIVE_OFFER) {
                // Offer views need title, image, offer and expiration children.
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
                validateTextView(adView.findViewById(R.id.ub_offer), "NativeAd View Offer TextView");
                validateTextView(adView.findViewById(R.id.ub_expiration), "NativeAd View Expiration TextView");
            } else if (adView.getType() == AdType.NATIVE_SMALL) {
                // Ensuring the title view
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                // Validating the image view
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
                // Ensuring the button view
                validateButton(adView.findViewById(R.id.ub_button), "NativeAd View Button View");
            } else if (adView.getType() == AdType.NATIVE_LARGE) {
                // Large native views need all six children: three text views, a button and two
                // image views.
                validateTextView(adView.findViewById(R.id.ub_title), "NativeAd View Title TextView");
                validateTextView(adView.findViewById(R.id.ub_description), "NativeAd View Description TextView");
                validateTextView(adView.findViewById(R.id.ub_highlight), "NativeAd View Highlight TextView");
                validateButton(adView.findViewById(R.id.ub_button), "NativeAd View Button View");
                validateImageView(adView.findViewById(R.id.ub_image), "NativeAd View Content ImageView");
                validateImageView(adView.findViewById(R.id.ub_icon), "NativeAd View Icon ImageView");
            } else if (!adView.getType().isDisplay()) {
                // Reached only by types that are neither one of the listed native types nor a
                // display type; display views need no children.
                throw new IllegalArgumentException("Invalid advertisement type received");
            }
        } catch (NullPointerException | IllegalArgumentException error) {
            // Keeps the original error as the cause.
            throw new AdvertisementRequestException("Advertisement request has failed: " + error.toString(), error);
        }
    }

    /**
     * findViewById gives null when the id is absent from the layout, so the null check names the
     * missing view; any subclass of ImageView passes.
     */
    private static void validateImageView(View view, String fieldName) {
        checkNotNull(view, fieldName);
        if (!(view instanceof ImageView)) {
            throw new IllegalArgumentException("Invalid image view type." + fieldName  + " must be a subclass of " + ImageView.class.getCanonicalName());
        }
    }

    private static void validateTextView(View view, String fieldName) {
        checkNotNull(view, fieldName);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("Invalid text view type." + fieldName + " must be a subclass of " + TextView.class.getCanonicalName());
        }
    }

    /**
     * Any subclass of Button passes.
     */
    private static void validateButton(View view, String fieldName) {
        checkNotNull(view, fieldName);
        if (!(view instanceof Button)) {
            throw new IllegalArgumentException("Invalid view type." + fieldName + " must be a subclass of " + Button.class.getCanonicalName());
        }
    }

    /**
     * These type checks read value.isNotification, isDisplay or isNative directly; validateAd has
     * already required a non-null type.
     */
    private static void validateNotificationType(AdType value) {
        if (!value.isNotification()) {
            throw new IllegalArgumentException("Notification ad type invalid/missing on validation case) "
                    + value.getValue());
        }
    }

    private static void validateDisplayType(AdType value) {
        if (!value.isDisplay()) {
            throw new IllegalArgumentException("Display ad type invalid/missing on validation case) "
                    + value.getValue());
        }
    }

    private static void validateNativeType(AdType value) {
        if (!value.isNative()) {
            throw new IllegalArgumentException("Native ad type invalid/missing on validation case) "
                    + value.getValue());
        }
    }
}
