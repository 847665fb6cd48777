package in.ubee.private_;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.ubee.android.R;

/**
 * Shows a subclass-provided ad view centered on an overlay with a close button and registers the
 * ad once the view is built.
 */
@TargetApi(11)
public abstract class InterstitialAdFragment extends BaseAdFragment {

    private static final String LOG_TAG = LogTags.tagFor(InterstitialAdFragment.class);

    private AdRegistration registrar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            in.ubee.api.models.Advertisement ad = getAd();
            if (ad != null) {
                // The registration is skipped when there is no ad, which makes onCreateView finish
                // the activity.
                registrar = new AdRegistration(ad);
                if (savedInstanceState != null) {
                    registrar.restoreState(savedInstanceState);
                }
            }
        }  catch(Throwable exception) {
            reportError(LOG_TAG, exception);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View contentView = getContentView();
            // The advertisement should not be displayed if the content view or the registration is missing
            if (contentView == null || registrar == null) {
                // Returning null gives the fragment no view while the activity is closing.
                finishActivity();
                return null;
            }

            // Creating the fragment root and set background color
            final Context context = getActivity();
            FrameLayout root = new FrameLayout(context);
            root.setBackgroundColor(AdColors.getOverlayColor(context));

            // Getting 10dp in pixels in order to have uniform padding on close button and use
            // the display independent pixel concept to display things in the same size
            int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

            // Defining the close button
            ImageView close = new ImageView(context);
            close.setPadding(padding, padding, padding, padding);
            close.setImageResource(R.drawable.ub_interstitial_ad_close_button);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = getActivity();
                    // A second tap while finishing does not call finish again.
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
            in.ubee.api.models.Advertisement ad = registrar.getAd();

            // Adding the advertisement as it needs to show in the middle of the activity
            int width = ad.getType().getWidthPx(context);
            int height = ad.getType().getHeightPx(context);

            // if width/height is not positive the content uses MATCH_PARENT
            root.addView(contentView, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height :ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            // Adding the close button to the root fragment
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));

            // The fragment has been loaded properly and the registration can take place
            registrar.register(context);
            return root;
        } catch(Throwable exception) {
            reportError(LOG_TAG, exception);
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (registrar != null) {
            registrar.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Discarding ad registration attempts upon destroy
        registrar = null;
        super.onDestroy();
    }

    /**
     * May return null, which closes the activity without showing an ad.
     */
    @Nullable
    public abstract in.ubee.api.models.Advertisement getAd();

    @Nullable
    public abstract View getContentView();
}
