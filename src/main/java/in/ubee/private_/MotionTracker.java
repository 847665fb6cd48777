package in.ubee.private_;

/** Tracker fed with world-frame sensor data */
public interface MotionTracker extends Observer {
    /** World-frame acceleration of the device, with its timestamp */
    void onSample(double timestamp, Vector3 sample);
    
    /** World-frame direction of the device's y axis */
    void onOrientation(Vector3 tiltFrame);

    /** Horizontal components of the world-frame acceleration */
    void onHorizontalAcceleration(double x, double y);
    
    /** Magnitude of a magnetometer sample */
    void onMagneticMagnitude(double magnitude);
}
