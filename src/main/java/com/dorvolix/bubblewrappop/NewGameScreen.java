/*
 * Menu screen that starts one of three game modes and, when Google Play services are present,
 * handles Play Games sign-in and pushes locally stored stats to leaderboards and achievements.
 * onCreate decides whether services are present, inflates the sign-in row, and greys out the
 * leaderboard and achievement buttons. A successful sign-in, or a resume while signed in, runs
 * updateLeaderboardScores. That method re-enables the buttons and submits each stat only when the
 * SharedPreferences value beats its stored "posted" marker. The userHasGooglePlayServicesInstalled
 * flag, set once in onCreate, gates the Play Games paths, and one shared editor holds pending
 * writes until a commit.
 */
package com.dorvolix.bubblewrappop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

/**
 * Acts as its own click listener for the sign-in and sign-out buttons, and exposes public
 * View-taking methods for the mode and leaderboard buttons.
 */
public class NewGameScreen extends BaseGameActivity implements View.OnClickListener {
    /**
     * Name of the preferences file that every stat, marker, achievement flag and game-reset key in
     * this class is read from and written to.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    SharedPreferences settings ;
    /**
     * Created once in onCreate and reused everywhere; puts only reach storage at the commit calls
     * in updateLeaderboardScores, resetAllVariables and onDestroy.
     */
    SharedPreferences.Editor editor;
    GoogleAnalytics analytics;
    Tracker tracker;
    /**
     * Decided once in onCreate and never changed afterwards, so every later Play Games branch
     * follows that first check.
     */
    public boolean userHasGooglePlayServicesInstalled;
    Button viewLeaderboardFastestTime;
    Button viewLeaderboardMostBubbles;
    Button viewLeaderboardLuckiest;
    Button viewAchievementsButton;

    private ViewGroup mContainerView;
    /**
     * Holds the inflated sign-in and sign-out buttons; it is only assigned when services are
     * present, so code that touches it must run on that path.
     */
    ViewGroup newView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int googleServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // Only SERVICE_MISSING counts as absent, so any other result code, including non-success
        // ones, leaves the flag true.
        if (googleServicesAvailable == ConnectionResult.SERVICE_MISSING) {
            userHasGooglePlayServicesInstalled = false;
        } else {
            userHasGooglePlayServicesInstalled = true;
        }

        if (userHasGooglePlayServicesInstalled) {
            // Requests the games client and fetches the game helper before super.onCreate runs,
            // and only when services are present.
            setRequestedClients(BaseGameActivity.CLIENT_GAMES);
            getGameHelper();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_game);

