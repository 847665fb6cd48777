package in.ubee.private_;

final class SensorSamplePool {

    private static volatile ObjectPool<SensorSample> POOL = null;

    /**
     * Unsynchronized check first; creation is synchronized and checks again, so only one pool is
     * made.
     */
    static ObjectPool<SensorSample> getPool() {
        if (POOL == null) {
            createPool();
        }
        return POOL;
    }

    static synchronized void createPool() {
        if (POOL == null) {
            POOL = new ObjectPool<>(new ObjectFactory<SensorSample>() {
                @Override
                public SensorSample create() {
                    return new SensorSample();
                }
            }, 500);
        }
    }
}
