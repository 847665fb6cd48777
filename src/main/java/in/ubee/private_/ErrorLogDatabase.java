/*
 * Turns each row of the error table into a JSON string for upload. Each string mixes fixed fields,
 * device and app details, and the row's own columns. LogDatabase.getErrors calls formatEntry once
 * per cursor row, and ErrorUploader.uploadErrorLogs sends the resulting strings in batches.
 */
package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import in.ubee.api.ModelProvider;
import in.ubee.api.profile.DeepLinkResolver;

import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.SimpleTimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database to log SDK errors.
 */
public class ErrorLogDatabase extends LogDatabase {

    /**
     * ISO 8601 in UTC with milliseconds. SimpleDateFormat is not thread-safe, so this shared
     * instance relies on its callers being serialised.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // Pinning the formatter to UTC makes the trailing 'Z' accurate; for example, 0 millis
        // formats as 1970-01-01T00:00:00.000Z.
        DATE_FORMAT.setTimeZone(new SimpleTimeZone(0, "UTC"));
    }

    ErrorLogDatabase(Context context, UncaughtExceptionHandler uncaughtExceptionHandler) {
        super(context, "inlocomedia_othudatoneuhdantehu", uncaughtExceptionHandler);
    }

    @Override
    protected String formatEntry(Context context, Cursor cursor) {
        try {
            JSONObject entry = new JSONObject();

            entry.put("type", "sdk_error_log");
            entry.put("sdk_version_code", 10903);
            entry.put("sender_name", "Android-API");
            entry.put("os", "android");
            entry.put("os_version", DeepLinkResolver.OS_VERSION);
            entry.put("device_model", DeepLinkResolver.DEVICE_MODEL);
            entry.put("device_manufacturer", DeepLinkResolver.DEVICE_MANUFACTURER);
            entry.put("@version", 5);
            entry.put("app_id", ModelProvider.getKey(context));
            entry.put("mad_id", DeepLinkResolver.getMadId(context));
            entry.put("app_package_name", context.getPackageName());
            entry.put("sdt", formatDate(cursor.getLong(cursor.getColumnIndex("date"))));

            // The dev column is only filled in a development environment, so the key is left out
            // when the column is null and set to true when it holds 1.
            int index = cursor.getColumnIndex("dev");
            if (!cursor.isNull(index)) {
                entry.put("dev", cursor.getInt(index) == 1);
            }

            entry.put("tag", sanitizeTag(cursor.getString(cursor.getColumnIndex("tag"))));
            entry.put("error_msg", cursor.getString(cursor.getColumnIndex("error")));
            entry.put("stacktrace", cursor.getString(cursor.getColumnIndex("stacktrace")));
            return entry.toString();
        } catch (JSONException e) {
            // The wrapped exception reaches the catch in LogDatabase.getErrors, which then returns
            // null for the whole dump, so one bad row fails the entire batch.
            throw new RuntimeException("LogCentralLogLineComposer failed: ", e);
        }
    }

    private static String formatDate(final long millis) {
        return DATE_FORMAT.format(millis);
    }

}
