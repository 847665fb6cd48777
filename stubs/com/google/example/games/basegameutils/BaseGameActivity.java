// Stand-in for BaseGameUtils' com.google.example.games.basegameutils.BaseGameActivity (the real one extends
// FragmentActivity): an Activity that owns a GameHelper and reports sign-in through the two callbacks.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {
    public static final int CLIENT_GAMES = GameHelper.CLIENT_GAMES;

    protected GameHelper mHelper;
    protected int mRequestedClients = CLIENT_GAMES;

    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }

    public GameHelper getGameHelper() {
        if (mHelper == null) {
            mHelper = new GameHelper(mRequestedClients);
        }
        return mHelper;
    }

    /**
     * There is no onStart here, so there is no automatic sign-in; the BaseGameUtils activity
     * connects in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGameHelper().setup(this);
    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }
}
