/*
 * Base view that shows an advertisement and reports readiness, errors and clicks to abstract
 * callbacks that subclasses implement. Interstitial models are shown in a lazily created web view,
 * and native models fill child views found by fixed ids. XML attributes read at construction set
 * the ad type and optional text styles, and for native types those styles are applied to each
 * child as it is added. A click on a clickable child maps the child's id to an asset key, and
 * AdClick turns that key into a url and deeplink. mAd holds the current ad and is replaced by the
 * web view's updated copy when a page finishes loading.
 */
package in.ubee.api.ads.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.Sdk;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.InterstitialAdModel;
import in.ubee.api.models.NativeAdModel;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.ImageLoader;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.ScreenUtils;
import in.ubee.private_.SdkLog;

/**
 * Represents all ad views
 */
public abstract class AdContentView extends FrameLayout {

    private static final String TAG = LogTags.tagFor(AdContentView.class);

    /**
     * Ad currently shown: null until loadFrom or a page load sets it, and performAdClick does
     * nothing while it is null.
     */
    private Advertisement mAd;

    /**
     * Set through setType, either from the ubAdType attribute or by callers; loadDisplayAd sizes
     * the web view from it, so it must be set before an interstitial is loaded.
     */
    private AdType mAdType;

    /**
     * Created on the first interstitial load and reused by later loads, which only call loadAd
     * again.
     */
    private AdWebView mAdWebView;

    /**
     * One listener shared by every clickable child; it tells them apart by view id.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Kept in step with attach and detach so that page-load callbacks call invalidate only while
     * the view is attached.
     */
    private boolean mAttached;

    /**
     * Controls whether mOnClickListener is attached to children while they are being populated; it
     * is true once the constructor has run.
     */
    private boolean mChildClickEnabled;

    /**
     * Raw ubAdType attribute value, or -1 when the attribute is absent; isNative decides from this
     * value.
     */
    private int mTypeAttr = -1;

    /**
     * Style resource ids, where -1 means no style was given and loadStyles leaves that child's
     * appearance unchanged.
     */
    private int
            mTitleTextStyle = -1,
            mDescriptionTextStyle = -1,
            mHighlightTextStyle = -1,
            mButtonTextStyle = -1,
            mOfferTextStyle = -1,
            mExpirationTextStyle = -1;

    /**
     * Applied to the button by loadStyles, whether or not a button text style was set.
     */
    private Drawable mBackgroundButton = null;

    public AdContentView(Context context) {
        super(context);
        initialization(context, null);
    }

