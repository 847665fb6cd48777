/*
 * Lazily creates one shared pool of Quaternion objects made by the identity no-arg constructor,
 * with a size argument of 50. A volatile null check plus a synchronized recheck create it only
 * once.
 */
package in.ubee.private_;

final class QuaternionPool {
    // region Shared pool instance
    private static volatile ObjectPool<Quaternion> pool = null;

    static ObjectPool<Quaternion> getPool() {
        if (pool == null) {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool() {
        if (pool == null) {
            pool = new ObjectPool<>(
                new ObjectFactory<Quaternion>() {
                    @Override
                    public Quaternion create() {
                        return new Quaternion();
                    }
                }, 50
            );
        }
    }
    // endregion
}
