package in.ubee.api.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The kinds of ad a request can ask for. Sizes are in dp; a negative size is a layout constant
 * (-1 match parent, -2 wrap content).
 */
public enum AdType {

    /**
     * attr is the ubAdType attribute value matched by getByAttr. Values must be unique, since the
     * first match wins.
     */
    DISPLAY_BANNER_SMALL("display_banner_small", 0, 320, 50, 'd'),
    DISPLAY_BANNER_LARGE("display_banner_large", 1, 728, 90, 'd'),
    /** Resolves to the widest banner that fits the screen, see getFunctionalAdType. */
    SMART_BANNER("smart_banner", 2, 320, 50, 'd'),
    DISPLAY_INTERSTITIAL_PORTRAIT("display_interstitial_portrait", 3, 320, 480, 'f'),
    DISPLAY_INTERSTITIAL_LANDSCAPE("display_interstitial_landscape", 4, 480, 320, 'f'),
    NATIVE_SMALL("native_small", 100, -1, -2, 'n'),
    NATIVE_LARGE("native_large", 101, -1, -2, 'n'),
    NATIVE_OFFER("native_offer", 102, -1, -2, 'n'),
    /**
     * -1 by -1 matches the parent in both directions.
     */
    NOTIFICATION("notification", 200, -1, -1, 'x');

    private final String value;
    private final int attr;
    private final int widthDp;
    private final int heightDp;
    /** d: display banner, f: full-screen display, n: native, x: notification. */
    private final char kind;

    AdType(String value, int attr, int widthDp, int heightDp, char kind) {
        this.value = value;
        this.attr = attr;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.kind = kind;
    }

    /**
     * The type for a ubAdType attribute value, or null when none matches (-1: attribute not set).
     */
    public static AdType getByAttr(int attr) {
        for (AdType type : values()) {
            if (type.attr == attr) {
                return type;
            }
        }
        return null;
    }

    /**
     * Landscape for Configuration.ORIENTATION_LANDSCAPE, portrait for any other value.
     */
    public static AdType getFullscreenType(Context context, int orientation) {
        // The context is not used; only the orientation decides.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? DISPLAY_INTERSTITIAL_LANDSCAPE : DISPLAY_INTERSTITIAL_PORTRAIT;
    }

    /**
     * The type actually requested and laid out: a smart banner becomes the large banner when the
     * screen is wide enough for it, else the small one. Other types are themselves.
     */
    public AdType getFunctionalAdType(Context context) {
        if (this != SMART_BANNER) {
            return this;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width in dp. 1536 px at density 2 is 768 dp, enough for 728, so the large banner. 1080
        // px at density 3 is 360 dp, so the small one.
        return metrics.widthPixels / metrics.density >= DISPLAY_BANNER_LARGE.widthDp ? DISPLAY_BANNER_LARGE : DISPLAY_BANNER_SMALL;
    }

    public int getWidthPx(Context context) {
        return toPx(context, widthDp);
    }

    public int getHeightPx(Context context) {
        return toPx(context, heightDp);
    }

    private static int toPx(Context context, int dp) {
        // Layout constants pass through unchanged; 50 dp at density 1.5 rounds to 75 px.
        return dp < 0 ? dp : Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public String getValue() {
        return value;
    }

    public boolean isDisplay() {
        // Full-screen types count as display too.
        return kind == 'd' || kind == 'f';
    }

    public boolean isFullScreen() {
        return kind == 'f';
    }

    public boolean isNative() {
        return kind == 'n';
    }

    public boolean isNotification() {
        return kind == 'x';
    }
}
