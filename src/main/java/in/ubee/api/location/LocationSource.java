/*
 * Contract for a consumer of location results: it receives each result with its report and states
 * its priority and extras.
 */
package in.ubee.api.location;

import android.os.Bundle;

import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.ReportMessage;
import in.ubee.private_.LocationPriority;

/**
 * Source for location information
 */
public interface LocationSource
{
    void onLocationData(AdLoadListener location, ReportMessage errorReportMessage);

    LocationPriority getPriority();

    Bundle getExtras();
}
