package in.ubee.private_;

public class LowPassFilter {
    private final Vector3 value;
    private final double timeConstant;
    private double lastTime;

    public LowPassFilter(double timeConstant) {
        this.timeConstant = timeConstant;
        this.lastTime = 0;
        this.value = Vector3.of(0, 0, 0);
    }

    public void update(Vector3 u, double time) {
        final double dt = time - lastTime;
        lastTime = time;

        // Weights the old value by dt/(tau+dt), so longer gaps keep more of the old value; the
        // first update uses dt from time 0.
        final double alpha = dt / (timeConstant + dt);
        value.x = alpha * value.x + (1 - alpha) * u.x;
        value.y = alpha * value.y + (1 - alpha) * u.y;
        value.z = alpha * value.z + (1 - alpha) * u.z;
    }

    public Vector3 getValue() {
        // The live filter state is returned, not a copy.
        return value;
    }
}
