package in.ubee.api;

import android.content.Context;

/**
 * Entry point of the SDK.
 */
public final class Ubee {

    /**
     * Static entry only; no instances.
     */
    private Ubee() {
    }

    /**
     * Starts the SDK once per process; later calls do nothing.
     *
     * @param options keys and switches; null uses the stored options
     */
    public static void init(Context context, UbeeOptions options) {
        SdkInitializer.init(context, options);
    }
}
