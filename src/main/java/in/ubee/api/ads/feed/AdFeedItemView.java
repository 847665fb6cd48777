/*
 * Shows one advertisement in a feed and routes its clicks. Outside the layout editor, each
 * constructor ends in init, which starts the SDK and registers the view as its own click listener,
 * so a tap calls performAdClick. When onAdClick runs, it first tells any outside click listener,
 * then asks the AdFeedItemListener whether it handled the click, and otherwise opens AdActivity.
 * Ready and error events go to the same AdFeedItemListener.
 */
package in.ubee.api.ads.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import in.ubee.api.Ubee;
import in.ubee.api.UbeeOptions;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdContentView;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Advertisement;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;

public class AdFeedItemView extends AdContentView implements View.OnClickListener {

    private static final String TAG = LogTags.tagFor(AdFeedItemView.class);

    private OnClickListener mClickListener;
    private AdFeedItemListener mListener;

    public AdFeedItemView(Context context) {
        super(context);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public AdFeedItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Skipped when the view is drawn in the layout editor, so a preview does not start the SDK
        // or set up click handling.
        if (!isInEditMode()) {
            Ubee.init(context, UbeeOptions.getInstance(context));
            // Uses the superclass setter because this class's own setOnClickListener only stores
            // the listener. The view itself must stay the registered listener for taps to reach
            // onClick and performAdClick.
            super.setOnClickListener(this);
            setChildClickEnabled(false);
        }
    }

    @Override
    protected void onAdClick(Advertisement ad, AdClick adClick) {
        SdkLog.info(TAG + " was clicked");
        boolean shouldOpen = true;
        if (mClickListener != null) {
            mClickListener.onClick(this);
        }
        if (mListener != null) {
            // A listener that returns true has handled the click itself, which keeps AdActivity
            // from opening. With no listener set, the activity always opens.
            shouldOpen = !mListener.onAdClicked(this);
        }
        if (shouldOpen) {
            AdActivity.startActivityToManageAdClick(getContext(), ad, adClick);
        }
    }

    @Override
    protected final void onAdReadyToBeShown(Advertisement ad) {
        if (mListener != null) {
            mListener.onAdViewReady(this);
        }
    }

    @Override
    protected final void onAdErrorReceived(AdError adError) {
        SdkLog.warn(TAG + " error: (" + adError + ")");
        if (mListener != null) {
            mListener.onAdError(this, adError);
        }
    }

    @Override
    public void loadFrom(Advertisement advertisement) {
        super.loadFrom(advertisement);
    }

    @Override
    public void loadFrom(Ad advertisement) {
        super.loadFrom(advertisement);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Does not replace the view's registered listener. The given listener is only stored and
        // called from onAdClick, so outside code hears of clicks while the ad handling still runs.
        mClickListener = listener;
    }

    public final void setAdListener(AdFeedItemListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View view) {
        performAdClick();
    }
}
