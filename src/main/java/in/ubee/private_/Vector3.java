package in.ubee.private_;

/**
 * Mutable 3D vector taken from a shared pool; operations return new pooled vectors that the caller
 * must recycle.
 */
public class Vector3 {

    /**
     * One pool is shared by every Vector3, so a vector must not be used again after recycle().
     */
    private static final ObjectPool<Vector3> POOL = new ObjectPool<Vector3>(Vector3::new, 500);

    public double x;
    public double y;
    public double z;

    private Vector3() {
    }

    public static Vector3 of(double x, double y, double z) {
        // A pooled instance still holds NaN from its last recycle(), so all three fields are set
        // before it is returned.
        final Vector3 result = POOL.acquire();
        result.x = x;
        result.y = y;
        result.z = z;
        return result;
    }

    public void recycle() {
        // Set to NaN so any use after recycle shows up as NaN.
        x = y = z = Double.NaN;
        POOL.release(this);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public double dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3 cross(Vector3 v) {
        // This is this × v, so the order matters: a.cross(b) equals -b.cross(a). For example,
        // (1,0,0) × (0,1,0) = (0,0,1).
        return of(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public Vector3 add(Vector3 v) {
        return of(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 subtract(Vector3 v) {
        return of(x - v.x, y - v.y, z - v.z);
    }

    public Vector3 scale(double s) {
        return of(x * s, y * s, z * s);
    }

    /** New unit vector; a zero vector gives a new zero vector. */
    public Vector3 normalize() {
        final double length = length();
        // Only an exact zero length is special-cased; a very short vector is still divided by its
        // length.
        return length != 0 ? scale(1 / length) : of(0, 0, 0);
    }

    /** Component of this vector along {@code b}. */
    public Vector3 project(Vector3 b) {
        final double bb = b.dot(b);
        // When b is zero, the factor is 0 and the result is a new zero vector.
        return b.scale(bb != 0 ? dot(b) / bb : 0);
    }

    /** Angle between the two vectors in radians, 0 when either is zero. */
    public double angleTo(Vector3 b) {
        // |a × b| and a·b are fed to atan2. Both are 0 for a zero vector, which gives 0. For
        // (1,0,0) and (0,1,0), atan2(1, 0) = π/2.
        final double cx = y * b.z - z * b.y;
        final double cy = z * b.x - x * b.z;
        final double cz = x * b.y - y * b.x;
        return Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), dot(b));
    }
}
