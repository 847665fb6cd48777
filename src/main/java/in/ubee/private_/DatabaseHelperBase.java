package in.ubee.private_;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Open helper whose database failures go to an UncaughtExceptionHandler instead of the caller.
 * The connection is shared: {@link #acquireDatabase()}/{@link #closeDatabase()} hold it open, and
 * {@link #closeIfNotHeld()} releases it after a single statement when nobody holds it.
 */
public abstract class DatabaseHelperBase extends SQLiteOpenHelper {

    private static final String TAG = LogTags.tagFor(DatabaseHelperBase.class);

    private final UncaughtExceptionHandler errorHandler;
    /**
     * Counts the open acquireDatabase holds; the connection closes only when it drops back to 0.
     */
    private int holders;

    protected DatabaseHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                                 UncaughtExceptionHandler errorHandler) {
        super(context, name, factory, version);
        this.errorHandler = errorHandler;
    }

    /**
     * @return the writable database, or null when it cannot be opened (the error is reported)
     */
    @Nullable
    protected synchronized SQLiteDatabase getDatabase() {
        try {
            return getWritableDatabase();
        } catch (Throwable t) {
            reportError(t);
            return null;
        }
    }

    /**
     * Opens the database and holds it open until the matching {@link #closeDatabase()}.
     */
    @Nullable
    protected synchronized SQLiteDatabase acquireDatabase() {
        SQLiteDatabase db = getDatabase();
        // A failed open takes no hold, so a null result must not be followed by closeDatabase.
        if (db != null) {
            holders++;
        }
        return db;
    }

    protected synchronized void closeDatabase() {
        // Extra calls at 0 are ignored.
        if (holders > 0 && --holders == 0) {
            close();
        }
    }

    /**
     * Called after each change or read through {@link #getDatabase()}: releases the connection
     * unless someone holds it.
     */
    protected synchronized void closeIfNotHeld() {
        // While a hold is open, the connection stays open for its holder.
        if (holders == 0) {
            close();
        }
    }

    protected void reportError(Throwable t) {
        SdkLog.warnWithException(TAG + ": database error", t);
        // Without a handler the error is only logged.
        if (errorHandler != null) {
            errorHandler.uncaughtException(Thread.currentThread(), t);
        }
    }
}
