package in.ubee.private_;

/** Kinds of detected steps. */
public interface ShotInfo {
    /** HAND: device held flat; SIDE_POCKET: device in a pocket (proximity covered). */
    enum ShotType { HAND, SIDE_POCKET }
}
