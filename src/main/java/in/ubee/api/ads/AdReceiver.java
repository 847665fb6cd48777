package in.ubee.api.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the SDK's ad broadcasts (notification clicks, geofencing alarms and events, boot) and
 * hands them to an AdReceiverHandler.
 */
public class AdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new handler is created for each broadcast, and the factory decides which one.
        AdReceiverHandler.getFactory().createHandler().handle(context, intent);
    }
}
