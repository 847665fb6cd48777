package in.ubee.api.ads.notification;

/**
 * How notification ads are shown: the small icon resource and whether they sound and vibrate
 * (vibration needs the VIBRATE permission).
 */
public class NotificationAdRequest {

    /**
     * Stored as given; nothing here checks that the id names a real drawable.
     */
    private final int notificationIconResourceId;
    private final boolean soundEnabled;
    /**
     * Not final, unlike the icon and sound: vibration is the only setting that can change after
     * construction, through setVibrationEnabled.
     */
    private boolean vibrationEnabled;

    public NotificationAdRequest(int notificationIconResourceId, boolean soundEnabled, boolean vibrationEnabled) {
        this.notificationIconResourceId = notificationIconResourceId;
        this.soundEnabled = soundEnabled;
        this.vibrationEnabled = vibrationEnabled;
    }

    public int getNotificationIconResourceId() {
        return notificationIconResourceId;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
