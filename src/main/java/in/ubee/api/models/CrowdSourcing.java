package in.ubee.api.models;

/**
 * Crowd-sourcing levels a retail can have; a higher level includes the lower ones.
 */
public final class CrowdSourcing {

    private CrowdSourcing() { }

    public interface Levels {
        /**
         * These are boxed Integers, so compare them with equals rather than by reference.
         */
        Integer BASIC = 1;
        Integer FULL = 2;
    }
}
