package in.ubee.private_;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Collects accelerometer, magnetometer, gyroscope and proximity samples on a background thread.
 */
public class SensorCollector implements SensorEventListener, Thread.UncaughtExceptionHandler {

    private BackgroundHandler worker;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final Sensor gyroscope;
    private final Sensor proximity;

    private final SensorSampleListener listener;
    private boolean running;
    private SensorErrorListener errorListener;

    public SensorCollector(Context context, SensorSampleListener listener, SensorErrorListener errorListener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // 1 - Sensor.TYPE_ACCELEROMETER
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 2 - Sensor.TYPE_MAGNETIC_FIELD
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // 4 - Sensor.TYPE_GYROSCOPE
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // 8 - Sensor.TYPE_PROXIMITY
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        this.listener = listener;
        this.running = false;
        this.errorListener = errorListener;
    }

    public void start() {
        worker = new BackgroundHandler("Ubee Sensor Event Manager", this);
        worker.start();
        running = true;
        worker.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SensorCollector.this) {
                    // A stop before this task ran leaves the sensors unregistered.
                    if (!running) {
                        return;
                    }
                    if (accelerometer != null) {
                        // All sensors deliver on the worker handler, so samples reach the listener on
                        // one thread.
                        sensorManager.registerListener(SensorCollector.this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                    }
                    if (magnetometer != null) {
                        sensorManager.registerListener(SensorCollector.this, magnetometer, SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                    }
                    if (gyroscope != null) {
                        sensorManager.registerListener(SensorCollector.this, gyroscope, SensorManager.SENSOR_DELAY_FASTEST, worker.getHandler());
                    }
                    if (proximity != null) {
                        // Proximity uses the normal rate; the motion sensors use the fastest.
                        sensorManager.registerListener(SensorCollector.this, proximity, SensorManager.SENSOR_DELAY_NORMAL, worker.getHandler());
                    }
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null) {
            // nanoseconds to seconds
            double ts = 1.0*event.timestamp / 1000000000;
            SensorSample sample = SensorSample.obtain();
            sample.setType(event.sensor.getType());
            sample.setTimestamp(ts);

            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // m/s^2
                    sample.setX(event.values[0]);
                    sample.setY(event.values[1]);
                    sample.setZ(event.values[2]);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // micro-Tesla
                    sample.setX(event.values[0]);
                    sample.setY(event.values[1]);
                    sample.setZ(event.values[2]);
                    break;
                // Proximity has one value, so y and z keep whatever the pooled sample held.
                case Sensor.TYPE_PROXIMITY:
                    // typically near = 0, far = max range
                    sample.setX(event.values[0]);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    // rad/s
                    sample.setX(event.values[0]);
                    sample.setY(event.values[1]);
                    sample.setZ(event.values[2]);
                    break;
            }

            // The sample comes from the pool; the listener decides when to recycle it.
            listener.onSample(sample);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public synchronized void stop() {
        // Only the first stop after start unregisters; later calls do nothing.
        if (running) {
            running = false;
            if (accelerometer != null) {
                sensorManager.unregisterListener(this, accelerometer);
            }
            if (magnetometer != null) {
                sensorManager.unregisterListener(this, magnetometer);
            }
            if (gyroscope != null) {
                sensorManager.unregisterListener(this, gyroscope);
            }
            if (proximity != null) {
                sensorManager.unregisterListener(this, proximity);
            }
            if (worker != null) {
                worker.stop();
            }
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (errorListener != null) {
            errorListener.uncaughtException(thread, ex);
        }
        // Stops sensors after a worker error so no more events arrive.
        stop();
    }
}
