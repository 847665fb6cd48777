/*
 * Watches indoor locations for goals, where locations and listeners are parallel lists and the
 * goal at index i belongs to the callback at the same index. Each indoor fix is compared with
 * every goal of the same retail. A match closer than 100 fires that callback once and drops it,
 * and when no callbacks remain the tracker leaves the LocationReceiver. Its extras carry the goal
 * list as JSON, and it asks for SMART_TRACKING priority.
 */
package in.ubee.api.location;

import android.content.Context;
import android.os.Bundle;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.Location;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.LocationReceiver;
import in.ubee.private_.LocationPriority;

import java.util.ArrayList;
import java.util.List;

/**
 * Listen for locations of interest. Notify once a location of interest is reached
 */
public class GoalTracker implements LocationSource
{
    private final List<Location> locations;
    private final List<GoalCallback> listeners;
    private final Context context;

    public GoalTracker(Context context)
    {
        this.locations = new ArrayList<Location>();
        this.listeners = new ArrayList<GoalCallback>();
        this.context = context;
    }

    /**
     * Remove a goal from the list of looking out for its corresponding location
     *
     * @param goal Goal to remove
     */
    public void removeGoal(GoalCallback goal)
    {
        // Removes every entry whose callback equals goal, keeping both lists aligned. i is stepped
        // back after a removal so the entry that shifts into index i is not skipped.
        for (int i = 0; i < listeners.size(); i++)
        {
            GoalCallback listener = listeners.get(i);
            if (listener.equals(goal))
            {
                locations.remove(i);
                listeners.remove(i);
                i--;
            }
        }
        if (listeners.size() == 0)
        {
            LocationReceiver.getInstance(context).removeListener(this);
        }
    }

    @Override
    public void onLocationData(AdLoadListener location, ReportMessage errorReportMessage)
    {
        if (location.isIndoor())
        {
            Location newLocation = new Location(location);
            for (int i = 0; i < locations.size(); i++)
            {
                Location goal = locations.get(i);
                if (newLocation.getRetailId().equals(goal.getRetailId()))
                {
                    if (newLocation.distanceTo(goal) < 100)
                    {
                        // We reached the goal
                        GoalCallback listener = listeners.get(i);
                        listener.onGoalReached(goal);
                        // This drops every goal held by this callback, not only the one just
                        // reached.
                        removeGoal(listener);
                        // Removal shifts both lists, so the scan starts over.
                        i = -1;
                    }
                }
            }
        }
    }

    @Override
    public Bundle getExtras()
    {
        return LocationIntents.createGoalsBundle(locations);
    }

    @Override
    public LocationPriority getPriority()
    {
        return LocationPriority.SMART_TRACKING;
    }
}
