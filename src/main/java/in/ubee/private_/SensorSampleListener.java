package in.ubee.private_;

public interface SensorSampleListener {
    void onSample(SensorSample sample);
}
