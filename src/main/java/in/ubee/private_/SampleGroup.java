/*
 * Accumulates running sums of x, y, their squares and their product, so a group of 2D samples
 * yields its mean, covariance, eigenvalues and principal axis without storing the points.
 * Instances come from SampleGroupPool.
 */
package in.ubee.private_;

/** Sample computed incrementally. Keep just necessary data. */
public class SampleGroup {

    // region Internal fields
    private int count;
    private double sumX;
    private double sumY;
    private double sumXX;
    private double sumYY;
    private double sumXY;
    // endregion

    // region Constructor & lifecycle handling
    protected SampleGroup() {
        reset();
    }

    public void recycle() {
        SampleGroupPool.getPool().release(this);
    }

    public static SampleGroup obtain() {
        final SampleGroup result = SampleGroupPool.getPool().acquire();
        // Pooled instances keep their previous sums, because recycle does not clear them, so
        // obtain resets.
        result.reset();
        return result;
    }
    // endregion

    // region Sample adding & merging
    public void reset() {
        sumX = 0.0;
        sumXX = 0.0;
        sumY = 0.0;
        sumYY = 0.0;
        sumXY = 0.0;
        count = 0;
    }

    public void add(double x, double y) {
        sumX += x;
        sumXX += x * x;
        sumY += y;
        sumYY += y * y;
        sumXY += x * y;
        count++;
    }

    /**
     * Adding the other group's sums equals adding all of its samples; the other group is left
     * unchanged.
     */
    public void merge(SampleGroup otherGroup) {
        sumX += otherGroup.sumX;
        sumXX += otherGroup.sumXX;
        sumY += otherGroup.sumY;
        sumYY += otherGroup.sumYY;
        sumXY += otherGroup.sumXY;
        count += otherGroup.count;
    }
    // endregion

    // region Mean computing
    public Vector2 center() {
        // With count 0 both coordinates are NaN.
        return Vector2.of(sumX / count, sumY / count);
    }
    // endregion

    // region Covariance computing
    public double[] covarianceMatrix() {
        // Calculate means
        final double meanX = sumX / count;
        final double meanY = sumY / count;

        // Calculate covariance
        final double covXX = sumXX - sumX * 2 * meanX + meanX * meanX * count;
        final double covYY = sumYY - sumY * 2 * meanY + meanY * meanY * count;
        final double covXY = sumXY - sumX * meanY - sumY * meanX + meanX * meanY * count;

        return new double[] { covXX, covXY, covXY, covYY };
    }
    // endregion

    // region Eigenvector computing
    static double[] eigenvalues(double[] covMatrix) {
        // Return values from the smallest to the largest.
        final double halfTrace = (covMatrix[0] + covMatrix[3]) / 2;
        // Uses halfTrace ± sqrt(halfTrace² - det). Example: [2,0,0,0] gives halfTrace 1, det 0,
        // root 1, so the result is {0, 2}.
        final double root =
            Math.sqrt(
                halfTrace * halfTrace
                - (
                    covMatrix[0] * covMatrix[3]
                    - covMatrix[1] * covMatrix[2]
                )
            );

        return new double[] { halfTrace - root, halfTrace + root };
    }

    static Vector2 eigenvector(double[] covMatrix, double value) {
        final double a = covMatrix[0] - value;
        final double b = covMatrix[1];
        final double c = covMatrix[2];
        final double d = covMatrix[3] - value;

        final Vector2 vec;

        // Determine which opposite is greater
        if (c * c + d * d > a * a + b * b) {
            vec = new Vector2(d, -c);
        } else {
            vec = new Vector2(b, -a);
        }

        return vec.normalize();
    }

    public Vector2 principalAxis() {
        final double[] matrix = covarianceMatrix();
        final double[] values = eigenvalues(matrix);

        // The last eigenvalue is the largest, giving the direction of widest spread. Example:
        // [2,0,0,0] with λ 2 yields (-2,0), normalized to (-1,0); the sign is arbitrary.
        return eigenvector(matrix, values[values.length - 1]);
    }
    // endregion
}
