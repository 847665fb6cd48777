/*
 * Lazily creates one shared pool of Vector2 objects made at the origin, with a size argument of
 * 300. A volatile null check plus a synchronized recheck in initPool build it only once.
 */
package in.ubee.private_;

final class Vector2Pool {
    // region Shared pool instance
    private static volatile ObjectPool<Vector2> pool = null;

    static ObjectPool<Vector2> getPool() {
        if (pool == null) {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool() {
        if (pool == null) {
            pool = new ObjectPool<>(
                new ObjectFactory<Vector2>() {
                    @Override
                    public Vector2 create() {
                        return new Vector2();
                    }
                }, 300
            );
        }
    }
    // endregion
}
