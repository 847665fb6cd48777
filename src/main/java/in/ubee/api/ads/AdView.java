package in.ubee.api.ads;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.android.R;
import in.ubee.api.Sdk;
import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.exception.AdvertisementRequestException;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Advertisement;
import in.ubee.private_.AdRegistration;
import in.ubee.private_.AdRequestException;
import in.ubee.private_.AdResponseHandler;
import in.ubee.private_.AdValidator;
import in.ubee.private_.CancellableTask;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;
import in.ubee.private_.ThreadDispatcher;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A view that shows an advertisement. It can be added to the view hierarchy
 * of a layout in 2 ways:
 * <ol>
 * <li>Using xml file</li>
 * <li>Using java code</li>
 * </ol>
 * 
 * <p>
 * When the AdView is no longer needed, call
 * <code>adView.onDestroy()</code>, for example from
 * Activity#onDestroy()/Fragment#onDestroy().
 * </p>
 * 
 * @see {@link AdViewListener}
 */
public class AdView extends AdContentView {

	public static final String TAG = LogTags.prefixTag("AdView");
	
	/** Indicates that auto refresh is disabled */
	public static final int AUTO_REFRESH_DISABLED = 0;
	/** The minimum auto refresh interval */
	public static final int AUTO_REFRESH_INTERVAL_MIN = Sdk.isSdkEnabled() ? 30 : 4;
	/** The maximum auto refresh interval */
	public static final int AUTO_REFRESH_INTERVAL_MAX = 2 * 60;
	/** The default auto refresh interval */
	public static final int AUTO_REFRESH_INTERVAL_DEFAULT = AUTO_REFRESH_INTERVAL_MIN;
	/** The minimum timeout */
	public static final int TIMEOUT_MIN = 5;
	/**
	 * Minimum refresh interval in milliseconds; a load issued sooner than this after the last
	 * completed request is deferred instead of sent. With a 30 s minimum this is 30000.
	 */
	private static final long AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS = AUTO_REFRESH_INTERVAL_MIN * 1000;
	private static final int TIMEOUT = 7;

	protected static final boolean LOAD_ON_ATTACH_DEFAULT_VALUE = false;

	/**
	 * <p>
	 * Enable load {@link AdView} automatically when AdView attached to a window
	 * </p>
	 * Default value is FALSE
	 */
	private boolean mLoadOnAttach;

	/** Auto refresh interval in seconds */
	private int mAutoRefreshInterval;

	/** Auto refresh wrapper object */
	private AdRefresher mAdRefresher;

	private AdRequest mAdRequest;

	/**
	 * {@link AdViewListener} instance.
	 * 
	 * @see AdViewListener
	 */
	private AdViewListener mAdViewListener;

	private OnClickListener mOnClickListener;

	/** Registers the visualization of the loaded ad. */
	private AdRegistration mAdVisualizationManager;

	private boolean mVisible;

	/** Created ad state */
	private LoadState mLoadState;

	private BroadcastReceiver mScreenStateReceiver;

	private long mRequestCompletedTimestamp = -AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS;

	/**
	 * Create new instance of {@link AdView} from code
	 * 
	 * @param context
	 *            the context
	 * @see {@link AdView}
	 */
	public AdView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Create new instance of {@link AdView} from XML or code
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Create new instance of {@link AdView} from XML or code
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attribute set
	 * @param defStyle
	 *            the default style attribute
	 */
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public AdView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			mLoadOnAttach = LOAD_ON_ATTACH_DEFAULT_VALUE;
			mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_DEFAULT;
			mAdRefresher = new AdRefresher(this);

			Ubee.init(context, UbeeOptions.getInstance(context));

			mLoadState = LoadState.UNLOADED;

			if (attrs != null) {
				TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
						R.styleable.ubAdView);

				setLoadOnAttach(styledAttrs.getBoolean(
						R.styleable.ubAdView_ubLoadOnAttach,
						LOAD_ON_ATTACH_DEFAULT_VALUE));

				setAutoRefreshInterval(styledAttrs
						.getInteger(R.styleable.ubAdView_ubAutoRefreshInterval,
								AUTO_REFRESH_INTERVAL_DEFAULT));

