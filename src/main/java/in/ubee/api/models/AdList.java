package in.ubee.api.models;

import in.ubee.api.ads.AdType;
import in.ubee.models.exceptions.InvalidMappingException;
import in.ubee.private_.AdMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One or more pages of a feed: the ads ("ads") and the token of the next page ("feed_token").
 */
public class AdList {

    private final List<Advertisement> items;
    private final AdType type;
    private String nextPageToken;

    public AdList(List<Advertisement> items, AdType type) {
        this.items = items;
        this.type = type;
    }

    /**
     * Each item is mapped and validated as an ad of the given type.
     */
    public AdList(JSONObject json, AdType type) throws InvalidMappingException, JSONException {
        this(new ArrayList<Advertisement>(), type);
        JSONArray ads = json.optJSONArray("ads");
        // A missing or null "ads" array gives an empty list. One bad item throws, and the whole
        // page is rejected.
        for (int i = 0; ads != null && i < ads.length(); i++) {
            items.add(AdMapper.parseAd(ads.getJSONObject(i), type));
        }
        // Absent or JSON null both give null, meaning there is no next page. A numeric token is
        // read as its string form.
        nextPageToken = json.isNull("feed_token") ? null : json.optString("feed_token", null);
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public AdType getType() {
        return type;
    }

    /**
     * Adds the page's ads and takes its next page token.
     */
    public synchronized void append(AdList page) {
        items.addAll(page.items);
        nextPageToken = page.nextPageToken;
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * The token is cleared too, so the next load starts from the first page.
     */
    public synchronized void clear() {
        items.clear();
        nextPageToken = null;
    }

    /**
     * Throws IndexOutOfBoundsException outside 0..size()-1.
     */
    public synchronized Advertisement get(int index) {
        return items.get(index);
    }
}
