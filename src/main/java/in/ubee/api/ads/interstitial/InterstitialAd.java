package in.ubee.api.ads.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;

import in.ubee.api.Sdk;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.models.Advertisement;
import in.ubee.api.models.InterstitialAdModel;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.LogTags;
import in.ubee.private_.Preconditions;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadDispatcher;

/**
 * Loads and shows a full-screen interstitial ad.
 * <p>
 * An instance loads and shows a single ad; once it has been shown, a new InterstitialAd
 * is needed to show another one.
 * <p>
 * Ads are only accepted while the ads module is active and the SDK version is valid.
 */
public class InterstitialAd {

    /**
     * Lower bound in seconds for the request timeout; setRequestTimeout raises smaller values to
     * this.
     */
    public final static int TIMEOUT_MIN = 5;

    public static final String TAG = LogTags.prefixTag("InterstitialAd");

    private final Context mContext;

    private InterstitialAdListener mListener;
    private Advertisement mAd;
    private State mState;
    private int mScreenOrientation;
    /**
     * Seconds passed to AdRequestParams; starts at 7 and is never below TIMEOUT_MIN once set
     * through setRequestTimeout.
     */
    private int mRequestTimeout;

    private AdWebView mAdWebView;

    public InterstitialAd(Context context) {
        Preconditions.checkNotNull(context, "Context");

        Ubee.init(context, UbeeOptions.getInstance(context));

        mContext = context.getApplicationContext();
        mRequestTimeout = 7;
        // -1 means no orientation chosen yet; the first load replaces it with the current screen
        // orientation.
        mScreenOrientation = -1;

        // If the sdk is not active, do not accept ads
        mState = Sdk.Module.ADS.isActive() ? State.UNLOADED : State.FINISHED;
    }

    /**
     * Set the timeout in seconds needed for the ad request to complete.
     * Values below {@link #TIMEOUT_MIN} are raised to it. Defaults to 7 seconds if not specified.
     *
     * @param timeoutInSeconds in seconds
     */
    public void setRequestTimeout(int timeoutInSeconds) {
        if (timeoutInSeconds < TIMEOUT_MIN) {
            timeoutInSeconds = TIMEOUT_MIN;
        }

        mRequestTimeout = timeoutInSeconds;
    }

    /**
     * Loads with the default request built from the application context.
     */
    public void loadAd() {
        loadAd(AdRequest.defaultRequest(mContext));
    }

