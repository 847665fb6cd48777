package in.ubee.private_;

import android.content.Context;
import android.database.Cursor;

import java.lang.Thread.UncaughtExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database of general SDK log lines, uploaded as JSON records like the error log.
 */
public class MainLogDatabase extends LogDatabase {

    MainLogDatabase(Context context, UncaughtExceptionHandler uncaughtExceptionHandler) {
        super(context, "ubee_main_log", uncaughtExceptionHandler);
    }

    @Override
    protected String formatEntry(Context context, Cursor cursor) {
        try {
            JSONObject entry = new JSONObject();
            entry.put("type", "sdk_main_log");
            // The SDK version code is fixed in every entry.
            entry.put("sdk_version_code", 10903);
            entry.put("app_package_name", context.getPackageName());
            entry.put("date", cursor.getLong(cursor.getColumnIndex("date")));
            entry.put("tag", sanitizeTag(cursor.getString(cursor.getColumnIndex("tag"))));
            entry.put("message", cursor.getString(cursor.getColumnIndex("error")));
            return entry.toString();
        } catch (JSONException e) {
            // Wrapped unchecked because this override declares no checked exception; with fixed
            // keys this is not expected to happen.
            throw new RuntimeException("Main log line composing failed: ", e);
        }
    }
}
