package in.ubee.private_;

/** Tracker used while the device is neither flat nor pocketed: it detects nothing. */
public class IdleTracker implements MotionTracker {

    @Override
    public void onSample(double timestamp, Vector3 sample) {
    }

    @Override
    public void onOrientation(Vector3 tiltFrame) {
    }

    @Override
    public void onHorizontalAcceleration(double x, double y) {
    }

    @Override
    public void onMagneticMagnitude(double magnitude) {
    }

    @Override
    public void onSegment(Sample sample) {
        // Segments are still recycled, though nothing here reads them.
        sample.recycle();
    }
}