				styledAttrs.recycle();
			}

			mVisible = getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * Registered at most once, and only while attached with auto refresh on;
	 * setAutoRefreshInterval and onAttachedToWindow both call this, so the null check keeps
	 * receivers from piling up.
	 */
	private void registerScreenStateBroadcastReceiver() {
		if (ConnectionChecker.isSupported() && mScreenStateReceiver == null
				&& isAutoRefreshEnabled() && isAttachedToTheWindow()) {
			mScreenStateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Screen events are ignored while the view is not shown, so a hidden view is
					// not resumed by unlocking.
					if (isShown() && intent != null) {
						String intentAction = intent.getAction();
						// The refresher resumes on unlock rather than on screen on, so the ad does
						// not refresh behind the lock screen.
						if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
							mAdRefresher.resume();
						} else if (Intent.ACTION_SCREEN_OFF
								.equals(intentAction)) {
							mAdRefresher.pause();
						}
					}
				}
			};

			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(mScreenStateReceiver, filter);
		}
	}

	private void unregisterScreenStateBroadcastReceiver() {
		if (mScreenStateReceiver != null) {
			try {
				getContext().unregisterReceiver(mScreenStateReceiver);
				// The field is cleared only if unregistering succeeds; after a failure the same
				// receiver is kept and tried again next time.
				mScreenStateReceiver = null;
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	protected final void onVisibilityChanged(@NonNull View changedView,
			int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (!isInEditMode() && ConnectionChecker.isSupported()) {
			// mVisible tracks the last state seen, so pause and resume fire only on real
			// transitions and not on repeated callbacks.
			if (!mVisible && visibility == View.VISIBLE) {
				mVisible = true;
				registerVisualization();
				mAdRefresher.resume();
			} else if (mVisible && visibility != View.VISIBLE) {
				mVisible = false;
				mAdRefresher.pause();
			}
		}
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!isInEditMode()) {
			if (ConnectionChecker.isSupported()) {
				registerVisualization();
				registerScreenStateBroadcastReceiver();
			}
			if (mLoadState == LoadState.UNLOADED && mLoadOnAttach) {
				// Deferred 50 ms so the load runs after attachment finishes; it goes through
				// loadAd, which checks state again when it runs.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAd(AdRequest.defaultRequest(getContext()));
					}
				}, 50);
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (!isInEditMode() && ConnectionChecker.isSupported()) {
			unregisterScreenStateBroadcastReceiver();
			this.mAdRefresher.pause();
		}
	}

	/**
	 * Load an advertisement.
	 * 
	 * @see AdRequest
	 * @see AdViewListener
	 */
	public final void loadAd() {
		// When the ads module is inactive a null request is passed; loadAd then reports
		// INTERNAL_ERROR without using it.
		loadAd(Sdk.Module.ADS.isActive() ? AdRequest.defaultRequest(getContext()) : null);
	}

	/**
	 * Loads an advertisement.
	 * 
	 * @param adRequest
	 *            the {@link AdRequest} instance. See {@link AdRequest}
	 *            documentation for more details.
	 * @see AdViewListener
	 */
	public final void loadAd(final AdRequest adRequest) {
		// All state checks and changes run on the main thread, so mLoadState is only touched from
		// one thread here.
		ThreadDispatcher.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// A destroyed view reports an error but its state stays DESTROYED.
				if (mLoadState == LoadState.DESTROYED) {
					SdkLog.warn("AdView.loadAd() failed. AdView already destroyed");
					onAdErrorReceived(AdError.REQUEST_INVALID);
					return;
				}

				if (!ConnectionChecker.isSupported()) {
					SdkLog.warn("AdView.loadAd() failed. Invalid SDK Version");
					mLoadState = LoadState.ON_AD_ERROR;
					onAdErrorReceived(AdError.INVALID_SDK_VERSION);
					return;
				}

				// A request is already in flight; the call is ignored and no error is reported.
				if (mLoadState == LoadState.LOADING) {
					return;
				}

				if (Sdk.Module.ADS.isActive()) {
					try {
						AdValidator.validateAdView(AdView.this);
					} catch (AdvertisementRequestException e) {
						SdkLog.warn(AdRequestException.getFormattedMessage(e));
						mLoadState = LoadState.ON_AD_ERROR;
						onAdErrorReceived(AdError.REQUEST_INVALID);
						return;
					}

					// Cancels any pending refresh first so that scheduleRefresh below can start a
					// new timer; startTimer refuses while one is already running.
					mAdRefresher.pause();
					mAdRequest = adRequest;
					// Time since the last request completed, success or error. Before any request
					// completes the timestamp lies a whole interval before boot, so the load goes
					// out at once even on a device that has just booted.
					long elapsedMillis = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
					// Example: minimum 30000 ms, last request completed 12000 ms ago, so remaining
					// is 18000 and the load is rescheduled 18 s out rather than sent now.
					long remainingMillis = AUTO_REFRESH_INTERVAL_MIN_IN_MILLIS
							- elapsedMillis;
					boolean tooMuchTimePassed = remainingMillis <= 0;
					
					if (tooMuchTimePassed) {
						SdkLog.info("AdView is loading. " + mAdRequest);
						mLoadState = LoadState.LOADING;
						AdRequestParams params = new AdRequestParams(
								getType(), mAdRequest, TIMEOUT);
						requestAd(params);
					} else {
						// Deferred loads go through the refresher, so they only fire if canRefresh
						// holds (shown, attached, auto refresh on, online, state LOADED or
						// ON_AD_ERROR); otherwise this load is dropped.
						mAdRefresher.scheduleRefresh(remainingMillis);
					}
				} else {
					SdkLog.warn("AdView.loadAd() failed. Invalid sdk state");
					mLoadState = LoadState.ON_AD_ERROR;
					onAdErrorReceived(AdError.INTERNAL_ERROR);
				}
			}
		});
	}

	private void requestAd(AdRequestParams params) {
		new AdResponseHandler(getContext(), params) {

			@Override
			public void onAd(Advertisement ad) {
				loadFrom(ad);
			}

			@Override
			public void onFailure(AdError adError) {
				// A view destroyed while the request was in flight stays DESTROYED.
				if (mLoadState == LoadState.DESTROYED) {
					return;
				}
				// Errors count as completed requests too, so a failing view is still held to the
				// minimum interval between requests.
				mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
				onAdErrorReceived(adError);
				// ON_AD_ERROR must be set before refreshFromView, since canRefresh only allows
				// LOADED or ON_AD_ERROR.
				mLoadState = LoadState.ON_AD_ERROR;
				mAdRefresher.refreshFromView();
			}
		}.load();
	}

	@Override
	protected final void onAdReadyToBeShown(Advertisement ad) {
		// A view destroyed while the ad was loading stays DESTROYED.
		if (mLoadState == LoadState.DESTROYED) {
			return;
		}
		// Set before refreshFromView so the next load measures its interval from this moment.
		mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
		mAdVisualizationManager = new AdRegistration(ad);
		mLoadState = LoadState.LOADED;

		if (mAdViewListener != null) {
			mAdViewListener.onAdViewReady(this);
		}
		registerVisualization();
		// Schedules the next refresh only after the state becomes LOADED; the order matters
		// because canRefresh checks it.
		mAdRefresher.refreshFromView();
	}

	@Override
	protected void onAdClick(Advertisement ad, AdClick adClick) {

		// Clicks are handled only once an ad has been loaded and registered.
		if (mAdVisualizationManager != null) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(this);
			}
			AdActivity.startActivityToManageAdClick(getContext(), ad,
					adClick);
			if (mAdViewListener != null) {
				mAdViewListener.onAdLeftApplication(this);
			}
		}
	}

	/**
	 * Visualization is only recorded for a loaded ad that is attached, shown and online; callers
	 * run this again on attach, visibility change and resume to catch the moment all of these
	 * hold.
	 */
	private void registerVisualization() {
		if (mLoadState == LoadState.LOADED && mAdVisualizationManager != null
				&& isAttachedToTheWindow() && isShown()
				&& ConnectionChecker.isConnected(getContext())) {
			mAdVisualizationManager.register(getContext());
		}
	}

	public void onResume() {
		if (ConnectionChecker.isSupported()) {
			ConnectionChecker.logEvent("AdView onResume method");
			registerVisualization();
			mAdRefresher.resume();
		}
	}

	public void onPause() {
		if (ConnectionChecker.isSupported()) {
			ConnectionChecker.logEvent("AdView onPause method");
			mAdRefresher.pause();
		}
	}

	public void onDestroy() {
		if (ConnectionChecker.isSupported()) {
			ConnectionChecker.logEvent("AdView onDestroy method");
			// DESTROYED is set first so any refresh already posted fails in loadAd instead of
			// requesting.
			mLoadState = LoadState.DESTROYED;
			mAdRefresher.pause();
			// Setting the interval to 0 makes canRefresh false, so later resume calls cannot
			// restart the timer.
			setAutoRefreshDisabled();
			unregisterScreenStateBroadcastReceiver();
			setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onAdErrorReceived(AdError adError) {
		SdkLog.warn("AdView error: (" + adError + ")");
		// A web view or loadFrom error ends the request like a loader error, so the view is not
		// left LOADING and the refresher can start again.
		if (mLoadState == LoadState.LOADING) {
			mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
			mLoadState = LoadState.ON_AD_ERROR;
			mAdRefresher.refreshFromView();
		}
		if (mAdViewListener != null) {
			mAdViewListener.onAdError(this, adError);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * Setup {@link AdViewListener} instance.
	 * 
	 * @param listener
	 *            an {@link AdViewListener} instance
	 */
	public final void setAdListener(AdViewListener listener) {
		mAdViewListener = listener;
	}

	/**
	 * Checks whenever ad is loaded.
	 * 
	 * @return true if ad is loaded
	 */
	public final boolean isLoaded() {
		return mLoadState == LoadState.LOADED;
	}

	/**
	 * Checks whenever ad is loading.
	 * 
	 * @return true if ad is loading
	 */
	public final boolean isLoading() {
		return mLoadState == LoadState.LOADING;
	}

	/**
	 * Setup if instance of {@link AdView} should be loaded when it attached to
	 * window
	 * 
	 * @param loadOnAttach
	 *            the flag
	 */
	public void setLoadOnAttach(boolean loadOnAttach) {
		this.mLoadOnAttach = loadOnAttach;
	}

	/**
	 * Return current auto refresh interval value in seconds
	 * 
	 * @return the current auto refresh value in seconds
	 * @see AdView#setAutoRefreshInterval(int)
	 */
	public int getAutoRefreshInterval() {
		return mAutoRefreshInterval;
	}

	public boolean isAutoRefreshEnabled() {
		return mAutoRefreshInterval != AUTO_REFRESH_DISABLED;
	}

	/** Disable ad auto refresh functionality */
	public void setAutoRefreshDisabled() {
		setAutoRefreshInterval(AUTO_REFRESH_DISABLED);
	}

	/**
	 * Set current auto refresh interval in seconds. Automatic ad refreshes
	 * enabled if the interval value is above 0 If auto refresh enabled -> the
	 * view content will updated once when interval expire Parameter value will
	 * be normalized if:<br>
	 * 1. Value < {@link #AUTO_REFRESH_INTERVAL_MIN}<br>
	 * -> value = {@link #AUTO_REFRESH_INTERVAL_MIN}<br>
	 * 2. Value > {@link #AUTO_REFRESH_INTERVAL_MAX}<br>
	 * -> value = {@link #AUTO_REFRESH_INTERVAL_MAX}
	 * 
	 * @param intervalInSeconds
	 *            the interval in seconds
	 */
	public void setAutoRefreshInterval(int intervalInSeconds) {
		// Zero or negative disables refresh; other values are clamped to
		// [AUTO_REFRESH_INTERVAL_MIN, AUTO_REFRESH_INTERVAL_MAX], e.g. 10 becomes 30 when the SDK
		// is enabled, and 500 becomes 120.
		if (intervalInSeconds <= AUTO_REFRESH_DISABLED) {
			mAutoRefreshInterval = AUTO_REFRESH_DISABLED;
			mAdRefresher.pause();
		} else if (intervalInSeconds < AUTO_REFRESH_INTERVAL_MIN) {
			mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MIN;
		} else if (intervalInSeconds > AUTO_REFRESH_INTERVAL_MAX) {
			mAutoRefreshInterval = AUTO_REFRESH_INTERVAL_MAX;
		} else {
			mAutoRefreshInterval = intervalInSeconds;
		}
		// Enabling refresh while attached needs the screen receiver; disabling does not unregister
		// it.
		registerScreenStateBroadcastReceiver();
	}

	/**
	 * @return the timeout
	 * @deprecated
	 */
	@Deprecated
	public int getTimeout() {
		return TIMEOUT;
	}

	/**
	 * Deprecated, does nothing.
	 * 
	 * @param timeoutInSeconds
	 *            as int
	 * @deprecated
	 */
	@Deprecated
	public void setTimeout(int timeoutInSeconds) {
	}

	/**
	 * @return the auto refresh interval in milliseconds
	 * @see {@link #getAutoRefreshInterval()}
	 */
	public long getAutoRefreshIntervalInMillis() {
		return TimeUnit.SECONDS.toMillis(getAutoRefreshInterval());
	}

	@Override
	public void loadFrom(Ad ad) {
		super.loadFrom(ad);
	}

	/**
	 * Keeps one pending delayed load at a time, guarded by running. pause keeps the remaining time
	 * so resume continues the countdown instead of starting over. Holds the view weakly so a
	 * pending task does not keep it alive.
	 */
	static class AdRefresher {

		private long intervalMillis;
		private WeakReference<AdView> viewRef;
		private AtomicBoolean running = new AtomicBoolean(false);
		private CancellableTask refreshTask;
		private long startedAtMillis;

		public AdRefresher(AdView view) {
			// Read during construction, before init sets mAutoRefreshInterval, so this starts at 0
			// ms until scheduleRefresh sets a real interval.
			this.intervalMillis = view.getAutoRefreshIntervalInMillis();
			this.viewRef = new WeakReference<AdView>(view);
		}

		/**
		 * Schedule reload with the view's auto refresh interval
		 * 
		 * @return TRUE if operation ends with success, otherwise return FALSE
		 * @see #scheduleRefresh(long)
		 */
		public boolean refreshFromView() {
			AdView view = viewRef.get();
			return view == null ? false : scheduleRefresh(view.getAutoRefreshIntervalInMillis());
		}

		/**
		 * Start task to trigger AD load after specified time.
		 * 
		 * @param delayMillis
		 *            desired delay time in milliseconds
		 * @return TRUE if operation ends with success, otherwise return FALSE
		 */
		public boolean scheduleRefresh(long delayMillis) {
			boolean started = startTimer(delayMillis);
			if (started) {
				intervalMillis = delayMillis;
				SdkLog.info("AdView refresh was started. Will refresh in "
						+ delayMillis + "ms.");
			}
			return started;
		}

		/**
		 * Resume task that was scheduled but canceled.
		 * 
		 * @return TRUE if operation ends with success, otherwise return FALSE
		 */
		public boolean resume() {
			boolean started = startTimer(intervalMillis);
			if (started) {
				SdkLog.info("AdView refresh was resumed. Will refresh in "
						+ intervalMillis + "ms.");
			}
			return started;
		}

		/**
		 * Cancel running task
		 * 
		 * @return TRUE if operation ends with success, otherwise return FALSE
		 */
		public boolean pause() {
			boolean cancelled = cancelTimer();
			if (cancelled) {
				long elapsedMillis = SystemClock.elapsedRealtime()
						- startedAtMillis;
				// Example: a 30000 ms interval paused 12000 ms after starting leaves 18000 ms for
				// resume; it never goes below 0.
				intervalMillis = Math.max(0L, intervalMillis - elapsedMillis);
				SdkLog.info("AdView refresh was paused " + intervalMillis
						+ "ms before refreshing.");
			}
			return cancelled;
		}

		private boolean startTimer(long delayMillis) {
			boolean startedSuccessfully = canRefresh(viewRef.get())
					&& running.compareAndSet(false, true);
			if (startedSuccessfully) {
				refreshTask = new CancellableTask() {
					@Override
					public void execute() {
						// Cleared before loadAd so the refresh that load schedules can start a new
						// timer.
						running.set(false);
						AdView view = viewRef.get();

						if (isVisibleForRefresh(view)) {
							view.loadAd(view.mAdRequest);
						} else {
							SdkLog.info("AdView refresh was canceled. AdView is not visible.");
						}
						refreshTask = null;
					}
				};
				ThreadDispatcher.runOnMainThreadDelayed(refreshTask,
						delayMillis, TimeUnit.MILLISECONDS);
				// Taken after posting the task; pause uses it to work out the time left.
				startedAtMillis = SystemClock.elapsedRealtime();
			}
			return startedSuccessfully;
		}

		private boolean cancelTimer() {
			boolean stoppedSuccessfully = running.compareAndSet(true, false);
			if (stoppedSuccessfully) {
				if (refreshTask != null) {
					refreshTask.cancel();
					refreshTask = null;
				}
			}
			return stoppedSuccessfully;
		}

		private static boolean canRefresh(@Nullable AdView view) {
			return view != null && view.isShown()
					&& view.isAttachedToTheWindow()
					&& view.isAutoRefreshEnabled()
					&& ConnectionChecker.isConnected(view.getContext())
					&& (view.mLoadState == LoadState.LOADED || view.mLoadState == LoadState.ON_AD_ERROR);
		}

		/**
		 * Errored views refresh even when hidden or detached, so a failed load is retried; loaded
		 * views need to be shown and attached.
		 */
		private static boolean isVisibleForRefresh(@Nullable AdView view) {
			return view != null
					&& ConnectionChecker.isConnected(view.getContext())
					&& (view.isShown() && view.isAttachedToTheWindow() || view.mLoadState == LoadState.ON_AD_ERROR);
		}
	}

	private enum LoadState {
		UNLOADED, LOADING, LOADED, ON_AD_ERROR, DESTROYED
	}
}
