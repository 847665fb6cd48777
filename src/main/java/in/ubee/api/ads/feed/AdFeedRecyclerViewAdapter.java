/*
 * A RecyclerView adapter backed by an AdFeedManager. Feed calls are forwarded to the manager, and
 * the manager's page and error events are relayed to the adapter's own AdFeedListener. After a
 * page arrives it reports the appended range to the RecyclerView, while loadFeed and clear trigger
 * a full refresh. Subclasses create the holders; these must be AdViewHolder instances, for example
 * from createAdViewHolder, because binding casts to that type.
 */
package in.ubee.api.ads.feed;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.models.Ad;
import in.ubee.api.models.Advertisement;

public abstract class AdFeedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdFeedInterface {

    private final AdFeedManager mAdFeedManager;
    private AdFeedListener mAdFeedListener;

    public AdFeedRecyclerViewAdapter(Context context, AdType adType) {
        // Uses AdFeedPageLoader.DEFAULT_ITEM_COUNT, which is 10, as the page size.
        this(context, adType, AdFeedPageLoader.DEFAULT_ITEM_COUNT);
    }

    public AdFeedRecyclerViewAdapter(Context context, AdType adType, int maxItemsPerPage) {
        mAdFeedManager = new AdFeedManager(context, adType, maxItemsPerPage);
        mAdFeedManager.setAdFeedListener(new AdFeedListener() {
            @Override
            public void onPageLoaded(int pageIndex, int newItemCount) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onPageLoaded(pageIndex, newItemCount);
                }
                // New items are appended at the end, so the inserted range starts at count minus
                // the new count; with 20 items after a page of 10, positions 10 to 19.
                notifyItemRangeInserted(mAdFeedManager.getCount() - newItemCount, newItemCount);
            }

            @Override
            public void onAdError(AdError adError) {
                if (mAdFeedListener != null) {
                    mAdFeedListener.onAdError(adError);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdFeedManager.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions beyond the stored items are left unbound.
        if (position < mAdFeedManager.getCount()) {
            Advertisement content = mAdFeedManager.getItem(position);
            ((AdViewHolder) holder).bind(content, position);
        }
    }

    public AdViewHolder createAdViewHolder(ViewGroup parent, @LayoutRes int layoutId, @IdRes int adViewId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        return new AdViewHolder(view, adViewId);
    }

    @Override
    public void loadFeed(AdRequest request) {
        mAdFeedManager.loadFeed(request);
        // The manager empties its list synchronously, so the view is refreshed at once. The first
        // page then arrives later through onPageLoaded.
        notifyDataSetChanged();
    }

    @Override
    public void loadNextPage() {
        mAdFeedManager.loadNextPage();
    }

    @Override
    public void clear() {
        mAdFeedManager.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setAdFeedListener(AdFeedListener listener) {
        mAdFeedListener = listener;
    }

    @Override
    public Ad getContent(int index) {
        return mAdFeedManager.getContent(index);
    }

    public int getMaxItemsPerPage() {
        return mAdFeedManager.getMaxItemsPerPage();
    }

    /**
     * Holds one AdFeedItemView and the position it was last bound to, so a click reports the
     * content at that position.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        private AdFeedItemView adView;
        private AdFeedItemListener listener;
        private int position;

        public AdViewHolder(View itemView, @IdRes int adViewId) {
            super(itemView);
            // adViewId must name an AdFeedItemView inside the inflated layout; otherwise the cast
            // or the setAdListener call below fails.
            adView = (AdFeedItemView) itemView.findViewById(adViewId);
            listener = new AdFeedItemListener() {
                @Override
                public boolean onAdClicked(AdFeedItemView adView) {
                    // When an adapter listener is set, its onAdClick result decides whether the
                    // click was handled. Otherwise the default AdFeedItemListener behaviour
                    // applies.
                    return mAdFeedListener != null ? mAdFeedListener.onAdClick(mAdFeedManager.getContent(position), adView) : super.onAdClicked(adView);
                }
            };
            adView.setAdListener(listener);
        }

        public void bind(Advertisement content, int position) {
            adView.loadFrom(content);
            // Updated on every bind because holders are recycled. The click listener reads this
            // field at the moment of the click.
            this.position = position;
        }
    }
}
