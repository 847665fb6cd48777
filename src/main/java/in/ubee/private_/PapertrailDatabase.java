/*
 * Formats each stored error as one space-separated line that ErrorUploader.uploadPapertrailLogs
 * sends as a single UDP datagram. The line holds the date, tag, fixed sender and version, app key,
 * host and device details, and the trace.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import in.ubee.api.ModelProvider;
import in.ubee.api.profile.DeepLinkResolver;

import java.lang.Thread.UncaughtExceptionHandler;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Database to log SDK errors.
 */
public class PapertrailDatabase extends LogDatabase {

    /**
     * Dates show month, day and time, with no year or zone, using English month names and the
     * device's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.ENGLISH);

    PapertrailDatabase(Context context, UncaughtExceptionHandler uncaughtExceptionHandler) {
        super(context, "inlocomedia_eoitnhdentuiolceaoueid", uncaughtExceptionHandler);
    }

    @Override
    protected String formatEntry(Context context, Cursor cursor) {
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String tag = cursor.getString(cursor.getColumnIndex("tag"));
        String trace = cursor.getString(cursor.getColumnIndex("stacktrace"));

        // Ten fields are separated by spaces, with the trace last; ErrorReporter already flattened
        // the trace to one line before inserting it.
        return String.format(Locale.ENGLISH, "<%d>%s %s %s: %s %s %s %s %s %s",
                11,
                formatDate(date),
                "Android-API",
                sanitizeTag(tag),
                "1.9.3",
                ModelProvider.getKey(context),
                DeepLinkResolver.getHostName(context),
                DeepLinkResolver.DEVICE_NAME,
                DeepLinkResolver.OS_VERSION,
                trace
        );
    }

    private static String formatDate(final long millis) {
        return DATE_FORMAT.format(millis);
    }

}
