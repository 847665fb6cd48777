/*
 * Stores SimpleGeofence records in one SQLite table and reads them back. Each operation opens the
 * database through acquireDatabase, runs one query or write, and closes it again. Any Throwable is
 * caught and handed to reportError instead of being thrown, so read methods then return null. Rows
 * carry a type column, 1 for micro and 2 for macro geofences, which the typed queries filter on.
 * toContentValues and the two cursor readers map the same ten columns and must stay in step with
 * the CREATE TABLE statement.
 */
package in.ubee.api.ads.geofencing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import in.ubee.private_.DatabaseHelperBase;
import in.ubee.private_.Preconditions;

import java.util.ArrayList;
import java.util.List;

/* package */ class GeofenceDatabaseHelper extends DatabaseHelperBase {

    /**
     * Schema version handed to the base helper. onUpgrade replaces the whole table, so stored
     * geofences are lost after a version change.
     */
    private static final int VERSION = 1;
    private static final String NAME = "inlocomedia_bxxuif";

    /**
     * These table and column names are repeated literally in the CREATE TABLE string in onCreate,
     * so renaming one means editing both places.
     */
    private static final String TABLE_GEOFENCES = "geofences";

    private static final String COLUMN_CATEGORY = "category";
    private static final String COLUMN_GEOFENCE_ID = "geofence_id";
    private static final String COLUMN_LATITUDE = "latitude";
    private static final String COLUMN_LONGITUDE = "longitude";
    private static final String COLUMN_RADIUS = "radius";
    private static final String COLUMN_EXPIRATION_DATE = "expiration_date";
    private static final String COLUMN_IN_POLL_RATE = "in_poll_rate";
    private static final String COLUMN_OUT_POLL_RATE = "out_poll_rate";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TRANSITION_TYPES = "transition_types";

    /* package */ GeofenceDatabaseHelper(Context context, Thread.UncaughtExceptionHandler handler) {
        super(context, NAME, null, VERSION, handler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // SQLite generates the _id key and it is never read back. geofence_id has no unique
            // constraint, so the same id can be stored more than once.
            db.execSQL("CREATE TABLE geofences(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "category TEXT, " +
                    "type INTEGER, " +
                    "geofence_id TEXT, " +
                    "latitude REAL, " +
                    "longitude REAL, " +
                    "radius REAL, " +
                    "expiration_date INTEGER, " +
                    "in_poll_rate INTEGER, " +
                    "out_poll_rate INTEGER, " +
                    "transition_types INTEGER" +
                    ");");
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops the table rather than migrating it, discarding every stored geofence; onCreate
            // then builds the current schema.
            db.execSQL("DROP TABLE IF EXISTS geofences");
            onCreate(db);
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /* package */ void insertGeofences(List<SimpleGeofence> simpleGeofences) {
        try {
            // An empty list returns without opening the database.
            int count = simpleGeofences.size();
            if (count > 0) {
                SQLiteDatabase db = openDatabase();
                // All rows go in through one transaction and are committed together once
                // setTransactionSuccessful has run before endTransaction.
                db.beginTransaction();
                for (SimpleGeofence geofence : simpleGeofences) {
                    // Each geofence is added as a new row and nothing is replaced, so getting a
                    // fresh set means calling clearGeofences first.
                    db.insert(TABLE_GEOFENCES, null, toContentValues(geofence));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                closeDatabase();
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /* package */ void clearGeofences() {
        try {
            SQLiteDatabase db = openDatabase();
            // A null where clause deletes every row of the table.
            db.delete(TABLE_GEOFENCES, null, null);
            closeDatabase();
        } catch (Throwable t) {
            reportError(t);
        }
    }

    @Nullable
    /* package */ ArrayList<SimpleGeofence> getAllGeofences() {
        // Stays null if anything fails. With no rows, readGeofences returns an empty list instead,
        // so null here signals an error.
        ArrayList<SimpleGeofence> geofences = null;
        try {
            SQLiteDatabase db = openDatabase();
            Cursor cursor = db.query(TABLE_GEOFENCES, null, null, null, null, null, null);
            geofences = readGeofences(cursor);
            cursor.close();
            closeDatabase();
        } catch (Throwable t) {
            reportError(t);
        }
        return geofences;
    }

    @Nullable
    /* package */ List<SimpleGeofence> getMicroGeofences() {
        List<SimpleGeofence> geofences = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Type 1 rows are micro geofences.
            Cursor cursor = db.query(TABLE_GEOFENCES, null, COLUMN_TYPE + "=?", new String[]{String.valueOf(1)}, null, null, null);
            // Unlike getAllGeofences, an empty result leaves the list null, so callers see null
            // both when there are no micro geofences and when the query fails.
            if (cursor.moveToFirst()) {
                geofences = readGeofences(cursor);
            }
            cursor.close();
            closeDatabase();
        } catch (Throwable t) {
            reportError(t);
        }
        return geofences;
    }

    @Nullable
    /* package */ SimpleGeofence getMacroGeofence() {
        SimpleGeofence geofence = null;
        try {
            SQLiteDatabase db = openDatabase();
            // Limit "1" returns at most one row. If several type 2 rows are stored, only the first
            // one returned is read.
            Cursor cursor = db.query(TABLE_GEOFENCES, null, COLUMN_TYPE + "=?", new String[]{String.valueOf(2)}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                geofence = readGeofence(cursor);
            }
            cursor.close();
            closeDatabase();
        } catch (Throwable t) {
            reportError(t);
        }
        return geofence;
    }

    @Nullable
    /* package */ SimpleGeofence getGeofenceById(String id) {
        SimpleGeofence geofence = null;
        try {
            SQLiteDatabase db = openDatabase();
            // geofence_id is not unique, so with duplicates only the first matching row is
            // returned. No match gives null.
            Cursor cursor = db.query(TABLE_GEOFENCES, null, COLUMN_GEOFENCE_ID + "=?", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                geofence = readGeofence(cursor);
            }
            cursor.close();
            closeDatabase();
        } catch (Throwable t) {
            reportError(t);
        }
        return geofence;
    }

    /**
     * Shared by every operation. It checks the acquired database for null before any query or
     * write, and callers release it again with closeDatabase.
     */
    private SQLiteDatabase openDatabase() {
        SQLiteDatabase db = acquireDatabase();
        Preconditions.checkNotNull(db, "Geofence Database");
        return db;
    }

    /**
     * Moves to the first row itself, so it reads the whole result even if the caller has already
     * moved the cursor. Column indexes are looked up once before the loop, and an empty cursor
     * gives an empty list.
     */
    private static ArrayList<SimpleGeofence> readGeofences(@NonNull Cursor cursor) {
        ArrayList<SimpleGeofence> geofences = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
            int categoryIndex = cursor.getColumnIndex(COLUMN_CATEGORY);
            int idIndex = cursor.getColumnIndex(COLUMN_GEOFENCE_ID);
            int latitudeIndex = cursor.getColumnIndex(COLUMN_LATITUDE);
            int longitudeIndex = cursor.getColumnIndex(COLUMN_LONGITUDE);
            int radiusIndex = cursor.getColumnIndex(COLUMN_RADIUS);
            int expirationDateIndex = cursor.getColumnIndex(COLUMN_EXPIRATION_DATE);
            int inPollRateIndex = cursor.getColumnIndex(COLUMN_IN_POLL_RATE);
            int outPollRateIndex = cursor.getColumnIndex(COLUMN_OUT_POLL_RATE);
            int transitionTypesIndex = cursor.getColumnIndex(COLUMN_TRANSITION_TYPES);
            do {
                // Argument order must follow the package constructor: type, category, id,
                // latitude, longitude, radius, expiration, in poll rate, out poll rate, transition
                // types.
                geofences.add(new SimpleGeofence(cursor.getInt(typeIndex), cursor.getString(categoryIndex), cursor.getString(idIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), cursor.getDouble(radiusIndex), cursor.getLong(expirationDateIndex), cursor.getLong(inPollRateIndex), cursor.getLong(outPollRateIndex), cursor.getInt(transitionTypesIndex)));
            }
            while (cursor.moveToNext());
        }
        return geofences;
    }

    /**
     * Writes every field of the geofence, including the absolute expiration time in milliseconds,
     * under the same column keys that readGeofence and readGeofences read back.
     */
    private static ContentValues toContentValues(SimpleGeofence geofence) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, geofence.type);
        values.put(COLUMN_CATEGORY, geofence.category);
        values.put(COLUMN_GEOFENCE_ID, geofence.geofenceId);
        values.put(COLUMN_LATITUDE, geofence.latitude);
        values.put(COLUMN_LONGITUDE, geofence.longitude);
        values.put(COLUMN_RADIUS, geofence.radius);
        values.put(COLUMN_EXPIRATION_DATE, geofence.expirationDate);
        values.put(COLUMN_IN_POLL_RATE, geofence.inPollRate);
        values.put(COLUMN_OUT_POLL_RATE, geofence.outPollRate);
        values.put(COLUMN_TRANSITION_TYPES, geofence.transitionTypes);
        return values;
    }

    /**
     * Reads only the row the cursor is on, so the cursor must already be positioned there, as the
     * moveToFirst checks in the callers ensure.
     */
    private static SimpleGeofence readGeofence(Cursor cursor) {
        int typeIndex = cursor.getColumnIndex(COLUMN_TYPE);
        int categoryIndex = cursor.getColumnIndex(COLUMN_CATEGORY);
        int idIndex = cursor.getColumnIndex(COLUMN_GEOFENCE_ID);
        int latitudeIndex = cursor.getColumnIndex(COLUMN_LATITUDE);
        int longitudeIndex = cursor.getColumnIndex(COLUMN_LONGITUDE);
        int radiusIndex = cursor.getColumnIndex(COLUMN_RADIUS);
        int expirationDateIndex = cursor.getColumnIndex(COLUMN_EXPIRATION_DATE);
        int inPollRateIndex = cursor.getColumnIndex(COLUMN_IN_POLL_RATE);
        int outPollRateIndex = cursor.getColumnIndex(COLUMN_OUT_POLL_RATE);
        int transitionTypesIndex = cursor.getColumnIndex(COLUMN_TRANSITION_TYPES);
        return new SimpleGeofence(cursor.getInt(typeIndex), cursor.getString(categoryIndex), cursor.getString(idIndex), cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), cursor.getDouble(radiusIndex), cursor.getLong(expirationDateIndex), cursor.getLong(inPollRateIndex), cursor.getLong(outPollRateIndex), cursor.getInt(transitionTypesIndex));
    }
}
