package in.ubee.private_;

final class AveragerPool {

    private static ObjectPool<Averager> POOL = null;

    static ObjectPool<Averager> getPool() {
        if (POOL == null) {
            createPool();
        }
        return POOL;
    }

    static synchronized void createPool() {
        if (POOL == null) {
            POOL = new ObjectPool<>(new ObjectFactory<Averager>() {
                @Override
                public Averager create() {
                    return new Averager();
                }
            }, 200);
        }
    }
}
