package in.ubee.private_;

/**
 * A detected step: its kind, heading (radians from north toward east, NaN when unknown), start and
 * duration (s), extreme accelerations and averages. {@link #getPosition()} is the displacement it
 * implies, with the step length estimated from the acceleration range.
 */
public class PositionUpdate {

    /** Step length constant, m per (m/s^2)^(1/4). */
    private static final double STEP_CONSTANT = 0.45;

    public final ShotInfo.ShotType type;
    public final double heading, start, duration, peak, min, avgImpact, avgDelta;
    private final Vector2 position;

    public PositionUpdate(ShotInfo.ShotType type, double heading, double start, double duration, double peak,
                          double min, double avgImpact, double avgDelta) {
        this.type = type;
        this.heading = heading;
        this.start = start;
        this.duration = duration;
        this.peak = peak;
        this.min = min;
        this.avgImpact = avgImpact;
        this.avgDelta = avgDelta;
        // The max(…, 0) keeps the base non-negative, because a negative base with a fractional
        // power gives NaN. Example: peak 12, min -4 gives a range of 16, 16^0.25 = 2, so the
        // length is 0.9 m.
        final double length = STEP_CONSTANT * Math.pow(Math.max(peak - min, 0), 0.25);
        // Heading 0 (north) gives (0, length) and heading pi/2 gives (length, 0). A NaN heading
        // yields a zero vector, not NaN coordinates.
        this.position = Double.isNaN(heading)
            ? new Vector2(0, 0) : new Vector2(length * Math.sin(heading), length * Math.cos(heading));
    }

    /** A step without a known heading: it moves nothing. */
    public PositionUpdate(ShotInfo.ShotType type, double start, double duration, double peak, double min,
                          double avgImpact, double avgDelta) {
        this(type, Double.NaN, start, duration, peak, min, avgImpact, avgDelta);
    }

    /** Displacement in metres (x east, y north); whoever applies it zeroes it. */
    public Vector2 getPosition() {
        return position;
    }
}
