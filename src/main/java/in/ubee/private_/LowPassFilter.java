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

    public void add(Vector3 u, double time) {
        final double dt = time - lastTime;
        lastTime = time;

        // Weights the new sample by dt/(tau+dt), so longer gaps take more of it; the first update
        // uses dt from time 0 and so takes the sample almost whole.
        final double alpha = dt / (timeConstant + dt);
        value.x = (1 - alpha) * value.x + alpha * u.x;
        value.y = (1 - alpha) * value.y + alpha * u.y;
        value.z = (1 - alpha) * value.z + alpha * u.z;
    }

    public Vector3 value() {
        // The live filter state is returned, not a copy.
        return value;
    }
}
