/*
 * Runs sensor fusion on a worker thread. onSample queues samples, and the worker polls them
 * through process. process feeds the OrientationFilter and passes world-frame acceleration,
 * magnetic magnitude and tilt to the active MotionTracker. After each sample it picks the tracker:
 * lying flat selects the StrokeDetector, otherwise an aligned proximity reading selects the
 * BankDetector, and otherwise the IdleTracker. Detectors send shots back through onShot, which
 * fans them out to registered listeners. Samples are accepted only after start.
 */
package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;

import in.ubee.api.models.AdLoadListener;

import java.util.HashSet;
import java.util.Set;

public class TrackingEngine implements ShotListener, SensorSampleListener, Thread.UncaughtExceptionHandler {
    
    static final String logTag = LogTags.tagFor(TrackingEngine.class);

    private final static Vector3 zAxis = Vector3.of(0, 0, 1);
    private final static Vector3 yAxis = Vector3.of(0, 1, 0);
    
    /**
     * Holds at most 400 samples between the sensor callbacks and the worker.
     */
    private final BoundedQueue<SensorSample> eventQueue;
    private final OrientationFilter orientationFilter;
    private final Set<ShotListener> listeners;
    private final Callback callback;
    private volatile boolean running;
    private boolean flatOnTable = false;
    /**
     * Starts true, so the bank detector is chosen after the first processed sample unless the
     * device is flat or a proximity sample clears it.
     */
    private boolean aligned = true;
    private MotionTracker activeTracker;
    private Thread worker;
    private StrokeDetector strokeDetector;
    private BankDetector bankDetector;
    private IdleTracker idleTracker;

    public TrackingEngine(Callback callback, Context context) {
        // createTracker builds all three trackers and returns the idle one, which stays active
        // until process first runs.
        this.activeTracker = createTracker(context);
        this.orientationFilter = new OrientationFilter();
        this.listeners = new HashSet<ShotListener>();
        this.callback = callback;
        this.eventQueue = new BoundedQueue<SensorSample>(4*100);
        this.flatOnTable = false;
        this.aligned = true;
    }

    public void start(AdLoadListener location) {
        // Location is used only for magnetic declination; altitude is passed as 0.
        if(location.hasLocation())
            orientationFilter.setLocation(location.getLatitude(), location.getLongitude(), 0);
        running = true;
        worker = new Thread() {
            @Override
            public void run() {
                while(running) {
                    // When the queue is empty the worker sleeps 10 ms, then checks running again;
                    // an interrupt from stop only cuts the sleep short.
                    if(eventQueue.size() > 0) {
                        process(eventQueue.poll());
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch(InterruptedException e) {

                        }
                    }
                }
                // Reported once the loop sees running false.
                callback.onStopped();
            }
        };
        worker.setUncaughtExceptionHandler(this);
        worker.start();

    }

    public void stop() {

        running = false;
        if(worker != null)
            worker.interrupt();

    }

    public MotionTracker createTracker(Context context) {
        strokeDetector = new StrokeDetector(this);
        // The bank detector attaches headings only on devices with a gyroscope.
        bankDetector = new BankDetector(this, readBankFlag(context));
        idleTracker = new IdleTracker();
        return idleTracker;
    }

    private boolean readBankFlag(Context context) {
        return ConnectionChecker.hasSensor(context, Sensor.TYPE_GYROSCOPE);
    }


    @Override
    public void onSample(SensorSample event) {
        // Samples arriving before start or after stop are dropped.
        if(running)
            eventQueue.add(event);
    }

    public void process(SensorSample sample) {
        Vector3 world;
        // The filter is updated first, so the world-frame conversion below already includes this
        // sample.
        orientationFilter.onSensorEvent(sample);
        if(sample.getType() == Sensor.TYPE_ACCELEROMETER && orientationFilter.isInitialized()) {
            Vector3 a = sample.toVector();
            world = orientationFilter.toWorldFrame(a);
            activeTracker.onSample(sample.getTimestamp(), world);
            activeTracker.onHorizontalAcceleration(world.getX(), world.getY());
            world.recycle();
            a.recycle();
            Vector3 up = orientationFilter.toWorldFrame(zAxis);
            // Flat when the device z axis is within about 45.6 degrees of world up, since the
            // cosine is 0.7.
            flatOnTable = up.dot(zAxis) > 0.7;
            up.recycle();
        } else if(sample.getType() == Sensor.TYPE_MAGNETIC_FIELD && orientationFilter.isInitialized()) {
            Vector3 a = sample.toVector();
            activeTracker.onMagneticMagnitude(a.length());
            Vector3 tiltFrame = getTiltFrame();
            activeTracker.onOrientation(tiltFrame);
            tiltFrame.recycle();
            a.recycle();
        } else if(sample.getType() == Sensor.TYPE_PROXIMITY) {
            // A reading below 1e-6 counts as zero.
            aligned = sample.getX() < (1e-6);
        }
        sample.recycle();

        // update the current tracker
        if(flatOnTable) {
            // Flatness takes priority over proximity, and the new choice takes effect from the
            // next sample.
            activeTracker = strokeDetector;
        } else if(aligned) {
            activeTracker = bankDetector;
        } else {
            activeTracker = idleTracker;
        }

        
    }

    @Override
    public void onShot(PositionUpdate shot) {
        // Runs on the worker thread, because the detectors call it from process.
        for(ShotListener listener: listeners) {
            listener.onShot(shot);
        }
    }

    public void addListener(ShotListener shotListener) {
        listeners.add(shotListener);
    }

    public void removeListener(ShotListener shotListener) {
        listeners.remove(shotListener);
    }

    public Vector3 getTiltFrame() {
        return orientationFilter.toWorldFrame(yAxis);
    }

    public double getTiltAngle() {
        Vector3 frame = getTiltFrame();
        // Angle of the device y axis projected onto the horizontal plane.
        Vector2 tilt = Vector2.of(frame.getX(), frame.getY());
        double angle = tilt.angle();
        tilt.recycle();
        frame.recycle();
        return angle;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        callback.uncaughtException(t, e);
    }
    
    public boolean isRunning() {
        return running;
    }
}
