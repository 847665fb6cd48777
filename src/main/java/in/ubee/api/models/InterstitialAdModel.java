package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import org.json.JSONObject;

/**
 * A display ad: HTML markup given inline ("html") or a page to load ("html_url").
 */
public class InterstitialAdModel extends Advertisement {

    private final String htmlUrl;
    private final String inlineHtml;

    public InterstitialAdModel(JSONObject json, AdType type) {
        super(json, type);
        this.htmlUrl = optString(json, "html_url");
        this.inlineHtml = optString(json, "html");
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getInlineHtml() {
        return inlineHtml;
    }

    /**
     * The markup to show: the inline HTML, or else a page that forwards to the html url. Null when
     * the ad has neither.
     */
    public String getHtml() {
        // Inline HTML wins even when an html url is also set.
        if (inlineHtml != null || htmlUrl == null) {
            return inlineHtml;
        }
        // Quotes are escaped so the url cannot end the content attribute: a"b becomes a&quot;b. A
        // delay of 0 forwards at once.
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + htmlUrl.replace("\"", "&quot;")
                + "\"></head><body></body></html>";
    }
}
