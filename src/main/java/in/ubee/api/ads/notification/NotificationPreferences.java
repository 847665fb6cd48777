/*
 * Keeps the notification settings in one private SharedPreferences file, each value under its own
 * key. Setters write through apply, so the next read sees the new value at once while the disk
 * write completes in the background. Getters supply defaults for keys never written:
 * notifications, sound and vibration off, and the platform's default app icon.
 */
package in.ubee.api.ads.notification;

import android.content.Context;
import android.content.SharedPreferences;

final class NotificationPreferences {

    /**
     * The file name; changing it or any key below makes previously stored settings unreachable.
     */
    private static final String PREFERENCES_ID = "in.ubee.api.notification.NotificationConfig";

    private static final String LAST_RECEIVED_TIMESTAMP = "in.ubee.api.notification.last_received_timestamp";
    private static final String RESOURCE_ID = "in.ubee.api.notification.resource_id";
    /**
     * Unlike the other keys it carries no package-style prefix, so it is unique only within this
     * file.
     */
    private static final String NOTIFICATION_ENABLED = "notification_enabled";
    private static final String SOUND_ENABLED = "in.ubee.api.notification.sound_enabled";
    private static final String VIBRATION_ENABLED = "in.ubee.api.notification.vibration_enabled";

    /**
     * Holds whatever millisecond value the caller passes; the manager passes
     * System.currentTimeMillis.
     */
    static void setLastReceivedTimestamp(Context context, long timestamp) {
        getPreferences(context)
                .edit()
                .putLong(LAST_RECEIVED_TIMESTAMP, timestamp)
                .apply();
    }

    static int getResourceId(Context context) {
        // A value written by setResourceId wins; otherwise sym_def_app_icon is returned.
        return getPreferences(context)
                .getInt(RESOURCE_ID, android.R.drawable.sym_def_app_icon);
    }

    static void setResourceId(Context context, int resourceId) {
        getPreferences(context)
                .edit()
                .putInt(RESOURCE_ID, resourceId)
                .apply();
    }

    static void setNotificationEnabled(Context context, boolean enabled) {
        getPreferences(context)
                .edit()
                .putBoolean(NOTIFICATION_ENABLED, enabled)
                .apply();
    }

    static boolean isNotificationEnabled(Context context) {
        // The false default means notifications stay off until setEnabled(true) has passed its
        // permission and geofencing checks.
        return getPreferences(context)
                .getBoolean(NOTIFICATION_ENABLED, false);
    }

    static void setSoundEnabled(Context context, boolean enabled) {
        getPreferences(context)
                .edit()
                .putBoolean(SOUND_ENABLED, enabled)
                .apply();
    }

    static boolean isSoundEnabled(Context context) {
        return getPreferences(context)
                .getBoolean(SOUND_ENABLED, false);
    }

    static void setVibrationEnabled(Context context, boolean enabled) {
        getPreferences(context)
                .edit()
                .putBoolean(VIBRATION_ENABLED, enabled)
                .apply();
    }

    static boolean isVibrationEnabled(Context context) {
        return getPreferences(context)
                .getBoolean(VIBRATION_ENABLED, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to the calling app.
        return context.getSharedPreferences(PREFERENCES_ID, Context.MODE_PRIVATE);
    }
}
