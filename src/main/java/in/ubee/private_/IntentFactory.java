package in.ubee.private_;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentFactory {

    private IntentFactory() {
    }

    /**
     * An intent that views the url or deeplink. It starts a new task, since the context may be the
     * application's.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
