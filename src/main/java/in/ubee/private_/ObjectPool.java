package in.ubee.private_;

import java.util.ArrayDeque;

/**
 * Thread-safe pool of reusable instances. Keeps up to {@code capacity} released instances; when none
 * is free a new one comes from the factory.
 */
public class ObjectPool<T> {

    private final ObjectFactory<T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<T>();
    private final int capacity;

    public ObjectPool(ObjectFactory<T> factory, int capacity) {
        this.factory = factory;
        this.capacity = capacity;
    }

    public synchronized T acquire() {
        final T item = free.poll();
        return item != null ? item : factory.create();
    }

    public synchronized void release(T item) {
        // Null and any instance past capacity are dropped. Releasing one instance twice would hand
        // it to two users.
        if (item != null && free.size() < capacity) {
            // Stack order: the most recently released instance is reused first.
            free.push(item);
        }
    }
}
