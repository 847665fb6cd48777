package in.ubee.private_;

import java.util.ArrayDeque;

/** Thread-safe FIFO holding at most {@code capacity} items; when full the oldest item is dropped. */
public class BoundedQueue<T> {

    private final ArrayDeque<T> items = new ArrayDeque<T>();
    private final int capacity;

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        // Drops the oldest item before adding, so a full queue keeps its newest capacity items.
        if (items.size() >= capacity) {
            items.poll();
        }
        items.add(item);
    }

    /** @return the oldest item, or null when empty */
    public synchronized T poll() {
        return items.poll();
    }

    public synchronized int size() {
        return items.size();
    }
}
