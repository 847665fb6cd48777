/*
 * Recognizes hand strokes from world-frame acceleration. Each sample's magnitude above gravity
 * drives a state machine that waits for a rise above 1.6, a dip below -0.8 and a recovery above
 * -0.4 before judging the stroke. Impact, peak and magnetic statistics gather from the window
 * start set at the rise. An accepted stroke becomes a HAND PositionUpdate queued in pendingShots
 * and released to shotSink in batches. Orientation updates add to a direction whose heading is
 * attached to each shot.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

public class StrokeDetector implements MotionTracker {
    private final ShotListener shotSink;
    private final List<PositionUpdate> pendingShots;
    private final MotionFilter accelStats;
    private int state;
    /**
     * Ring of the last five peak Z values, of which averageImpact is the mean.
     */
    private final double[] recentPeaks = new double[5];
    private int peakIndex = 0;
    private double averageImpact;
    private final SensorFilter sensorFilter = new SensorFilter(this);
    /**
     * Times in milliseconds of the last three accepted windows, indexed by windowIndex.
     */
    private final long[] windowTimes = new long[3];
    private int windowIndex = 0;
    private long windowStart;
    private double peakMagnitude;
    private double totalImpact;
    private double peakValue;
    /**
     * Sum of absolute MotionFilter deltas since the window start; its per-frame mean must stay at
     * or below 0.8 for a stroke to count.
     */
    private double totalAbsGravity;
    private int frameCount;
    private long strokeStartTime;
    private long lastShotTime;
    private Vector2 direction;
    private double strokeRatio;
    private double minValue;
    private double totalDelta;
    private int sampleCount;

    public StrokeDetector(ShotListener shotSink) {
        this.direction = new Vector2(0, 0);
        this.shotSink = shotSink;
        this.pendingShots = new ArrayList<PositionUpdate>();
        this.accelStats = new MotionFilter();
        reset();
    }

    public void onOrientation(Vector3 orientation) {
        Vector2 v = Vector2.of(orientation.getX(), orientation.getY());
        direction = direction.add(v);
        v.recycle();
    }

    public void onSample(double timestamp, Vector3 acceleration) {
        double delta = acceleration.length();
        sensorFilter.addSample(timestamp, delta);

        // Timestamps become milliseconds here, so every time comparison below is in ms.
        accelStats.update((float) acceleration.getX(), (float) acceleration.getY(), (float) acceleration.getZ(), (long) (timestamp * 1000));
        delta = accelStats.getMagnitude() - 9.81;

        accumulateImpact(delta);
        frameCount++;

        // Peak detection over the acceleration above gravity
        switch(state) {
        default:
            break;
        // For example, deltas 0.7, 1.8, -1.0, -0.5, -0.2 move the state to 1, 2, 3, 4, 5, and the
        // next sample is judged in case 5.
        case 0:
            if(delta > 0.6)
                state = 1;
            break;
        case 1:
            if(delta > 1.6) {
                // The window restarts at the strong rise, so all shot statistics run from here to
                // the stroke's end.
                resetWindow(accelStats.getTime());
                state = 2;
            } else if(delta < 0.6) {
                state = 0;
            }
            break;
        case 2:
            if(delta < -0.8)
                state = 3;
            break;
        case 3:
            if(delta > -0.8)
                state = 4;
            break;
        case 4:
            if(delta < -0.8) {
                state = 3;
            } else if(delta > -0.4) {
                state = 5;
            }
            break;
        case 5:
            double gravityRatio = totalAbsGravity / frameCount;
            // Too much gravity change per frame means no stroke: the start time moves up and
            // queued shots are dropped.
            if(gravityRatio > 0.8) {
                strokeStartTime = accelStats.getTime();
                pendingShots.clear();
            }
            // Accepts only when at least 300 ms have passed since the stroke start and since the
            // last accepted window.
            if(gravityRatio <= 0.8 && accelStats.getTime() - strokeStartTime > 300 && accelStats.getTime() - windowTimes[windowIndex] > 300) {
                //Flush the shot queue if more than a second passed since the last window.
                if(accelStats.getTime() - windowTimes[windowIndex] > 1000)
                    pendingShots.clear();
                strokeRatio = gravityRatio;
                // updatePeak either resets windowIndex to 0 or advances it, and the next line
                // advances it again before the time is stored.
                updatePeak(accelStats.getTime());
                //Update time/circular buffer ptr.
                windowIndex = (windowIndex + 1) % 3;
                windowTimes[windowIndex] = accelStats.getTime();
                
                pendingShots.add(new PositionUpdate(ShotInfo.ShotType.HAND, direction.heading(), windowStart / 1000.0, (accelStats.getTime() - windowStart) / 1000.0, peakValue, minValue,
                        totalImpact / frameCount, totalDelta / sampleCount));
                // Queued shots go out once three have built up, or when the last emission was
                // within 1000 ms; an isolated stroke waits in the queue.
                if(pendingShots.size() >= 3 || accelStats.getTime() - lastShotTime <= 1000) {
                    lastShotTime = accelStats.getTime();
                    for(PositionUpdate shot: pendingShots){
                        shotSink.onShot(shot);
                    }
                    pendingShots.clear();
                }
            }
            // Restarts at state 0 or 1 based on this sample's level.
            if(delta > 0.6)
                state = 1;
            else
                state = 0;
            break;
        }
    }

    @Override
    public void onSegment(Sample sample) {
    }

    private void accumulateImpact(double delta) {
        totalImpact += Math.abs(delta);
        totalAbsGravity += Math.abs(MotionFilter.getLastDelta());
        if(delta > peakValue)
            peakValue = delta;
        if(delta < minValue)
            minValue = delta;
        if(accelStats.getZ() > peakMagnitude)
            peakMagnitude = accelStats.getZ();
    }

    private void updatePeak(long timestamp) {
        // After more than 1000 ms without a shot, all five slots take the new peak; otherwise it
        // enters the ring, so four 2s and a new 3 average to 2.2.
        if(timestamp - lastShotTime > 1000) {
            peakIndex = 0;
            averageImpact = peakMagnitude;
            for(int i = 0; i < 5; i++)
                recentPeaks[i] = peakMagnitude;
            windowIndex = 0;

        } else {
            recentPeaks[peakIndex] = peakMagnitude;
            peakIndex = (peakIndex + 1) % 5;
            averageImpact = 0;
            for(int i = 0; i < 5; i++)
                averageImpact += recentPeaks[i];
            averageImpact /= 5;
            windowIndex = (windowIndex + 1) % 3;
        }
    }

    public void reset() {
        state = 0;
        pendingShots.clear();
        resetWindow(0);
    }

    private void resetWindow(long timestamp) {
        totalAbsGravity = 0;
        totalImpact = 0;
        // Sentinels so the first delta replaces both extremes.
        peakValue = -1000;
        minValue = 1000;
        frameCount = 0;
        sampleCount = 0;
        peakMagnitude = 0;
        totalDelta = 0;
        this.direction  = new Vector2(0,0);
        windowStart = timestamp;
    }

    @Override
    public void onHorizontalAcceleration(double x, double y) {
        sensorFilter.addHorizontalAcceleration(x, y);
    }

    @Override
    public void onMagneticMagnitude(double magnitude) {
        sensorFilter.addMagneticMagnitude(magnitude);
        // totalDelta/sampleCount gives the mean magnetic magnitude over the window.
        totalDelta += magnitude;
        sampleCount++;
    }
}
