/*
 * Routes broadcast intents for the ads module. Each non-null action first starts the location and
 * geofencing services, then goes to the notification click handler or one of the geofencing
 * handlers. Any failure is reported rather than rethrown. Callers get instances through the static
 * Factory, since the constructor is protected.
 */
package in.ubee.api.ads;

import android.content.Context;
import android.content.Intent;

import in.ubee.api.Sdk;
import in.ubee.api.SdkInitializer;
import in.ubee.api.ads.geofencing.GeofencingFacade;
import in.ubee.api.ads.notification.NotificationAdManager;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;

public class AdReceiverHandler {
	private static final String logTag = LogTags.tagFor(AdReceiver.class);
	
	protected AdReceiverHandler() {
	}
	
	public void handle(Context context, Intent intent) {
		try {
			// Does nothing unless the ads module is active and ads credentials exist.
			if (!Sdk.Module.ADS.isActive() || !Sdk.hasAdsCredentials(context)) {
				return;
			}
	
			String action = intent.getAction();
			if (action != null) {
				// Every non-null action runs this setup, boot and unknown ones included, so a boot
				// broadcast still starts both services.
				SdkInitializer.initLocationService(context);
				SdkInitializer.initGeofencing(context);
				
				switch (action) {
					case "in.ubee.api.NOTIFICATION_CLICKED":
						NotificationAdManager.onNotificationClicked(context, intent);
						break;
					case "inlocomedia_qxbkneuicgkethkxenokxe":
						GeofencingFacade.stopGeofencing(context);
						break;
					case "inlocomedia_jkbxenxlcgxeukjkqjk":
						GeofencingFacade.requestLocationUpdate(context, intent.getExtras());
						break;
					case "inlocomedia_oeuxanuioeaogiatohexmxqjng":
						GeofencingFacade.onGeofenceEvent(context, intent);
						break;
					case "inlocomedia_eutohioeideuoxoke9u":
						GeofencingFacade.onSleepAlarm(context, intent.getExtras());
						break;
					// Boot and unmatched actions need nothing beyond the setup above.
					case "android.intent.action.BOOT_COMPLETED":
					default:
						break;
				}
			}
		} catch (Throwable e) {
			// Catching Throwable keeps receiver failures from escaping to the broadcast caller.
			ErrorReporter.reportError(logTag, e, Sdk.Module.ADS);
		}
	}
	
	private static Factory factory = new Factory();
	public static Factory getFactory() {
		return factory;
	}
	public static class Factory {
		public AdReceiverHandler createHandler() {
			return new AdReceiverHandler();
		}
	}

}
