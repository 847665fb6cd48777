package in.ubee.private_;

/** Receives the signal segments cut by a {@link SensorFilter}. */
public interface Observer {
    /**
     * Receivers such as IdleTracker recycle the sample once done with it.
     */
    void onSegment(Sample sample);
}
