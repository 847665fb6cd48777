/*
 * Registers one ad's visualization URL through UbeeClient and records the outcome in a
 * RegistrationState. register starts a request only when nothing has succeeded or is in flight.
 * The callback moves the state to REGISTERED or FAILURE and records an impression or failure with
 * AdEventTracker. saveState and restoreState carry the ad and state across re-creation, which is
 * how InterstitialAdFragment avoids registering twice.
 */
package in.ubee.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;

public class AdRegistration {

    private static final String LOG_TAG = LogTags.tagFor(AdRegistration.class);

    private in.ubee.api.models.Advertisement ad;
    private RegistrationState state;

    public AdRegistration(@NonNull in.ubee.api.models.Advertisement ad) {
        this.ad = ad;
        this.state = RegistrationState.UNREGISTERED;
    }

    public void register(final Context context) {
        // Calls while REGISTERING or REGISTERED do nothing, so repeated onCreateView calls never
        // count the impression twice; a FAILURE may be retried.
        if (state == RegistrationState.UNREGISTERED || state == RegistrationState.FAILURE) {
            // Set before the request is issued, so a second register call made while the callback
            // is pending is ignored.
            state = RegistrationState.REGISTERING;
            try {
                UbeeClient.getInstance(context).registerUrl(ad.getVisualizationUrl(), new AdCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        state = RegistrationState.REGISTERED;
                        AdEventTracker.getInstance(context).trackImpression(ad.getTrackingId());
                    }

                    @Override
                    public void onFailure(AdRequestException exception) {
                        // Only internal SDK errors are reported; other request failures are just
                        // tracked below.
                        if (exception instanceof AdConfigException) {
                            ErrorReporter.reportError(LOG_TAG, exception, Sdk.Module.ADS, true);
                        }
                        state = RegistrationState.FAILURE;
                        AdEventTracker.getInstance(context).trackFailure(ad.getTrackingId(), exception);
                    }
                });
            } catch (Throwable exception) {
                // A synchronous throw from getInstance or registerUrl also ends in FAILURE, so a
                // later register call can retry.
                state = RegistrationState.FAILURE;
                ErrorReporter.reportError(LOG_TAG, exception);
            }
        }
    }

    public void saveState(@NonNull Bundle outState) {
        outState.putSerializable("Advertisement", ad);
        outState.putSerializable("EventState", state);
    }

    /**
     * A key missing from the bundle leaves the value set by the constructor in place.
     */
    public void restoreState(@NonNull Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("Advertisement")) {
            ad = (in.ubee.api.models.Advertisement) savedInstanceState.getSerializable("Advertisement");
        }
        if (savedInstanceState.containsKey("EventState")) {
            state = (RegistrationState) savedInstanceState.getSerializable("EventState");
        }
    }

    public in.ubee.api.models.Advertisement getAd() {
        return ad;
    }
}
