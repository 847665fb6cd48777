/*
 * Turns geofence events into system notifications carrying notification ads. setEnabled stores the
 * on/off flag in NotificationPreferences and registers or unregisters the one shared manager as a
 * geofence callback, while configure stores the icon, sound and vibration choices used later. On a
 * qualifying event requestNotificationAd, gated by Throttle.tryAcquire, starts a
 * NotificationAdLoader. When the ad is ready, showNotification posts it with a broadcast
 * PendingIntent to AdReceiver, and onNotificationClicked reads the ad back from that intent to
 * open the click activity. The stored flag is checked when events arrive and again just before
 * posting.
 */
package in.ubee.api.ads.notification;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.location.Geofence;

import in.ubee.api.Sdk;
import in.ubee.api.ads.AdActivity;
import in.ubee.api.ads.AdError;
import in.ubee.api.ads.AdReceiver;
import in.ubee.api.ads.AdRequest;
import in.ubee.api.ads.AdType;
import in.ubee.api.ads.core.AdClick;
import in.ubee.api.ads.core.AdRequestParams;
import in.ubee.api.ads.geofencing.GeofenceCallback;
import in.ubee.api.ads.geofencing.GeofencingFacade;
import in.ubee.api.ads.geofencing.SimpleGeofence;
import in.ubee.api.models.AdLoadListener;
import in.ubee.api.models.NotificationAd;
import in.ubee.api.ui.views.AdWebView;
import in.ubee.private_.AdRegistration;
import in.ubee.private_.ConnectionChecker;
import in.ubee.private_.ErrorReporter;
import in.ubee.private_.LogTags;
import in.ubee.private_.SdkLog;
import in.ubee.private_.TaskExecutors;
import in.ubee.private_.Throttle;

import java.util.ArrayList;

public final class NotificationAdManager implements GeofenceCallback {

    /**
     * Created lazily under the class lock in getInstance and holds the application context, so one
     * manager serves the whole process.
     */
    private static NotificationAdManager instance;

    private static final String TAG = LogTags.tagFor(NotificationAdManager.class);

