package in.ubee.private_;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The size of the display in pixels, in its current orientation. */
    public static ScreenSize getScreenSize(Context context) {
        // Width and height swap when the device rotates.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenSize(metrics.widthPixels, metrics.heightPixels);
    }
}
