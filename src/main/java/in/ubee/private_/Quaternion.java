package in.ubee.private_;

import java.util.Locale;

/**
 * Quaternion (w, x, y, z) taken from a shared pool; factories and operations return new pooled
 * instances that the caller must release.
 */
public class Quaternion implements Cloneable {

    // region Fields
    private double w;
    private double x;
    private double y;
    private double z;
    // endregion

    // region Cloning
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns a pooled copy rather than a field-by-field clone.
        return copy();
    }
    // endregion

    // region Constructor and factories
    protected Quaternion() {
        this(1.0, 0.0, 0.0, 0.0);
    }

    protected Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Quaternion identity() {
        final Quaternion result = QuaternionPool.getPool().acquire();
        result.set(1.0, 0.0, 0.0, 0.0);
        return result;
    }

    /**
     * Obtain a pooled instance with the given values.
     *
     * @param w W value
     * @param x X value
     * @param y Y value
     * @param z Z value
     * @return New quaternion instance
     */
    public static Quaternion of(double w, double x, double y, double z) {
        final Quaternion result = QuaternionPool.getPool().acquire();
        result.set(w, x, y, z);
        return result;
    }

    public static Quaternion of(double w, Vector3 v) {
        final Quaternion result = QuaternionPool.getPool().acquire();
        result.set(w, v);
        return result;
    }

    public void recycle() {
        // Set to NaN so any use after release shows up as NaN instead of stale values.
        this.set(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
        QuaternionPool.getPool().release(this);
    }
    // endregion

    // region Getters and setters
    protected void set(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void set(double w, Vector3 v) {
        this.w = w;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }
    // endregion

    // region Transformations
    /**
     * Rotation matrix of this quaternion, row by row.
     *
     * @return New matrix object.
     */
    public double[] toMatrix() {
        // Standard unit-quaternion rotation matrix, row by row; the result is a pooled array.
        return Rotations.matrix(
            1 - 2 * y * y - 2 * z * z, 2 * x * y + 2 * z * w,     2 * x * z - 2 * y * w,
            2 * x * y - 2 * z * w,     1 - 2 * x * x - 2 * z * z, 2 * y * z + 2 * x * w,
            2 * x * z + 2 * y * w,     2 * y * z - 2 * x * w,     1 - 2 * x * x - 2 * y * y
        );
    }

    public Vector3 northAxis() {
        return Vector3.of(
            x * 2 * y - z * 2 * w,
            1 - x * 2 * x - z * 2 * z,
            y * 2 * z + x * 2 * w
        );
    }

    public Vector3 upAxis() {
        return Vector3.of(
            x * 2 * z + y * 2 * w,
            y * 2 * z - x * 2 * w,
            1 - x * 2 * x - y * 2 * y
        );
    }
    // endregion

    // region Properties
    public Vector3 vector() {
        return Vector3.of(x, y, z);
    }

    public double norm() {
        return Math.sqrt(w * w + x * x + y * y + z * z);
    }

    /**
     * Full rotation angle in radians. Identity gives 0.
     */
    public double angle() {
        return Math.acos(w / norm()) * 2;
    }
    // endregion

    // region Exponentiation
    /**
     * Raise the quaternion to the {@code t} power.
     *
     * @param t Real to which raise the quaternion.
     * @return  Resulting quaternion
     */
    public Quaternion pow(double t) {
        // Uses the half angle theta/2, which is the angle in polar form q = |q|(cos a + u sin a).
        final double halfAngle = angle() / 2;
        final Vector3 axis = vector();
        final Vector3 unitVector = axis.normalize();
        axis.recycle();
        final double scalar = Math.pow(norm(), t);
        final Vector3 tempVec = unitVector.scale(scalar * Math.sin(t * halfAngle));

        // q^t = |q|^t (cos(t*a) + u sin(t*a)); e.g. t = 0.5 halves the rotation angle.
        final Quaternion result = of(scalar * Math.cos(halfAngle * t), tempVec);
        unitVector.recycle();
        tempVec.recycle();
        return result;
    }
    // endregion

    // region Multiplication & conjugation
    /**
     * Multiply this quaternion to another one.
     *
     * @param   other others quaternion
     * @return new quaternion
     */
    public Quaternion multiply(Quaternion other) {
        final Vector3 vec1 = vector();
        final Vector3 vec2 = other.vector();
        final Vector3 vec3 = vec2.scale(w);
        final Vector3 vec4 = vec1.scale(other.w);
        final Vector3 vec5 = vec1.cross(vec2);
        final Vector3 vec6 = vec3.add(vec4);
        final Vector3 vec7 = vec6.add(vec5);

        // Hamilton product: w = w1*w2 - v1.v2, v = w1*v2 + w2*v1 + v1 x v2; all temporary vectors
        // are released afterwards.
        final Quaternion result = of(w * other.w - vec1.dot(vec2), vec7);
        vec1.recycle();
        vec2.recycle();
        vec3.recycle();
        vec4.recycle();
        vec5.recycle();
        vec6.recycle();
        vec7.recycle();

        return result;
    }

    /**
     * Get the conjugate of the quaternion.
     *
     * @return new quaternion
     */
    public Quaternion inverse() {
        return of(w, -x, -y, -z);
    }

    public Quaternion copy() {
        return of(w, x, y, z);
    }
    // endregion

    // region Object methods
    @Override
    public String toString() {
        return String.format(Locale.US, "(%10.6f,%10.6f,%10.6f,%10.6f)", w, x, y, z);
    }
    // endregion

    // region Factories
    public static Quaternion fromMatrix(double[] matrix) {
        final double t = matrix[0] + matrix[4] + matrix[8];
        final double x2 = matrix[0] - matrix[4] - matrix[8];
        final double y2 = -matrix[0] + matrix[4] - matrix[8];
        final double z2 = -matrix[0] - matrix[4] + matrix[8];

        double qw, qx, qy, qz;

        int i = 0;
        double t2 = t;
        // Picks the largest of the trace and the three diagonal terms so the square root and
        // divisor stay well away from zero.
        if (t2 < x2) {
            t2 = x2;
            i = 1;
        }
        if (t2 < y2) {
            t2 = y2;
            i = 2;
        }
        if (t2 < z2) {
            t2 = z2;
            i = 3;
        }

        switch (i) {
            case 0:
                qw = Math.sqrt(1.0 + t) / 2.0;
                qx = (matrix[5] - matrix[7]) / (4 * qw);
                qy = (matrix[6] - matrix[2]) / (4 * qw);
                qz = (matrix[1] - matrix[3]) / (4 * qw);
                break;
            case 1:
                qx = Math.sqrt(1.0 + x2) / 2.0;
                qw = (matrix[5] - matrix[7]) / (4 * qx);
                qy = (matrix[1] + matrix[3]) / (4 * qx);
                qz = (matrix[2] + matrix[6]) / (4 * qx);
                break;
            case 2:
                qy = Math.sqrt(1.0 + y2) / 2.0;
                qw = (matrix[6] - matrix[2]) / (4 * qy);
                qx = (matrix[1] + matrix[3]) / (4 * qy);
                qz = (matrix[5] + matrix[7]) / (4 * qy);
                break;
            default:
                qz = Math.sqrt(1.0 + z2) / 2.0;
                qw = (matrix[1] - matrix[3]) / (4 * qz);
                qx = (matrix[2] + matrix[6]) / (4 * qz);
                qy = (matrix[5] + matrix[7]) / (4 * qz);
                break;
        }

        return of(qw, qx, qy, qz);
    }


    /**
     * Factory for rotation quaternion representing a rotation by a given angle around a given axis.
     *
     * @param axis  Axis around which rotation occurs
     * @param theta Rotation angle
     * @return new quaternion
     */
    public static Quaternion fromAxisAngle(Vector3 axis, double theta) {
        final double axisNorm = axis.length();
        final Quaternion result;
        // A zero axis or zero angle gives the identity, which avoids dividing by a zero axis
        // length.
        if (axisNorm == 0 || theta == 0) {
            result = of(1, 0, 0, 0);
        } else {
            final Vector3 tempVec = axis.scale(Math.sin(theta / 2) / axisNorm);
            result = of(Math.cos(theta / 2), tempVec);
            tempVec.recycle();
        }

        return result;
    }

    public static Quaternion fromRotationVector(double rotationVectorX,
                                                double rotationVectorY,
                                                double rotationVectorZ) {
        // The vector's length is the angle and its direction is the axis; e.g. (0, 0, pi) is half
        // a turn about z.
        final double theta = Math.sqrt(
            rotationVectorX * rotationVectorX
            + rotationVectorY * rotationVectorY
            + rotationVectorZ * rotationVectorZ
        );

        final Vector3 axis = Vector3.of(rotationVectorX, rotationVectorY, rotationVectorZ);
        final Quaternion result = fromAxisAngle(axis, theta);
        axis.recycle();
        return result;
    }
    // endregion
}
