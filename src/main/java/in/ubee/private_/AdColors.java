package in.ubee.private_;

import android.content.Context;
import android.graphics.Color;

/**
 * Internal class to hold util color methods
 */
public final class AdColors {

    public static int getOverlayColor(Context context) {
        // Black with alpha 0xE5 (229 of 255), about 90% opaque.
        return Color.argb(0xE5, 0x00, 0x00, 0x00);
    }
}
