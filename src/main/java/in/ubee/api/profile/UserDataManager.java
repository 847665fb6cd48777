package in.ubee.api.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import in.ubee.api.Sdk;
import in.ubee.api.UbeeClient;
import in.ubee.private_.AdCallback;
import in.ubee.private_.AdRequestException;

import java.util.concurrent.TimeUnit;

/**
 * Uploads the user data when it changed or a day has passed since the last upload.
 */
public final class UserDataManager {

    private static final String PREFS_NAME = "in.ubee.api.profile.UserDataManager";
    private static final String KEY_DATA = "last_data";
    private static final String KEY_TIME = "last_upload";
    private static final long MAX_AGE = TimeUnit.DAYS.toMillis(1);

    private UserDataManager() {
    }

    public static void requestUpdate(Context context, @Nullable final AdCallback<Void> callback) {
        // The upload callback keeps the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        try {
            // Thrown so it reaches the catch below, where the callback reports it as a failure.
            if (!Sdk.Module.USER_DATA.isActive()) {
                throw new AdRequestException("The user data module is disabled");
            }
            final UserData data = new UserData(appContext);
            final String encoded = new String(data.toProto().toByteArray(), "UTF-8");
            final SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Skips only when the data is unchanged and the last upload is under a day old: the
            // same data uploaded 25 hours ago goes again. With nothing stored yet it always
            // uploads.
            if (encoded.equals(prefs.getString(KEY_DATA, null))
                    && System.currentTimeMillis() - prefs.getLong(KEY_TIME, 0) < MAX_AGE) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
            UbeeClient.getInstance(appContext).uploadProfile(data, new AdCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // Saved only on success, so a failed upload is tried again on the next call.
                    prefs.edit().putString(KEY_DATA, encoded).putLong(KEY_TIME, System.currentTimeMillis()).apply();
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFailure(AdRequestException error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    }
                }
            });
        } catch (Throwable e) {
            // Without a callback, errors are dropped.
            if (callback != null) {
                callback.onFailure(e instanceof AdRequestException ? (AdRequestException) e
                        : new AdRequestException("User data update has failed", e));
            }
        }
    }
}
