package in.ubee.private_;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.os.SystemClock;

import in.ubee.api.ads.core.AdClick;

/**
 * Opens the ad click on the first resume and sends the click with the elapsed delay on the next
 * resume, then finishes.
 */
@TargetApi(11)
public class AdClickFragment extends BaseAdFragment {

    private static final String LOG_TAG = LogTags.tagFor(AdClickFragment.class);

    protected AdClickManager clickHandler;
    /**
     * Zero means the click has not been performed yet; it is a real elapsedRealtime value
     * afterwards.
     */
    protected long lastClickTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Initializing ad and click handler from the fragment arguments
            in.ubee.api.models.Advertisement ad = (in.ubee.api.models.Advertisement) getArguments().get("ad");
            AdClick adClick = (AdClick) getArguments().get("ad_click_url");
            clickHandler = new AdClickManager(ad, adClick);

            // Restoring the click handler and last click
            // timestamp after activity re-creation
            lastClickTimestamp = 0;
            if (savedInstanceState != null) {
                clickHandler.restoreState(savedInstanceState);
                // Restoring the timestamp keeps a re-created fragment from performing the click a
                // second time.
                lastClickTimestamp = savedInstanceState.getLong("LastClickTimestamp");
            }
        } catch(Throwable exception) {
            reportError(LOG_TAG, exception);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // If click handler is not present we cannot continue
            if (clickHandler != null && (getActivity() == null || !getActivity().isFinishing())) {
                // The first resume is used to handle the click
                if (lastClickTimestamp == 0) {
                    // The click was successfully performed
                    if (clickHandler.performClick(getActivity())) {
                        // Saving the click timestamp in order to prevent further click events
                        lastClickTimestamp = SystemClock.elapsedRealtime();
                        // Registering the ad click immediately with no delay
                        clickHandler.sendClick(getActivity(), null);
                    } else  {
                        // Finishing the activity as the click could not be performed
                        finishActivity();
                    }
                } else {
                    // On a later resume the click is sent with the time elapsed
                    // since the last click, then the activity is finished
                    long delay = SystemClock.elapsedRealtime() - lastClickTimestamp;
                    // Example: clicked at 5000 ms and resumed at 12000 ms gives a delay of 7000
                    // ms.
                    clickHandler.sendClickWithDelay(getActivity(), delay, null);
                    finishActivity();
                }
            } else {
                // Finishing activity to prevent erroneous ad click creation
                finishActivity();
            }
        } catch(Throwable exception) {
            reportError(LOG_TAG, exception);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Preserving the ad click state and the last click timestamp
            if (clickHandler != null) {
                clickHandler.saveState(outState);
            }
            // Saved even without a click handler so the zero or non-zero marker survives
            // re-creation.
            outState.putLong("LastClickTimestamp", lastClickTimestamp);
        } catch (Throwable exception) {
             reportError(LOG_TAG, exception);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The argument keys must match those read in onCreate.
     */
    public static AdClickFragment newInstance(in.ubee.api.models.Advertisement ad, AdClick adClick) {
        Bundle args = new Bundle();
        args.putSerializable("ad", ad);
        args.putSerializable("ad_click_url", adClick);

        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
