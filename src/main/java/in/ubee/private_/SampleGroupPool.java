/*
 * Lazily creates one shared pool of SampleGroup objects, with a size argument of 200. A volatile
 * null check in getPool and a synchronized recheck in initPool make sure it is built only once.
 */
package in.ubee.private_;

final class SampleGroupPool {

    // region Shared pool instance
    private static volatile ObjectPool<SampleGroup> pool = null;

    static ObjectPool<SampleGroup> getPool() {
        if (pool == null) {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool() {
        if (pool == null) {
            pool = new ObjectPool<>(
                new ObjectFactory<SampleGroup>() {
                    @Override
                    public SampleGroup create() {
                        return new SampleGroup();
                    }
                }, 200
            );
        }
    }
    // endregion
}
