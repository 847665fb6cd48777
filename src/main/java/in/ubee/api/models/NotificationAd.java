package in.ubee.api.models;

import in.ubee.api.ads.AdType;

import org.json.JSONObject;

/**
 * A notification ad: title and text for the notification, an icon, and either an intent url to
 * open or HTML content to show on click.
 */
public class NotificationAd extends Advertisement {

    private final String title;
    private final String text;
    private final String description;
    private final String imageUrl;
    private final String iconUrl;
    private final String intentUrl;
    private final String content;

    public NotificationAd(JSONObject json, AdType type) {
        super(json, type);
        // Title and text fill the notification. As in NativeAdModel, the description comes from
        // "ad_text" and the image from "iurl".
        this.title = optString(json, "title");
        this.text = optString(json, "text");
        this.description = optString(json, "ad_text");
        this.imageUrl = optString(json, "iurl");
        this.iconUrl = optString(json, "icon_url");
        // Either may be null; the ad holds whichever the response gave.
        this.intentUrl = optString(json, "intent_url");
        this.content = optString(json, "content");
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIntentUrl() {
        return intentUrl;
    }

    public String getContent() {
        return content;
    }
}
