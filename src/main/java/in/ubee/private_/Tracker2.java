package in.ubee.private_;

/** Tracker fed with world-frame sensor data */
public interface Tracker2 extends Observer {
    /** World-frame acceleration of the device, with its timestamp */
    void onSample(double timestamp, Vector3 sample);
    
    /** World-frame direction of the device's y axis */
    void onOrientation(Vector3 tiltFrame);

    /** Horizontal components of the world-frame acceleration */
    void onPosition(double x, double y);
    
    /** Magnitude of a magnetometer sample */
    void onTime(double magnitude);
}
