/*
 * Stores error entries in one SQLite table per subclass database and serves them for upload.
 * insertError adds a row with the time, tag, message, trace and a dev flag. getErrors reads rows,
 * turns each into a string through the subclass's formatEntry and pairs it with its _id.
 * deleteErrors and trimErrors then remove uploaded rows and cap the table. The entry methods are
 * synchronized on the instance and pass database failures to reportError instead of throwing.
 */
package in.ubee.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import in.ubee.api.UbeeOptions;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.List;

/**
 * Abstract database storing SDK error entries in the "error" table.
 * Subclasses decide how each stored entry is formatted for upload.
 */
abstract class LogDatabase extends DatabaseHelperBase {

    private static final String TAG = LogTags.tagFor(LogDatabase.class);

    /**
     * Every entry method returns at once when this is false: insertError returns -1, getErrors
     * returns null, and the rest do nothing.
     */
    private boolean enabled = true;

    /**
     * @param context context used to open the database
     * @param name database name
     * @param uncaughtExceptionHandler handler passed to the base helper
     */
    protected LogDatabase(Context context, String name, UncaughtExceptionHandler uncaughtExceptionHandler) {
        // This is schema version 5; an older stored version triggers onUpgrade.
        super(context, name, null, 5, uncaughtExceptionHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!enabled) {
            return;
        }

        try {
            db.execSQL("CREATE TABLE error(_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, tag TEXT, error TEXT, stacktrace TEXT, dev INTEGER);");
        } catch (Throwable e) {
            reportError(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!enabled) {
            return;
        }

        try {
            // Upgrading drops the table with all its stored entries, then recreates it empty.
            db.execSQL("DROP TABLE IF EXISTS error");
            onCreate(db);
        } catch (Throwable e) {
            reportError(e);
        }
    }

    synchronized long insertError(Context context, String tag, String msg, String trace) {
        if (!enabled) {
            return -1;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("tag", tag);
            values.put("error", msg);
            values.put("stacktrace", trace);
            // dev is set only in a development environment and stays NULL otherwise, which
            // ErrorLogDatabase treats as absent.
            if (UbeeOptions.getInstance(context).isDevelopmentEnvironment()) {
                values.put("dev", 1);
            }

            SQLiteDatabase db = getDatabase();
            if (db != null) {
                long id = db.insert("error", null, values);
                closeIfNotHeld();
                return id;
            }
        } catch (Throwable e) {
            reportError(e);
        }

        return -1;
    }

    @Nullable synchronized QueryResult<String> getErrors(Context context) {
        return getErrors(context, -1);
    }

    @Nullable synchronized QueryResult<String> getErrors(Context context, int limit) {
        if (!enabled) {
            return null;
        }

        try {
            SQLiteDatabase db = getDatabase();
            Preconditions.checkNotNull(db, "Analytics Database");

            // A limit of zero or less adds no LIMIT clause, so getErrors(context) reads every row;
            // a limit of 500 caps the cursor at 500 rows.
            Cursor cursor = db.query("error", null, null, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);
            QueryResult<String> results = new QueryResult<String>();
            int idIndex = cursor.getColumnIndex("_id");

            while (cursor.moveToNext()) {
                // Keys are row ids and values are the formatted strings, so callers can delete
                // exactly the rows they sent.
                results.add(cursor.getLong(idIndex), formatEntry(context, cursor));
            }

            cursor.close();
            closeIfNotHeld();
            return results;
        } catch (Throwable e) {
            reportError(e);
        }

        return null;
    }

    protected abstract String formatEntry(Context context, Cursor cursor);

    // Entries handling:

    synchronized void deleteErrors(List<Long> ids) {
        if (!enabled) {
            return;
        }

        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // The ids are joined into an IN list; for example, [3, 7] gives DELETE FROM error
                // WHERE _id IN (3, 7);
                db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", "error", "_id", TextUtils.join(", ", ids)));
                closeIfNotHeld();
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

    synchronized void trimErrors() {
        if (!enabled) {
            return;
        }

        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                long count = DatabaseUtils.queryNumEntries(db, "error");
                // Keeps only the newest 1000 entries
                if (count > 1000L) {
                    // With 1200 rows, quantity is 200, and the 200 lowest ids are deleted; these
                    // are the oldest rows, since ids autoincrement.
                    long quantity = count - 1000L;
                    db.execSQL(String.format("DELETE FROM %s WHERE %s IN (%s);", "error", "_id", "SELECT _id FROM error ORDER BY _id ASC LIMIT " + quantity));
                }
                closeIfNotHeld();
            }
        } catch (Throwable e) {
            reportError(e);
        }
    }

    /**
     * Replaces spaces and tabs with underscores, so "net error" becomes "net_error" and the tag
     * stays one token in a formatted line.
     */
    protected static String sanitizeTag(String tag) {
        return tag.replace(' ', '_').replace('\t', '_');
    }

}
