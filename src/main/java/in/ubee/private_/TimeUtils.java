package in.ubee.private_;

import java.util.Calendar;

public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * @return hour of the day (0-23) in the device's time zone
     */
    public static int getCurrentHour() {
        // Uses the device's default time zone, so the hour follows daylight saving changes.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }
}
