package in.ubee.private_;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Request headers for a kind of request.
 */
public final class HeaderProvider {

    /**
     * Insertion order is kept, and putting the same name again replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    private HeaderProvider() {
    }

    /**
     * For URLs outside the SDK API (ad trackers, images): only the generic headers.
     */
    public static HeaderProvider defaultHeaders() {
        HeaderProvider provider = new HeaderProvider();
        provider.headers.put("Accept", "*/*");
        // Java locales use underscores, as in pt_BR, while HTTP language tags use hyphens, as in
        // pt-BR.
        provider.headers.put("Accept-Language", Locale.getDefault().toString().replace('_', '-'));
        String agent = System.getProperty("http.agent");
        // Without the http.agent property no User-Agent header is sent.
        if (agent != null) {
            provider.headers.put("User-Agent", agent);
        }
        return provider;
    }

    /**
     * Generic headers plus the app's user agent and package name.
     */
    public static HeaderProvider headersFor(Context context) {
        HeaderProvider provider = defaultHeaders();
        // This replaces the system User-Agent set by defaultHeaders.
        provider.headers.put("User-Agent", UserAgentProvider.getUserAgent(context));
        provider.headers.put("X-App-Package", context.getPackageName());
        return provider;
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
