package in.ubee.private_;

/** Helper functions for vector/matrix rotation. */
public final class Rotations {

    // 3x3 matrix element indices, row by row
    private static final int M00 = 0;
    private static final int M01 = 1;
    private static final int M02 = 2;
    private static final int M10 = 3;
    private static final int M11 = 4;
    private static final int M12 = 5;
    private static final int M20 = 6;
    private static final int M21 = 7;
    private static final int M22 = 8;

    // region Matrix factories
    public static double[] matrix(double m00, double m01, double m02,
                                  double m10, double m11, double m12,
                                  double m20, double m21, double m22) {
        // The array comes from a shared pool and must be returned with recycle when done.
        final double[] result = DoubleArrayPool.getPool().acquire();
        result[0] = m00;
        result[1] = m01;
        result[2] = m02;
        result[3] = m10;
        result[4] = m11;
        result[5] = m12;
        result[6] = m20;
        result[7] = m21;
        result[8] = m22;
        return result;
    }

    public static void recycle(double[] matrix) {
        DoubleArrayPool.getPool().release(matrix);
    }
    // endregion

    // region General transformations
    public static Vector3 rotate(double[] matrix, Vector3 vector) {
        // Multiplies the row-major matrix by a column vector; the result is a pooled vector.
        return Vector3.of(
            vector.x * matrix[M00] + vector.y * matrix[M01] + vector.z * matrix[M02],
            vector.x * matrix[M10] + vector.y * matrix[M11] + vector.z * matrix[M12],
            vector.x * matrix[M20] + vector.y * matrix[M21] + vector.z * matrix[M22]
        );
    }
    // endregion

    // region Specific transformations
    public static double[] fromAxes(Vector3 r0, Vector3 r1, Vector3 r2) {
        return matrix(
            r0.x, r0.y, r0.z,
            r1.x, r1.y, r1.z,
            r2.x, r2.y, r2.z
        );
    }
    // endregion
}
