package in.ubee.private_;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * The browser user agent of the device (as a WebView sends it), looked up once.
 */
public final class UserAgentProvider {

    private static volatile String userAgent;

    private UserAgentProvider() {
    }

    public static String getUserAgent(Context context) {
        // Concurrent first calls may each look it up; the last write wins.
        if (userAgent == null) {
            String agent = null;
            try {
                // getDefaultUserAgent exists from API 17 on.
                if (Build.VERSION.SDK_INT >= 17) {
                    agent = WebSettings.getDefaultUserAgent(context);
                }
            } catch (Throwable e) {
                // No WebView on this device: fall back to the system agent
            }
            // Falls back to "Android" when http.agent is unset. userAgent is never null
            // afterwards, so later calls return the stored value.
            userAgent = agent != null ? agent : System.getProperty("http.agent", "Android");
        }
        return userAgent;
    }
}
