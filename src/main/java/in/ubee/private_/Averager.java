package in.ubee.private_;

/**
 * Simple statistics
 *
 * Calculates the mean of the added values.
 */
public class Averager {

    private double sum;
    private int count;

    Averager() {
        reset();
    }

    /**
     * After recycle the object must not be used; the pool may hand it out again.
     */
    public void recycle() {
        AveragerPool.getPool().release(this);
    }

    /**
     * Get an averager from the pool.
     *
     * @return averager structure
     */
    public static Averager obtain() {
        // Pooled averagers may hold old sums, so they are reset on every obtain.
        Averager smp = AveragerPool.getPool().acquire();
        smp.reset();
        return smp;
    }

    public void reset() {
        sum = 0;
        count = 0;
    }

    public void add(double value) {
        sum += value;
        count += 1;
    }

    public void merge(Averager other) {
        sum += other.sum;
        count += other.count;
    }

    public double average() {
        // With no values added this is 0/0, which gives NaN.
        return sum / count;
    }
}
