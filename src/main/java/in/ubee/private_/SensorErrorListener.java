package in.ubee.private_;

/** Told when the sensor worker thread fails. */
public interface SensorErrorListener {
    /**
     * Same signature as Thread.UncaughtExceptionHandler, so an implementation can be passed to a
     * thread's handler.
     */
    void uncaughtException(Thread thread, Throwable ex);
}