    /**
     * All state checks and changes run on the main thread, so calls from any thread see one
     * consistent state sequence.
     */
    public void loadAd(final AdRequest request) {
        ThreadDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SdkLog.info("Loading InterstitialAd. " + request);

                // An unsupported SDK version ends this instance for good, whatever state it was
                // in.
                if (!ConnectionChecker.isSdkVersionSupported()) {
                    SdkLog.warn("InterstitialAd.loadAd() failed. Invalid SDK Version");
                    mState = State.FINISHED;
                    notifyOnAdError(AdError.INVALID_SDK_VERSION);
                } else if (mState != State.LOADING && !Sdk.Module.ADS.isActive()) {
                    SdkLog.warn("InterstitialAd.loadAd() failed. Invalid sdk state");
                    mState = State.FINISHED;
                    notifyOnAdError(AdError.INTERNAL_ERROR);
                } else if (mState == State.UNLOADED) {
                    // if no orientation was set from outside, we use the actual screen orientation
                    if (mScreenOrientation == -1) {
                        // The orientation is fixed at the first load, so later rotations do not
                        // change the ad type or how it is shown.
                        mScreenOrientation = mContext.getResources().getConfiguration().orientation;
                    }

                    AdType adType = AdType.getFullscreenType(mContext, mScreenOrientation);
                    AdRequestParams params = new AdRequestParams(adType, request, mRequestTimeout);

                    // The loader reports back through these overrides; a failure returns the state
                    // to UNLOADED so that loadAd can be tried again.
                    InterstitialAdLoader loader = new InterstitialAdLoader(mContext, params) {
                        @Override
                        public void onFailure(AdError error) {
                            if (mState == State.LOADING) {
                                mState = State.UNLOADED;
                            }
                            notifyOnAdError(error);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAdModel ad, AdWebView adWebView) {
                            mAd = ad;
                            mAdWebView = adWebView;
                            // The state becomes LOADED even without a web view, so such an
                            // instance reports isLoaded() true after an error was sent.
                            mState = State.LOADED;

                            if (mAdWebView != null) {
                                notifyOnAdReady();
                            } else {
                                notifyOnAdError(AdError.INTERNAL_ERROR);
                            }
                        }
                    };

                    mState = State.LOADING;
                    loader.load();
                } else if (mState == State.LOADING) {
                    SdkLog.warn("InterstitialAd load error: The InterstitialAd is already loading");
                } else if (mState == State.LOADED) {
                    SdkLog.warn("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
                    // A repeated load on a loaded ad only repeats the ready callback and issues no
                    // new request.
                    notifyOnAdReady();
                } else if (mState == State.FINISHED) {
                    SdkLog.warn("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    // A finished instance never loads again; a new InterstitialAd is needed.
                    notifyOnAdError(AdError.REQUEST_INVALID);
                }
            }
        });
    }

    public void show() {
        ThreadDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only a loaded ad can be shown; every other state reports REQUEST_INVALID.
                if (mState == State.LOADED) {
                    try {
                        AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
                        // FINISHED is set only after the activity starts, so a missing AdActivity
                        // leaves the ad LOADED and show() can be retried.
                        mState = State.FINISHED;
                    } catch (ActivityNotFoundException e) {
                        SdkLog.error("InterstitialAd show error: Missing " + AdActivity.class.getName());
                        notifyOnAdError(AdError.REQUEST_INVALID);
                    }
                } else if (mState == State.FINISHED) {
                    SdkLog.warn("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                } else {
                    SdkLog.warn("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
                    notifyOnAdError(AdError.REQUEST_INVALID);
                }
            }
        });
    }

    /**
     * May be null; every notify method checks for a listener before calling it.
     */
    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public boolean isLoaded() {
        return mState == State.LOADED;
    }

    /**
     * Null until a load succeeds.
     */
    Advertisement getAd() {
        return mAd;
    }

    /**
     * Get the required screen orientation to show this InterstitialAd
     *
     * @return the orientation, or -1 if none was set and no load has picked the current one yet
     */
    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /**
     * Set the required orientation to use when displaying this interstitial ad.
     * If not set, the screen orientation at the time the ad is loaded is used.
     * Landscape is Configuration.ORIENTATION_LANDSCAPE; any other value is shown as portrait.
     *
     * @param screenOrientation The orientation to use, LANDSCAPE or PORTRAIT
     */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    protected void notifyOnAdOpened() {
        if (mListener != null) {
            mListener.onAdOpened(this);
        }
    }

    protected void notifyOnAdReady() {
        SdkLog.info("The InterstitialAd is ready to be shown");

        if (mListener != null) {
            mListener.onAdReady(this);
        }
    }

    protected void notifyOnAdError(AdError adError) {
        SdkLog.warn("InterstitialAd error: (" + adError + ")");

        if (mListener != null) {
            mListener.onAdError(this, adError);
        }
    }

    protected void notifyOnAdLeftApplication() {
        if (mListener != null) {
            mListener.onAdLeftApplication(this);
        }
    }

    protected void notifyOnAdClosed() {
        if (mListener != null) {
            mListener.onAdClosed(this);
        }
    }

    /**
     * The loaded AdWebView, or null before loading or after destroy().
     */
    Object getContent() {
        return mAdWebView;
    }

    /**
     * Will clean up the interstitial ad.
     * Releases the reference to the loaded ad view.
     */
    public void destroy() {
        mAdWebView = null;
    }

    /**
     * UNLOADED -> LOADED -> FINISHED; FINISHED is also the start state when the ads module is
     * inactive, and is never left.
     */
    private enum State {
        UNLOADED,
        LOADING,
        LOADED,
        FINISHED
    }
}
