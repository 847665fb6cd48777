package in.ubee.models.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Model whose {@link Serialization.Field} fields are kept as JSON in its own preferences file,
 * tagged with the model's version.
 */
public abstract class PersistableModel {

    private static final String KEY_VERSION = "version";
    private static final String KEY_DATA = "data";

    private final int version;
    private final boolean clearOnVersionChange;

    /**
     * @param version              version of the stored layout
     * @param clearOnVersionChange drop data stored under another version instead of reading it
     */
    protected PersistableModel(int version, boolean clearOnVersionChange) {
        this.version = version;
        this.clearOnVersionChange = clearOnVersionChange;
    }

    private SharedPreferences getPrefs(Context context) {
        // One preferences file per concrete class name, so renaming or moving the class leaves its
        // stored data behind.
        return context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * @return true when stored values were read into this model
     */
    public boolean restore(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String data = prefs.getString(KEY_DATA, null);
        if (data == null) {
            return false;
        }
        // -1 stands for data stored without a version; without clearOnVersionChange, data of
        // another version is still read and keys matching no field are ignored.
        if (prefs.getInt(KEY_VERSION, -1) != version && clearOnVersionChange) {
            clear(context);
            return false;
        }
        try {
            parseFromJSON(new JSONObject(data));
            return true;
        } catch (Exception e) {
            // Unreadable data is dropped, the model keeps its defaults.
            clear(context);
            return false;
        }
    }

    public boolean save(Context context) {
        // Version and data go in one edit; commit writes synchronously and returns whether it
        // succeeded, and parseToJSON may throw IllegalStateException first.
        return getPrefs(context).edit()
                .putInt(KEY_VERSION, version)
                .putString(KEY_DATA, parseToJSON().toString())
                .commit();
    }

    protected boolean clear(Context context) {
        // Removes every key of this class's file, version included.
        return getPrefs(context).edit().clear().commit();
    }

    /**
     * Keys missing from the JSON leave the fields as they are; restore catches the
     * IllegalArgumentException thrown here.
     */
    public void parseFromJSON(JSONObject json) {
        try {
            Serialization.fromJSON(this, json);
        } catch (Exception e) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " could not be read: " + e.getMessage(), e);
        }
    }

    public JSONObject parseToJSON() {
        try {
            return Serialization.toJSON(this);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getSimpleName() + " could not be written: " + e.getMessage(), e);
        }
    }
}
