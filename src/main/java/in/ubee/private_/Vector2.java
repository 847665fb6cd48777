/*
 * A mutable 2D double vector. of, copy, add, subtract, scaled and normalize hand out pooled
 * vectors from Vector2Pool, while scale, divide and rotate change this vector in place. recycle
 * fills the fields with NaN and returns the vector to the pool, so a vector from of should not be
 * used after recycle.
 */
package in.ubee.private_;

import java.util.Locale;

public class Vector2 implements Cloneable {

    // region Fields
    private double x;
    private double y;
    // endregion

    // region Cloning
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    // endregion

    // region Constructor, factories and destructor
    public Vector2(double x, double y) {
        this.set(x, y);
    }

    /**
     * Used by the pool factory; the new vector starts at the origin.
     */
    protected Vector2() {
        this.set(0.0, 0.0);
    }

    /**
     * Pooled instance; call recycle when done. The public constructor gives an unpooled vector.
     */
    public static Vector2 of(double x, double y) {
        final Vector2 result = Vector2Pool.getPool().acquire();
        result.set(x, y);
        return result;
    }

    public void recycle() {
        // NaN fields make any later use of a recycled vector show up as NaN rather than stale
        // numbers.
        this.set(Double.NaN, Double.NaN);
        Vector2Pool.getPool().release(this);
    }
    // endregion

    // region Mutation, getters and setters
    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public ProtoModels.Point toProto() {
        return ProtoModels.Point.newBuilder().setX(x).setY(y).build();
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }
    // endregion

    // region Algebraic operations
    public Vector2 add(Vector2 p) {
        return Vector2.of(this.x + p.x, this.y + p.y);
    }

    public Vector2 subtract(Vector2 p) {
        return Vector2.of(this.x - p.x, this.y - p.y);
    }

    public Vector2 scaled(double scale) {
        return Vector2.of(this.x * scale, this.y * scale);
    }

    /**
     * Mutates and returns this, unlike scaled, which returns a new pooled vector.
     */
    public Vector2 scale(double scale) {
        this.x *= scale;
        this.y *= scale;
        return this;
    }

    /**
     * Dividing by 0 gives infinities or NaN under IEEE arithmetic.
     */
    public Vector2 divide(double scale) {
        this.x /= scale;
        this.y /= scale;
        return this;
    }

    public double dot(Vector2 p) {
        return this.x * p.x + this.y * p.y;
    }
    // endregion

    // region Vector operations
    public double length() {
            return Math.sqrt(x * x + y * y);
    }

    public Vector2 normalize() {
        final double length = this.length();
        // A zero-length vector returns this itself rather than a pooled copy, so the caller may
        // get back the same object.
        if (length != 0) {
            return Vector2.of(this.x / length, this.y / length);
        }
        return this;
    }
    // endregion

    // region Angle methods
    public double angle() {
        // Measured counterclockwise from the x axis; heading swaps the arguments and measures from
        // the y axis toward x. Example: (1,0) gives angle 0 and heading π/2.
        return Math.atan2(y, x);
    }

    public double heading() {
        return Math.atan2(x, y);
    }
    // endregion

    // region Rotation
    public void rotate(double angle) {
        final double cosA = Math.cos(angle);
        final double sinA = Math.sin(angle);

        // Both results are computed before assigning, so retY uses the old x. Example: (1,0)
        // rotated by π/2 becomes (0,1).
        final double retX = x * cosA - y * sinA;
        final double retY = x * sinA + y * cosA;
        x = retX;
        y = retY;
    }
    // endregion

    // region Object methods
    public Vector2 copy() {
        return Vector2.of(this.x, this.y);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "(%10.6f,%10.6f)", x, y);
    }
    // endregion
}
