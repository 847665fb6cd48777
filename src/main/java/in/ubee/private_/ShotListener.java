package in.ubee.private_;

/**
 * Told of each step (shot) the motion trackers detect.
 */
public interface ShotListener {

    /**
     * A step without a heading arrives with a zero displacement.
     */
    void onShot(PositionUpdate shot);
}
