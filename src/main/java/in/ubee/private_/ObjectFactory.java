package in.ubee.private_;

/** Creates the instances an {@link ObjectPool} hands out when it has none free. */
public interface ObjectFactory<T> {
    /**
     * Called from acquire while the pool's lock is held.
     */
    T create();
}