    public AdContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialization(context, attrs);
    }

    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialization(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialization(context, attrs);
    }

    /**
     * Attributes are read only when the view is inflated from XML with an attribute set. In the
     * layout editor the type is not resolved, because AdType lookup is skipped there.
     */
    private void initialization(Context context, AttributeSet attrs) {
        // Load attributes
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ubAdContentView);

            mTypeAttr = array.getInt(R.styleable.ubAdContentView_ubAdType, -1);
            mTitleTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubTitleTextStyle, -1);
            mDescriptionTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubDescriptionTextStyle, -1);
            mHighlightTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubHighlightTextStyle, -1);
            mButtonTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubButtonTextStyle, -1);
            mBackgroundButton = array.getDrawable(R.styleable.ubAdContentView_ubBackgroundButton);
            mOfferTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubOfferTextStyle, -1);
            mExpirationTextStyle = array.getResourceId(R.styleable.ubAdContentView_ubExpirationTextStyle, -1);

            if (!isInEditMode()) {
                setType(AdType.getByAttr(mTypeAttr));
            }

            // Releases the TypedArray once every value has been read; it must not be used after
            // this call.
            array.recycle();
        }

        // The hierarchy listener is installed only for native type attributes. Children inflated
        // from XML are added after this constructor runs, so each of them passes through
        // loadStyles.
        if (isNative()) {
            setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

                @Override
                public void onChildViewAdded(View parent, View child) {
                    // loadStyles searches the added child's subtree, so styled views may be nested
                    // inside it.
                    loadStyles(child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    // NOOP
                }
            });
        }

        // Each known child id maps to one asset key; clicks on any other id are ignored.
        mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ub_title) {
                    handleClick("title");
                } else if (v.getId() == R.id.ub_description) {
                    handleClick("ad_text");
                } else if (v.getId() == R.id.ub_highlight) {
                    handleClick("highlight_text");
                } else if (v.getId() == R.id.ub_button) {
                    handleClick("button_text");
                } else if (v.getId() == R.id.ub_offer) {
                    handleClick("offer_text");
                } else if (v.getId() == R.id.ub_expiration) {
                    handleClick("exp");
                } else if (v.getId() == R.id.ub_image) {
                    handleClick("iurl");
                } else if (v.getId() == R.id.ub_icon) {
                    handleClick("icon_url");
                }
            }

            void handleClick(String key) {
                // Reads mAd when the click happens, so it uses whatever ad is current at that
                // moment, including one replaced after a page load.
                onAdClick(mAd, AdClick.fromAd(mAd, key));
            }
        };
        // Child clicks are enabled by default; a subclass can turn them off before the ad is
        // loaded.
        setChildClickEnabled(true);
    }

    @SuppressWarnings("deprecation")
    protected void loadFrom(Advertisement ad) {
        // The two instanceof checks are independent, so a model that is both an interstitial and a
        // native ad goes through both paths. Any throwable is reported and turned into
        // INTERNAL_ERROR.
        try {
            if (ad instanceof InterstitialAdModel) {
                loadDisplayAd((InterstitialAdModel) ad);
            }

            if (ad instanceof NativeAdModel) {
                loadNativeView((NativeAdModel) ad);

                // On the native path the ad is ready as soon as the views are populated. On the
                // interstitial path readiness is signalled later, from the web view's onPageLoaded
                // callback.
                mAd = ad;
                onAdReadyToBeShown(ad);
            }

        } catch (Throwable throwable) {
            ErrorReporter.reportError(TAG, throwable, Sdk.Module.ADS, true);
            onAdErrorReceived(AdError.INTERNAL_ERROR);
        }

    }

    /**
     * @param ad content to be loaded in the view
     */
    protected void loadFrom(Ad ad) {
        try {
            // mAd is set before delegating, so an interstitial's ad is known before its page
            // loads. A throwable from getData becomes REQUEST_INVALID, while a failure inside the
            // delegate is already caught there as INTERNAL_ERROR.
            mAd = ad.getData();
            loadFrom(mAd);
        }catch (Throwable throwable) {
            SdkLog.warnWithException("AdView unsupported content received at loadFrom method", throwable);
            onAdErrorReceived(AdError.REQUEST_INVALID);
        }
    }

    private void loadDisplayAd(InterstitialAdModel ad) {
        if (mAdWebView == null) {
            mAdWebView = new AdWebView(getContext());

            mAdWebView.setAdWebViewClient(new AdWebView.AdWebViewClient() {

                             // Makes the smart-banner texture be applied only once for this web
                             // view, however many pages it loads.
                             private boolean backgroundSet;

                             @Override
                             public void onPageLoaded(AdWebView view) {
                                 // get updated ad
                                 mAd = view.getAd();

                                 // The web view is told the load finished before the subclass is
                                 // told the ad is ready.
                                 view.onLoadFinished();

                                 onAdReadyToBeShown(mAd);

                                 if (mAdType == AdType.SMART_BANNER && !backgroundSet) {
                                     setBackgroundResource(R.drawable.ub_smart_banner_texture);
                                     backgroundSet = true;
                                 }

                                 if (isAttachedToTheWindow()) {
                                     invalidate();
                                 }
                             }

                             @Override
                             public void onError(AdWebView view, AdError adError, String message, String failingUrl) {
                                 view.onLoadFailed(adError, message);
                                 onAdErrorReceived(adError);
                             }

                             @Override
                             public void onUrlClicked(AdWebView view, String url) {
                                 try {
                                     // Any throwable from this check or from the click handler is
                                     // reported here instead of reaching the web view callback.
                                     // The target is resolved against mAd, while onAdClick
                                     // receives the web view's ad.
                                     ConnectionChecker.checkNotNull(view.getAd(), "AdView ad");

                                     // user click
                                     onAdClick(view.getAd(), AdClick.resolve(mAd, url));
                                 } catch (Throwable throwable) {
                                     ErrorReporter.reportError(TAG, throwable, Sdk.Module.ADS, true);
                                 }
                             }
                         }
            );

            LayoutParams params;
            // A smart banner takes the size of its functional type, centered, with equal side
            // margins for the leftover screen width.
            if (mAdType == AdType.SMART_BANNER) {
                AdType functionalAdType = mAdType.getFunctionalAdType(getContext());
                params = new LayoutParams(functionalAdType.getWidthPx(getContext()), functionalAdType.getHeightPx(getContext()), Gravity.CENTER);

                // Example: screen width 1080 and functional width 720 give diff 360, then 180 px
                // margins on each side. When the screen is not wider than the unit, diff is 0 or
                // less and no margins are set.
                int diff = (int) ScreenUtils.getScreenSize(getContext()).getWidth() - functionalAdType.getWidthPx(getContext());
                diff = diff / 2;
                if (diff > 0) {
                    params.setMargins(diff, 0, diff, 0);
                }

            } else {
                params = new LayoutParams(mAdType.getWidthPx(getContext()), mAdType.getHeightPx(getContext()), Gravity.CENTER);
            }
            addView(mAdWebView, params);
        }

        mAdWebView.loadAd(ad);
    }

    @SuppressWarnings("deprecation")
    private void loadNativeView(NativeAdModel ad) {
        // Contents
        TextView
            title = (TextView) findViewById(R.id.ub_title),
            description = (TextView) findViewById(R.id.ub_description),
            highlight = (TextView) findViewById(R.id.ub_highlight),
            button = (TextView) findViewById(R.id.ub_button),
            offer = (TextView) findViewById(R.id.ub_offer),
            expiration = (TextView) findViewById(R.id.ub_expiration);

        ImageView
            image = (ImageView) findViewById(R.id.ub_image),
            icon = (ImageView) findViewById(R.id.ub_icon);

        //Populating the assets
        setTextInTextView(title, ad.getTitle());
        setTextInTextView(description, ad.getDescription());
        setTextInTextView(highlight, ad.getHighlight());
        setTextInTextView(expiration, ad.getExpiration());
        setTextInTextView(offer, ad.getOffer());

        // The button text is set as plain text, unlike the other text views, which render HTML.
        // The button is hidden when its text is empty.
        if (button != null) {
            String buttonText = ad.getButtonText();
            button.setText(buttonText);
            button.setVisibility(Preconditions.isEmptyString(buttonText) ? GONE : VISIBLE);

            if (button.isClickable() && mChildClickEnabled) {
                button.setOnClickListener(mOnClickListener);
            }
        }

        if (image != null) {
            // A missing image url hides the view and logs a warning instead of failing the load.
            if (TextUtils.isEmpty(ad.getImageUrl())) {
                image.setVisibility(GONE);
                SdkLog.warn("Missing advertisement content for ad with id ub_image");
            } else {

                ImageLoader.load(image, ad.getImageUrl());

                if (image.isClickable() && mChildClickEnabled) {
                    image.setOnClickListener(mOnClickListener);
                }
                image.setVisibility(VISIBLE);
            }
        }


        // Handled the same way as the image: hidden with a warning when the url is empty,
        // otherwise loaded and shown.
        if (icon != null) {
            if (TextUtils.isEmpty(ad.getIconUrl())) {
                icon.setVisibility(GONE);
                SdkLog.warn("Missing advertisement content for ad with id ub_icon");
            } else {
                ImageLoader.load(icon, ad.getIconUrl());

                if (icon.isClickable() && mChildClickEnabled) {
                    icon.setOnClickListener(mOnClickListener);
                }
                icon.setVisibility(VISIBLE);
            }

        }

    }

    /**
     * Null or empty text hides the view. Otherwise the text is rendered as HTML, and a view the
     * layout marks clickable gets the click listener.
     */
    private void setTextInTextView(TextView textView, String text) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(GONE);
            } else {
                textView.setText(Html.fromHtml(text));
                if (textView.isClickable() && mChildClickEnabled) {
                    textView.setOnClickListener(mOnClickListener);
                }
                textView.setVisibility(VISIBLE);
            }
        }
    }

    /* Load styles if defined */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void loadStyles(View child) {
        // Contents
        TextView
                title = mTitleTextStyle != -1 ? (TextView) child.findViewById(R.id.ub_title) : null,
                description = mDescriptionTextStyle != -1 ? (TextView) child.findViewById(R.id.ub_description) : null,
                highlight = mHighlightTextStyle != -1 ? (TextView) child.findViewById(R.id.ub_highlight) : null,
                button = (TextView) child.findViewById(R.id.ub_button),
                expiration = mExpirationTextStyle != -1 ? (TextView) child.findViewById(R.id.ub_expiration) : null,
                offer = mOfferTextStyle != -1 ? (TextView) child.findViewById(R.id.ub_offer) : null;


        // The button is always looked up because its background drawable applies even when no
        // button text style was given. The other views are looked up only when their style id is
        // set.
        if (title != null) {
            title.setTextAppearance(getContext(), mTitleTextStyle);
        }

        if (description != null) {
            description.setTextAppearance(getContext(), mDescriptionTextStyle);
        }

        if (highlight != null) {
            highlight.setTextAppearance(getContext(), mHighlightTextStyle);
        }

        if (expiration != null) {
            expiration.setTextAppearance(getContext(), mExpirationTextStyle);
        }

        if (offer != null) {
            offer.setTextAppearance(getContext(), mOfferTextStyle);
        }

        if (button != null) {
            if (mButtonTextStyle != -1) {
                button.setTextAppearance(getContext(), mButtonTextStyle);
            }

            if (mBackgroundButton != null) {
                // View.setBackground only exists from API 16 (JELLY_BEAN); older versions need the
                // deprecated setBackgroundDrawable.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackgroundDrawable(mBackgroundButton);
                } else {
                    button.setBackground(mBackgroundButton);
                }
            }
        }
    }

    /**
     * Uses the ad's own click key; when that key names no asset with a url, fromAd falls back to
     * the main click url and deeplink.
     */
    protected void performAdClick() {
        if (mAd != null) {
            onAdClick(mAd, AdClick.fromAd(mAd, mAd.getClickKey()));
        }
    }

    protected abstract void onAdReadyToBeShown(Advertisement ad);

    protected abstract void onAdErrorReceived(AdError error);

    protected abstract void onAdClick(Advertisement ad, AdClick click);

    protected Advertisement getAd() {
        return mAd;
    }

    public final void setType(AdType adType) {
        this.mAdType = adType;
    }

    public final AdType getType() {
        return mAdType;
    }

    /**
     * Reflects only the attach and detach callbacks of this view.
     */
    protected boolean isAttachedToTheWindow() {
        return mAttached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    /**
     * True only for the three listed attribute values; -1 (no attribute) and any other value mean
     * not native.
     */
    private boolean isNative() {
        boolean value;

        // ubAdType attribute values of the native ad types
        switch (mTypeAttr) {
            case 100:
            case 101:
            case 102:
                value = true;
                break;
            default:
                value = false;
        }

        return value;
    }

    /**
     * Takes effect only for children populated after the call, because the listener is attached
     * while populating; listeners already attached stay in place.
     */
    protected void setChildClickEnabled(boolean enabled) {
        mChildClickEnabled = enabled;
    }

}
