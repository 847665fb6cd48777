// Stand-in for BaseGameUtils' com.google.example.games.basegameutils.GameHelper (sign-in to Play Games).
// Nothing leaves the machine: a user-initiated sign-in connects the api client and succeeds at once, unless
// signInFails is set; sign-out disconnects it.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    /** Stand-in switch: a test sets it to make the next user-initiated sign-ins fail. */
    public boolean signInFails;

    public GameHelper(int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        // Setup may be repeated here; BaseGameUtils' GameHelper throws on a second call.
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        if (signInFails) {
            listener.onSignInFailed();
        } else {
            client.connect();
            listener.onSignInSucceeded();
        }
    }

    public void signOut() {
        client.disconnect();
    }
}