    public static synchronized NotificationAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationAdManager(context);
        }

        return instance;
    }

    private final Context context;
    /**
     * Not final because each successful enable replaces it with a new Throttle.
     */
    private Throttle rateLimiter;

    private NotificationAdManager(Context context) {
        this.context = context.getApplicationContext();
        this.rateLimiter = new Throttle(60 * 1000L);
    }

    /**
     * Runs on a background executor and does nothing when the stored enabled flag already matches
     * enabled.
     */
    public static void setEnabled(final Context context, final boolean enabled) {
        TaskExecutors.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean isEnabled = NotificationPreferences.isNotificationEnabled(context);
                    boolean isChanged = isEnabled != enabled;

                    if (isChanged) {
                        NotificationAdManager manager = NotificationAdManager.getInstance(context);

                        if (enabled) {
                            // Enabling needs fine location permission and available geofencing; if
                            // either is missing, the flag stays false and a warning is logged.
                            if (ConnectionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (GeofencingFacade.isGeofencingEnabled(context)) {
                                    SdkLog.info("Enabling Notifications");
                                    manager.rateLimiter = new Throttle(60 * 1000L);
                                    GeofencingFacade.addCallback(context, manager);
                                    NotificationPreferences.setNotificationEnabled(context, true);
                                } else {
                                    SdkLog.warn("Notifications could not be enabled. GooglePlayServices geofences could not be accessed");
                                }
                            } else {
                                SdkLog.warn("Notification error: Missing required permission " + Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                        } else {
                            SdkLog.info("Disabling notifications");
                            // Disabling has no preconditions; it unregisters the callback and
                            // stores false.
                            GeofencingFacade.removeCallback(context, manager);
                            NotificationPreferences.setNotificationEnabled(context, false);
                        }

                        // Runs after every change of the flag, including an enable that failed its
                        // checks.
                        GeofencingFacade.startGeofencing(context);
                    }
                } catch (Throwable t) {
                    ErrorReporter.reportError(TAG, t, Sdk.Module.ADS);
                }
            }
        });
    }

    public static void configure(final Context context, NotificationAdRequest request) {
        // Stored at once and read when each notification is built, so changes apply from the next
        // notification posted.
        NotificationPreferences.setResourceId(context, request.getNotificationIconResourceId());
        NotificationPreferences.setSoundEnabled(context, request.isSoundEnabled());
        NotificationPreferences.setVibrationEnabled(context, request.isVibrationEnabled());
    }

    public static boolean isEnabled(final Context context) {
        return NotificationPreferences.isNotificationEnabled(context);
    }

    @Override
    public void onGeofenceTransition(int transitionType, ArrayList<SimpleGeofence> geofences, AdLoadListener location) {
        // Events are ignored while the stored flag is false, even if the callback is still
        // registered.
        if (!isEnabled(context)) {
            return;
        }

        // The transition type is the same for the whole batch, so for non-enter events the loop
        // has no effect; with three geofences where the second matches, one request is made and
        // the third is never examined.
        for (SimpleGeofence geofence : geofences) {
            // Only an enter transition of a type 1 "push" geofence triggers a request, and at most
            // one per event.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                if (geofence.type == 1 &&
                        geofence.category.equals("push")) {
                    requestNotificationAd();
                    break;
                }
            }
        }
    }

    @Override
    public void onGeofencesChanged(ArrayList<SimpleGeofence> geofences, AdLoadListener location) {
        if (!isEnabled(context)) {
            return;
        }

        for (SimpleGeofence geofence : geofences) {
            // Here any geofence whose category is "push" starts a request, whatever its type; the
            // constant-first equals also accepts a null category.
            if ("push".equals(geofence.category)) {
                requestNotificationAd();
                break;
            }
        }
    }

    @Override
    public String getRequestId() {
        return "push_notification";
    }

    public static void onNotificationClicked(Context context, Intent intent) {
        SdkLog.info("Notification clicked");

        try {
            // The extra key is the one showNotification writes, and the click is built from the
            // ad's own click key.
            NotificationAd notificationAd = (NotificationAd) intent.getSerializableExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD");
            AdClick click = AdClick.fromAd(notificationAd, notificationAd.getClickKey());
            AdActivity.startActivityToManageAdClick(context, notificationAd, click);
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
        }
    }

    private void requestNotificationAd() {
        try {
            // When tryAcquire refuses, the event is dropped without a request; the ready, failure
            // and catch paths each call release, so a permit taken here is returned however the
            // load ends.
            if (rateLimiter.tryAcquire()) {
                SdkLog.info("Requesting notification");

                // Default request with a timeout of 10, the same parameter InterstitialAd fills
                // with its timeout in seconds.
                AdRequestParams params = new AdRequestParams(
                        AdType.NOTIFICATION, AdRequest.defaultRequest(context), 10);

                NotificationAdLoader loader = new NotificationAdLoader(context, params) {
                    @Override
                    public void onNotificationReady(NotificationAd ad, Bitmap icon, AdWebView webView) {
                        SdkLog.info("NotificationAd received");
                        onNotificationLoaded(ad, icon);
                        // Released only after the notification has been handled, so a new request
                        // cannot start while this one is still being shown.
                        rateLimiter.release();
                    }

                    @Override
                    public void onFailure(AdError error) {
                        SdkLog.info("Notification request has failed with error: " + error);
                        rateLimiter.release();
                    }
                };

                loader.load();
            }
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
            rateLimiter.release();
        }
    }

    private void onNotificationLoaded(NotificationAd ad, Bitmap icon) {
        try {
            // The wall-clock receipt time is stored even when showNotification then returns early
            // because notifications are disabled or the platform is too old.
            long now = System.currentTimeMillis();
            NotificationPreferences.setLastReceivedTimestamp(context, now);
            showNotification(ad, icon);
        } catch (Throwable t) {
            ErrorReporter.reportError(TAG, t, Sdk.Module.ADS, true);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showNotification(NotificationAd ad, Bitmap icon) {
        if (!NotificationPreferences.isNotificationEnabled(context)) {
            return;
        }

        // Below Honeycomb nothing is posted and the ad is not registered.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        } else {
            Intent intent = new Intent(context, AdReceiver.class);
            intent.setAction("in.ubee.api.NOTIFICATION_CLICKED");
            intent.putExtra("NOTIFICATION_EXTRA_NOTIFICATION_AD", ad);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent
            // before one carrying this ad is created, and FLAG_IMMUTABLE prevents the extras from
            // being filled in by others.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle(ad.getTitle());
            // Falls back to the platform's default app icon when configure never stored one.
            builder.setSmallIcon(NotificationPreferences.getResourceId(context));
            builder.setContentText(ad.getText());
            if (icon != null) {
                builder.setLargeIcon(icon);
            }

            // The BigTextStyle constructor attaches the style to the builder, so the expanded text
            // is included when build() runs.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.bigText(ad.getText());

            Notification notification = builder.build();

            if (NotificationPreferences.isSoundEnabled(context)) {
                // Sound and vibration are OR'd into defaults after build; both are off unless
                // configure stored true.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            if (NotificationPreferences.isVibrationEnabled(context)) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed notification id, so each new ad replaces the previous notification instead
            // of adding another.
            notificationManager.notify(8233, notification);

            // The ad is registered only after its notification has been posted.
            new AdRegistration(ad).register(context);
        }
    }
}
