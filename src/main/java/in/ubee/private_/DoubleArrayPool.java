/*
 * Lazily builds one shared pool of nine-element double arrays. getPool reads the volatile field
 * and enters the synchronized initPool only while it is null, and initPool checks again so just
 * one pool is created.
 */
package in.ubee.private_;

final class DoubleArrayPool {
    private static volatile ObjectPool<double[]> pool = null;

    static ObjectPool<double[]> getPool() {
        if (pool == null) {
            initPool();
        }

        return pool;
    }

    static synchronized void initPool() {
        if (pool == null) {
            pool = new ObjectPool<>(
                new ObjectFactory<double[]>() {
                    @Override
                    public double[] create() {
                        return new double[9];
                    }
                }, 10
            );
        }
    }
}
