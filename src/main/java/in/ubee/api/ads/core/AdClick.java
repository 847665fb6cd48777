/*
 * Works out where an ad click should lead, as an immutable pair of url and optional deeplink.
 * resolve checks whether a clicked url is an ads click link with a "key" query parameter. If it
 * is, fromAd looks that key up among the ad's assets and falls back to the ad's main click target
 * when that asset has no url. Any other url is kept as it is, with no deeplink. Two instances are
 * equal when both fields match.
 */
package in.ubee.api.ads.core;

import android.support.annotation.Nullable;

import in.ubee.api.models.Advertisement;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.UrlUtils;

import java.io.Serializable;

/**
 * Target of an ad click: url and deeplink
 */
public final class AdClick implements Serializable {

    private final String url;
    private final String deeplink;

    public AdClick(String url, String deeplink) {
        this.url = url;
        this.deeplink = deeplink;
    }

    public String getUrl() {
        return url;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public static AdClick resolve(Advertisement ad, String url) {
        String key = extractKey(url);
        // Example: a plain web url, or an ads click link with no key, yields AdClick(url, null),
        // while an ads click link with key=title yields the title asset's url and deeplink through
        // fromAd.
        return key == null ? new AdClick(url, null) : fromAd(ad, key);
    }

    /**
     * An asset counts as found only when its url is non-null; its deeplink is then taken as it is,
     * even when null.
     */
    public static AdClick fromAd(Advertisement ad, String key) {
        // get the link by key
        return ad.getAssetUrl(key) != null ?
                new AdClick(ad.getAssetUrl(key), ad.getAssetDeeplink(key)) : // forwards url and deeplink for the given asset
                new AdClick(ad.getClickUrl(), ad.getClickDeeplink()); // forwards main url and deeplink, because asset was not found
    }

    /**
     * Returns null for empty text, for urls without the ads click-link prefix, for links with no
     * key parameter and when query parsing throws, so a malformed link ends up as a plain url
     * click.
     */
    @Nullable
    private static String extractKey(String url) {
        // check if given link is from ads
        try {
            if (!ConnectionChecker.isEmptyText(url) && url.contains("adlink://ads.example/clicks")) {
                return UrlUtils.getQueryParameters(url).get("key");
            }
        } catch (Exception e) {
            // ignore
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdClick adClick = (AdClick) o;

        // Both fields must match, and two nulls count as equal.
        return !(deeplink != null ? !deeplink.equals(adClick.deeplink) : adClick.deeplink != null) && !(url != null ? !url.equals(adClick.url) : adClick.url != null);
    }

    @Override
    public int hashCode() {
        // Null fields add 0, which keeps the hash consistent with equals.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{url: " + url + ", deeplink: " + deeplink + "}";
    }
}
