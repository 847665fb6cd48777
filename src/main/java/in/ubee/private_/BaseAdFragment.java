/*
 * Base for the ad fragments: back presses go unhandled by default, and failures share one path
 * that reports the error and closes the hosting activity.
 */
package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;

import in.ubee.api.Sdk;

@TargetApi(11)
public class BaseAdFragment extends Fragment {

    private boolean finished = false;

    public boolean handleBackPressed() {
        // By default the fragment is not handling the back event
        return false;
    }

    /**
     * Any error reported here also finishes the activity, so a broken ad screen is closed.
     */
    protected void reportError(String logTag, Throwable error) {
        ErrorReporter.reportError(logTag, error, Sdk.Module.ADS, true);
        finishActivity();
    }

    protected void finishActivity() {
        finished = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
