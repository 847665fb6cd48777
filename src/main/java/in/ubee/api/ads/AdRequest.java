package in.ubee.api.ads;

import android.content.Context;

import in.ubee.api.profile.UserProfile;
import in.ubee.models.Category;

import java.util.Collection;
import java.util.Locale;

/**
 * What an ad request asks for besides the ad type: targeting data and the request agent. Unset
 * values are null and are left out of the request.
 */
public class AdRequest {

    private String requestAgent;
    private UserProfile userProfile;
    private Collection<Category> categories;
    private Collection<String> keywords;
    private String query;
    private Locale locale;

    /**
     * An empty request has every field null, even the locale, which defaultRequest fills in.
     */
    public AdRequest() {
    }

    /**
     * A request with the locale of the context's configuration and no other targeting.
     */
    public static AdRequest defaultRequest(Context context) {
        AdRequest request = new AdRequest();
        request.locale = context.getResources().getConfiguration().locale;
        return request;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public Collection<Category> getCategories() {
        return categories;
    }

    public Collection<String> getKeywords() {
        return keywords;
    }

    public String getQuery() {
        return query;
    }

    public Locale getLocale() {
        return locale;
    }

    @Override
    public String toString() {
        // The user profile is left out of this text.
        return "AdRequest{agent: " + requestAgent + ", categories: " + categories + ", keywords: " + keywords
                + ", query: " + query + ", locale: " + locale + "}";
    }
}
