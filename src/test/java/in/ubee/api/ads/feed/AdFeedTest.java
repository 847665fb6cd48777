package in.ubee.api.ads.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import in.ubee.android.R;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.AdViewTest;
import in.ubee.api.models.Ad;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The ad feed: pages of ads from the stand-in server shown in a RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class AdFeedTest {

    private StandInServer server;
    private int calls;
    /**
     * Each listener call is logged in order, as "page:count", an error name or "click <id>", and
     * the tests compare the whole list as a string.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Read at click time: false lets the feed open AdActivity itself, true makes the listener take
     * the click so no activity starts.
     */
    private boolean takeClicks;
    private Activity activity;
    private RecyclerView list;

    /** A caller's feed: rows of an AdFeedItemView with a title. */
    class Feed extends AdFeedRecyclerViewAdapter {
        Feed(AdType type, int perPage) {
            super(activity, type, perPage);
            setAdFeedListener(new AdFeedListener() {
                @Override
                public void onPageLoaded(int page, int newItemCount) {
                    events.add(page + ":" + newItemCount);
                }

                @Override
                public void onAdError(AdError error) {
                    events.add(error.name());
                }

                @Override
                public boolean onAdClick(Ad ad, AdFeedItemView view) {
                    events.add("click " + ad.getData().getId());
                    return takeClicks;
                }
            });
            // The adapter is attached here, so the list must exist before a Feed is built (setUp
            // creates it), or no rows are laid out.
            list.setAdapter(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AdFeedItemView item = new AdFeedItemView(parent.getContext());
            TextView title = new TextView(parent.getContext());
            title.setId(R.id.ub_title);
            item.addView(title);
            // The holder is built with this id, so the item must carry it before the holder is
            // made.
            item.setId(android.R.id.widget_frame);
            return new AdViewHolder(item, android.R.id.widget_frame);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = AdViewTest.startSdk();
        // Tracking calls made while starting the SDK are counted, so each test reads only its own
        // requests from this index on.
        calls = server.calls("/ads/tracking").size();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    @Test
    public void feedPagesThroughTheServersAdsAndItsItemsOpenTheAd() throws Exception {
        Feed feed = new Feed(AdType.NATIVE_SMALL, 5);
        List<String> inserted = new ArrayList<>();
        feed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        feed.loadFeed(new AdRequest());
        AdViewTest.await(() -> feed.getItemCount() == 5);
        feed.loadNextPage();
        AdViewTest.await(() -> feed.getItemCount() == 10);
        assertEquals("[1:5, 2:5]", events.toString());
        assertEquals("[0+5, 5+5]", inserted.toString());
        // The first page sends no feed_token; the second sends "5", the number of items already
        // loaded, and a limit equal to the 5 per page.
        List<StandInServer.Call> pages = server.calls("/ads/tracking").subList(calls, calls + 2);
        assertFalse(pages.get(0).json().has("feed_token"));
        assertEquals("5", pages.get(1).json().getString("feed_token"));
        assertEquals(5, pages.get(1).json().getInt("limit"));

        // All 10 rows are laid out, so child 7 is the eighth ad, whose id counts from 0.
        assertEquals(10, list.getChildCount());
        AdFeedItemView row = (AdFeedItemView) list.getChildAt(7);
        assertEquals("Stand-in ad native_small-feed-7", ((TextView) row.findViewById(R.id.ub_title)).getText().toString());
        assertEquals("native_small-feed-7", feed.getContent(7).getData().getId());

        row.performClick();
        assertEquals(AdActivity.class.getName(), shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The same row clicked again, now taken by the listener: the click is still logged but
        // nothing is started.
        takeClicks = true;
        row.performClick();
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals("[1:5, 2:5, click native_small-feed-7, click native_small-feed-7]", events.toString());
    }

    @Test
    public void afterTheLastPageNothingMoreIsAsked() throws Exception {
        Feed feed = new Feed(AdType.NATIVE_SMALL, 10);
        feed.loadFeed(new AdRequest());
        AdViewTest.await(() -> feed.getItemCount() == 10);
        feed.loadNextPage();
        // With 10 per page the server has 12 ads: the second page brings only 2, and after it
        // loadNextPage sends no request.
        AdViewTest.await(() -> feed.getItemCount() == 12);
        feed.loadNextPage();
        // Gives a request that should not be made time to reach the server and its callback to
        // run, so the counts below would see it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1:10, 2:2]", events.toString());
        assertEquals(calls + 2, server.calls("/ads/tracking").size());
        assertEquals(12, feed.getItemCount());
    }

    @Test
    public void reloadingAShownFeedReplacesItsItems() throws Exception {
        Feed feed = new Feed(AdType.NATIVE_SMALL, 12);
        feed.loadFeed(new AdRequest());
        AdViewTest.await(() -> list.getChildCount() > 0);
        // Loading again while rows are shown starts over at page 1 instead of appending, so the
        // count stays 12 and both loads log "1:12".
        feed.loadFeed(new AdRequest());
        AdViewTest.await(() -> events.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, feed.getItemCount());
        assertEquals("Stand-in ad native_small-feed-0", ((TextView) list.getChildAt(0).findViewById(R.id.ub_title)).getText().toString());
        assertEquals("[1:12, 1:12]", events.toString());
    }

    @Test
    public void untrustedAdsAreShownButTheirContentIsNotExposed() throws Exception {
        Feed feed = new Feed(AdType.NATIVE_SMALL, 5);
        feed.loadFeed(AdViewTest.request("untrusted"));
        AdViewTest.await(() -> feed.getItemCount() == 5);
        assertEquals("Stand-in ad native_small-feed-0", ((TextView) list.getChildAt(0).findViewById(R.id.ub_title)).getText().toString());
        // An untrusted request still fills and shows the rows, but getContent hands out null for
        // them.
        assertNull(feed.getContent(0));
    }
}
