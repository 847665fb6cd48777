package in.ubee.private_;

/**
 * Single measurement of a sensor.
 */
public class SensorSample {

    private int type;
    private float x;
    private float y;
    private float z;
    private double timestamp;

    SensorSample() {
    }

    /**
     * Get a sensor sample from the pool.
     *
     * @return Sensor sample structure
     */
    public static SensorSample obtain() {
        // Pooled samples keep the values of their last use; callers must set all fields.
        return SensorSamplePool.getPool().acquire();
    }

    public void recycle() {
        SensorSamplePool.getPool().release(this);
    }

    /**
     * Only x, y and z are used; type and timestamp are left out.
     */
    public Vector3 toVector() {
        return Vector3.of(x, y, z);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
