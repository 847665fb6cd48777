// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a connection flag that
// the sign-in stand-in (GameHelper) sets and the Games stand-in checks.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    public void connect() {
        // Connects at once here; Play services connect asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