        mContainerView = (ViewGroup) findViewById(R.id.googleSignInLinearLayout);
        if (userHasGooglePlayServicesInstalled) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Passing the container as parent with attachToRoot false lets the layout's parameters
            // apply, and the explicit addView then attaches it once.
            newView = (ViewGroup) inflater.inflate(R.layout.google_sign_in_fragment, mContainerView, false);
            mContainerView.addView(newView);
            newView.findViewById(R.id.sign_in_button).setOnClickListener(this);
            newView.findViewById(R.id.sign_out_button).setOnClickListener(this);
        }

        // Mode 0 is the private mode, so the file is readable only by this app.
        settings = getSharedPreferences(PREFS_NAME, 0);
        editor = settings.edit();

        viewLeaderboardMostBubbles = (Button) findViewById(R.id.viewLeaderboardMostBubbles);
        viewLeaderboardFastestTime = (Button) findViewById(R.id.viewLeaderboardFastestTime);
        viewLeaderboardLuckiest = (Button) findViewById(R.id.viewLeaderboardLuckiest);
        viewAchievementsButton = (Button) findViewById(R.id.viewAchievementsButton);

        // Signed-out look: the buttons stay visible but are disabled, grey and show sign-in
        // prompts until updateLeaderboardScores reverses all three settings.
        if(userHasGooglePlayServicesInstalled) {
            viewLeaderboardMostBubbles.setEnabled(false);
            viewLeaderboardMostBubbles.setTextColor(Color.GRAY);
            viewLeaderboardMostBubbles.setText(getString(R.string.sign_in_to_view_leaderboard_most_bubbles));

            viewLeaderboardFastestTime.setEnabled(false);
            viewLeaderboardFastestTime.setTextColor(Color.GRAY);
            viewLeaderboardFastestTime.setText(getString(R.string.sign_in_to_view_leaderboard_fastest_time));

            viewLeaderboardLuckiest.setEnabled(false);
            viewLeaderboardLuckiest.setTextColor(Color.GRAY);
            viewLeaderboardLuckiest.setText(getString(R.string.sign_in_to_view_leaderboard_luckiest));

            viewAchievementsButton.setEnabled(false);
            viewAchievementsButton.setTextColor(Color.GRAY);
            viewAchievementsButton.setText(getString(R.string.sign_in_to_view_achievements));
        } else {
            viewLeaderboardMostBubbles.setVisibility(View.GONE);
            viewLeaderboardFastestTime.setVisibility(View.GONE);
            viewLeaderboardLuckiest.setVisibility(View.GONE);
            viewAchievementsButton.setVisibility(View.GONE);
            // This lookup returns the same container as mContainerView, so the whole sign-in area
            // is hidden when services are missing.
            LinearLayout googleSignInLinearLayout = (LinearLayout) findViewById(R.id.googleSignInLinearLayout);
            googleSignInLinearLayout.setVisibility(View.GONE);
        }

        // These locals shadow the fields of the same name; each onCreate sends one app-view hit
        // named after this activity, with only error-level logging.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
        Tracker tracker = analytics.newTracker(R.xml.analytics);
        tracker.enableAdvertisingIdCollection(true);
        tracker.setScreenName(getLocalClassName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Checking the flag first keeps isSignedIn from being called on the path where no games
        // client was requested.
        if (userHasGooglePlayServicesInstalled) {
            if (isSignedIn()) {
                updateLeaderboardScores();
            }
        }
    }

    /**
     * Restores the enabled white buttons, then compares each local stat with the value last posted
     * and submits only improvements. It records each new marker so that repeated resumes do not
     * resubmit, and ends with a single commit.
     */
    public void updateLeaderboardScores() {
        viewLeaderboardMostBubbles.setText(getString(R.string.view_leaderboard_most_bubbles));
        viewLeaderboardMostBubbles.setEnabled(true);
        viewLeaderboardMostBubbles.setTextColor(Color.WHITE);

        viewLeaderboardFastestTime.setText(getString(R.string.view_leaderboard_fastest_time));
        viewLeaderboardFastestTime.setEnabled(true);
        viewLeaderboardFastestTime.setTextColor(Color.WHITE);

        viewLeaderboardLuckiest.setText(getString(R.string.view_leaderboard_luckiest));
        viewLeaderboardLuckiest.setEnabled(true);
        viewLeaderboardLuckiest.setTextColor(Color.WHITE);

        viewAchievementsButton.setText(getString(R.string.view_achievements));
        viewAchievementsButton.setEnabled(true);
        viewAchievementsButton.setTextColor(Color.WHITE);

        //POST SCORES TO LEADERBOARD
        int totalBubblesPopped = settings.getInt("totalBubblesPopped", 0);
        // More bubbles is better, so a total above the posted marker is submitted. For example, a
        // total of 250 against a marker of 180 posts 250 and stores 250, and the next call posts
        // nothing.
        int totalBubblesPoppedPostedToLeaderboard = settings.getInt("totalBubblesPoppedPostedToLeaderboard", 0);
        if (totalBubblesPoppedPostedToLeaderboard < totalBubblesPopped) {
            Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_most_bubbles), totalBubblesPopped);
            editor.putInt("totalBubblesPoppedPostedToLeaderboard", totalBubblesPopped);
        }

        long fastestTimeInMilis = settings.getLong("fastestTimeInMilis", -1);
        long fastestTimePostedToLeaderboard = settings.getLong("fastestTimePostedToLeaderboard", -1);
        // The sentinel -1 means "no time recorded" for both values. The first clause posts the
        // first real time. The second clause posts only a strictly lower time, since a lower time
        // is better here. The > 0 guard keeps a stored time of -1 from being taken as a lower
        // time, so it is never submitted.
        if ((fastestTimePostedToLeaderboard == -1 && fastestTimeInMilis > 0) || (fastestTimeInMilis > 0 && fastestTimeInMilis < fastestTimePostedToLeaderboard)) {
            // The marker is updated in the same branch as the submission, so it always equals the
            // last submitted time.
            Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_fastest_time), fastestTimeInMilis);
            editor.putLong("fastestTimePostedToLeaderboard", fastestTimeInMilis);
        }

        // Both reads default to 500, so with no stored values the strict less-than test fails and
        // nothing is submitted. A lower value counts as better: luckiest 37 against a marker of
        // 500 submits 37.
        int luckiest = settings.getInt("luckiest", 500);
        int luckiestPostedToLeaderboard = settings.getInt("luckiestPostedToLeaderboard", 500);
        if (luckiest < luckiestPostedToLeaderboard) {
            Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard_luckiest), luckiest);
            editor.putInt("luckiestPostedToLeaderboard", luckiest);
        }

        //ACHIEVEMENTS
        boolean achievementUnlockedPop100 = settings.getBoolean("achievementUnlockedPop100", false);
        // The thresholds are checked independently, so a total of 600 with no flags set unlocks
        // both the 100 and the 500 achievement in one pass. Each flag blocks a repeat unlock on
        // later calls.
        if (totalBubblesPopped >= 100 && !achievementUnlockedPop100) {
            Games.Achievements.unlock(getApiClient(), "ACHIEVEMENT_POP_100_ID");
            editor.putBoolean("achievementUnlockedPop100", true);
        }

        boolean achievementUnlockedPop500 = settings.getBoolean("achievementUnlockedPop500", false);
        if (totalBubblesPopped >= 500 && !achievementUnlockedPop500) {
            Games.Achievements.unlock(getApiClient(), "ACHIEVEMENT_POP_500_ID");
            editor.putBoolean("achievementUnlockedPop500", true);
        }

        boolean achievementUnlockedPop2000 = settings.getBoolean("achievementUnlockedPop2000", false);
        if (totalBubblesPopped >= 2000 && !achievementUnlockedPop2000) {
            Games.Achievements.unlock(getApiClient(), "ACHIEVEMENT_POP_2000_ID");
            editor.putBoolean("achievementUnlockedPop2000", true);
        }

        boolean achievementUnlockedFastPopper = settings.getBoolean("achievementUnlockedFastPopper", false);
        // 120000 ms is two minutes; the > 0 test keeps the -1 "no time" sentinel from qualifying.
        if (fastestTimeInMilis > 0 && fastestTimeInMilis <= 120000 && !achievementUnlockedFastPopper) {
            Games.Achievements.unlock(getApiClient(), "ACHIEVEMENT_FAST_POPPER_ID");
            editor.putBoolean("achievementUnlockedFastPopper", true);
        }

        boolean achievementUnlockedLuckiestPopper = settings.getBoolean("achievementUnlockedLuckiestPopper", false);
        // Only a stored value of exactly 1 qualifies; the default of 500 never does.
        if (luckiest == 1 && !achievementUnlockedLuckiestPopper) {
            Games.Achievements.unlock(getApiClient(), "ACHIEVEMENT_LUCKIEST_POPPER_ID");
            editor.putBoolean("achievementUnlockedLuckiestPopper", true);
        }

        // A single commit writes every marker and flag staged above, so the markers reach storage
        // together at the end.
        editor.commit();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Commits anything still pending on the shared editor when the activity is torn down.
     */
    public void onDestroy() {
        super.onDestroy();
        editor.commit();

    }

    @Override
    public void onSignInSucceeded() {
        // Swaps to the sign-out button, then shares the same update path that onResume uses.
        newView.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
        newView.findViewById(R.id.sign_out_button).setVisibility(View.VISIBLE);
        updateLeaderboardScores();
    }

    @Override
    public void onSignInFailed() {
        // newView exists only when services are present, so the flag guards the view calls.
        if (userHasGooglePlayServicesInstalled) {
            newView.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            newView.findViewById(R.id.sign_out_button).setVisibility(View.GONE);
        }

    }

    /**
     * Handles only the two sign-in row buttons; any other id does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            beginUserInitiatedSignIn();
        } else if (view.getId() == R.id.sign_out_button) {
            // After signOut the buttons are reset by hand to the same disabled grey prompt state
            // that onCreate sets up.
            signOut();
            newView.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            newView.findViewById(R.id.sign_out_button).setVisibility(View.GONE);
            viewLeaderboardMostBubbles.setEnabled(false);
            viewLeaderboardMostBubbles.setTextColor(Color.GRAY);
            viewLeaderboardMostBubbles.setText(getString(R.string.sign_in_to_view_leaderboard_most_bubbles));

            viewLeaderboardFastestTime.setEnabled(false);
            viewLeaderboardFastestTime.setTextColor(Color.GRAY);
            viewLeaderboardFastestTime.setText(getString(R.string.sign_in_to_view_leaderboard_fastest_time));

            viewLeaderboardLuckiest.setEnabled(false);
            viewLeaderboardLuckiest.setTextColor(Color.GRAY);
            viewLeaderboardLuckiest.setText(getString(R.string.sign_in_to_view_leaderboard_luckiest));

            viewAchievementsButton.setEnabled(false);
            viewAchievementsButton.setTextColor(Color.GRAY);
            viewAchievementsButton.setText(getString(R.string.sign_in_to_view_achievements));
        }
    }


    //CLICK STARTS GAME WITH MODE! mode: freePlay, timed, lucky
    public void freePlayMode(View view) {
        // Each mode method differs only in the "mode" extra it passes to MainActivity; the reset
        // runs and commits before the activity is started.
        resetAllVariables();
        Intent startGame = new Intent(this, MainActivity.class);
        startGame.putExtra("mode", "freePlay");
        startActivity(startGame);
        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_left);
    }

    public void timedMode(View view) {
        resetAllVariables();
        Intent startGame = new Intent(this, MainActivity.class);
        startGame.putExtra("mode", "timed");
        startActivity(startGame);
        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_left);
    }

    public void luckyMode(View view) {
        resetAllVariables();
        Intent startGame = new Intent(this, MainActivity.class);
        startGame.putExtra("mode", "lucky");
        startActivity(startGame);
        overridePendingTransition(R.animator.slide_in_left, R.animator.slide_out_left);
    }

    //RESET ALL VARIABLES THAT COULD INFLUENCE NEW GAME
    public void resetAllVariables() {
        // Writes fixed starting values, all zeros except a dayOfGame of 1 and fundsRemaining as
        // the float 50, then commits at once so they are stored before the mode method continues.
        editor.putInt("starPower5", 0);
        editor.putInt("starPower10", 0);
        editor.putInt("starPower15", 0);
        editor.putInt("starPower20", 0);
        editor.putInt("starPower21", 0);
        editor.putInt("starPower25", 0);
        editor.putInt("starPower26", 0);
        editor.putInt("starPower35", 0);
        editor.putInt("starPower50", 0);
        editor.putInt("starPower80", 0);
        editor.putInt("starPower100", 0);
        editor.putInt("starPower150", 0);
        editor.putInt("dayOfGame", 1);
        editor.putInt("weatherAlreadyGeneratedForDay", 0);
        editor.putFloat("fundsRemaining", 50);
        editor.putInt("stockLemon", 0);
        editor.putInt("stockIce", 0);
        editor.putInt("stockSugar", 0);
        editor.putInt("stockCup", 0);
        editor.commit();
    }

    public void viewLeaderboardFastestTime(View view) {
        // The leaderboard viewers all use request code 1 and the achievements viewer uses 2; they
        // use the API client, and their buttons stay disabled while the user is signed out.
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                getApiClient(), getString(R.string.leaderboard_fastest_time)), 1);
    }

    public void viewLeaderboardMostBubbles(View view) {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                getApiClient(), getString(R.string.leaderboard_most_bubbles)), 1);
    }

    public void viewLeaderboardLuckiest(View view) {
        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                getApiClient(), getString(R.string.leaderboard_luckiest)), 1);
    }

    public void viewAchievements(View view) {
        // Opens the achievements screen for the signed-in player.
        startActivityForResult(Games.Achievements
                .getAchievementsIntent(getApiClient()), 2);
    }
}
