package in.ubee.api.location;

import in.ubee.api.models.Location;

/**
 * Told when a goal location is reached.
 */
public interface GoalCallback {

    /**
     * Receives the goal that was reached, so one callback can serve several goals.
     */
    void onGoalReached(Location goal);
}
