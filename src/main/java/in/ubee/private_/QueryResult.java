package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read from a database: each value with the row id it came from.
 */
public class QueryResult<T> {

    /**
     * The two lists are parallel: keys[i] is the row of values[i]. Only add keeps them aligned, so
     * don't change either list on its own.
     */
    private final List<Long> keys = new ArrayList<Long>();
    private final List<T> values = new ArrayList<T>();

    public void add(long key, T value) {
        keys.add(key);
        values.add(value);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public List<T> getValues() {
        return values;
    }

    public List<Long> getKeys() {
        return keys;
    }
}
