package in.ubee.private_;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public final class ActivityTypeProvider {

    private ActivityTypeProvider() {
    }

    /**
     * The kind of use the device is in, as its UI mode type (Configuration.UI_MODE_TYPE_NORMAL,
     * _DESK, _CAR, _TELEVISION, ...), or -1 when it is not known.
     */
    public static int getActivityType(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing service is treated like an undefined mode.
        int type = manager != null ? manager.getCurrentModeType() : Configuration.UI_MODE_TYPE_UNDEFINED;
        // UNDEFINED (0) is mapped to -1, so callers check a single "unknown" value.
        return type == Configuration.UI_MODE_TYPE_UNDEFINED ? -1 : type;
    }
}
