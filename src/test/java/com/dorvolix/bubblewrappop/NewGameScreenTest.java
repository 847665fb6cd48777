package com.dorvolix.bubblewrappop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The start screen NewGameScreen as the launcher starts it, with the Play services stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NewGameScreenTest {
    /**
     * BOARDS, VIEW_TEXTS and SIGN_IN_TEXTS are parallel: index i of each belongs to the same
     * button.
     */
    private static final int[] BOARDS = {R.id.viewLeaderboardMostBubbles, R.id.viewLeaderboardFastestTime,
            R.id.viewLeaderboardLuckiest, R.id.viewAchievementsButton};
    private static final int[] VIEW_TEXTS = {R.string.view_leaderboard_most_bubbles,
            R.string.view_leaderboard_fastest_time, R.string.view_leaderboard_luckiest, R.string.view_achievements};
    private static final int[] SIGN_IN_TEXTS = {R.string.sign_in_to_view_leaderboard_most_bubbles,
            R.string.sign_in_to_view_leaderboard_fastest_time, R.string.sign_in_to_view_leaderboard_luckiest,
            R.string.sign_in_to_view_achievements};

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(NewGameScreen.PREFS_NAME, 0);
    private ActivityController<NewGameScreen> controller;
    private NewGameScreen screen;

    @Before
    public void reset() {
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
        Games.Leaderboards.submitted.clear();
        Games.Achievements.unlocked.clear();
    }

    @Test
    public void withServicesShowsSignInAndGreyedBoardButtons() {
        start();
        assertTrue(screen.findViewById(R.id.sign_in_button).isShown());
        assertFalse(screen.findViewById(R.id.sign_out_button).isShown());
        assertBoards(false);
        assertScreenHitSent();
    }

    @Test
    public void withoutServicesHidesSignInAndBoardButtons() {
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        start();
        assertEquals(View.GONE, screen.findViewById(R.id.googleSignInLinearLayout).getVisibility());
        // Without services, the sign-in button is missing from the view tree altogether, not just
        // hidden.
        assertNull(screen.findViewById(R.id.sign_in_button));
        for (int id : BOARDS) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        assertScreenHitSent();
    }

    @Test
    public void failedSignInKeepsSignInSuccessEnablesBoardsSignOutGreysThem() {
        start();
        screen.getGameHelper().signInFails = true;
        click(R.id.sign_in_button);
        assertTrue(screen.findViewById(R.id.sign_in_button).isShown());
        assertFalse(screen.findViewById(R.id.sign_out_button).isShown());
        assertBoards(false);

        screen.getGameHelper().signInFails = false;
        click(R.id.sign_in_button);
        assertFalse(screen.findViewById(R.id.sign_in_button).isShown());
        assertTrue(screen.findViewById(R.id.sign_out_button).isShown());
        assertBoards(true);

        click(R.id.sign_out_button);
        assertFalse(screen.getGameHelper().isSignedIn());
        assertTrue(screen.findViewById(R.id.sign_in_button).isShown());
        assertFalse(screen.findViewById(R.id.sign_out_button).isShown());
        assertBoards(false);
    }

    @Test
    public void signInPostsBestScoresAndABetterResultIsPostedOnceOnResume() {
        // The scores are seeded before start() so that signing in reads them.
        prefs.edit().putInt("totalBubblesPopped", 150).putLong("fastestTimeInMilis", 90000)
                .putInt("luckiest", 3).commit();
        start();
        click(R.id.sign_in_button);
        // Submissions go in this order: most bubbles, fastest time, luckiest.
        assertEquals(Arrays.asList(board(R.string.leaderboard_most_bubbles) + "=150",
                board(R.string.leaderboard_fastest_time) + "=90000", board(R.string.leaderboard_luckiest) + "=3"),
                Games.Leaderboards.submitted);
        // A total of 150 reaches 100 but not 500, and 90000 ms is within the 120000 ms limit.
        // Luckiest 3 is above 1, so the luckiest achievement is not unlocked.
        assertEquals(Arrays.asList("ACHIEVEMENT_POP_100_ID", "ACHIEVEMENT_FAST_POPPER_ID"), Games.Achievements.unlocked);
        // The posted values are recorded so that an unchanged score is not submitted again.
        assertEquals(150, prefs.getInt("totalBubblesPoppedPostedToLeaderboard", 0));
        assertEquals(90000, prefs.getLong("fastestTimePostedToLeaderboard", -1));
        assertEquals(3, prefs.getInt("luckiestPostedToLeaderboard", 500));
        assertTrue(prefs.getBoolean("achievementUnlockedPop100", false));
        assertTrue(prefs.getBoolean("achievementUnlockedFastPopper", false));

        Games.Leaderboards.submitted.clear();
        // Resuming with unchanged scores submits nothing.
        controller.pause().resume();
        assertEquals(Collections.emptyList(), Games.Leaderboards.submitted);

        prefs.edit().putInt("totalBubblesPopped", 180).putLong("fastestTimeInMilis", 80000)
                .putInt("luckiest", 2).commit();
        // There are two resumes, yet each better score is submitted only once.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(Arrays.asList(board(R.string.leaderboard_most_bubbles) + "=180",
                board(R.string.leaderboard_fastest_time) + "=80000", board(R.string.leaderboard_luckiest) + "=2"),
                Games.Leaderboards.submitted);
        assertEquals(180, prefs.getInt("totalBubblesPoppedPostedToLeaderboard", 0));
        assertEquals(80000, prefs.getLong("fastestTimePostedToLeaderboard", -1));
        assertEquals(2, prefs.getInt("luckiestPostedToLeaderboard", 500));
    }

    @Test
    public void notBetterResultIsNotPosted() {
        // Nothing here is better than what was posted. The total equals it, 70000 ms is slower
        // than 60000, and 3 pops are more than 2.
        prefs.edit().putInt("totalBubblesPopped", 200).putInt("totalBubblesPoppedPostedToLeaderboard", 200)
                .putLong("fastestTimeInMilis", 70000).putLong("fastestTimePostedToLeaderboard", 60000)
                .putInt("luckiest", 3).putInt("luckiestPostedToLeaderboard", 2).commit();
        start();
        click(R.id.sign_in_button);
        // -1 means no time, and it must not be taken as smaller than 60000.
        prefs.edit().putLong("fastestTimeInMilis", -1).commit(); // "no time" is not a better time
        controller.pause().resume();
        assertEquals(Collections.emptyList(), Games.Leaderboards.submitted);
        assertEquals(60000, prefs.getLong("fastestTimePostedToLeaderboard", -1));
    }

    @Test
    public void eachAchievementUnlocksAtItsThresholdNotBelow() {
        // Each value is just short of its threshold: 99 bubbles, 120001 ms and 2 pops.
        prefs.edit().putInt("totalBubblesPopped", 99).putLong("fastestTimeInMilis", 120001)
                .putInt("luckiest", 2).commit();
        start();
        click(R.id.sign_in_button);
        assertEquals(Collections.emptyList(), Games.Achievements.unlocked);

        prefs.edit().putInt("totalBubblesPopped", 100).putLong("fastestTimeInMilis", 120000)
                .putInt("luckiest", 1).commit();
        controller.pause().resume();
        assertEquals(Arrays.asList("ACHIEVEMENT_POP_100_ID", "ACHIEVEMENT_FAST_POPPER_ID",
                "ACHIEVEMENT_LUCKIEST_POPPER_ID"), Games.Achievements.unlocked);
        // The list is not cleared between the calls below, so it accumulates. 1999 adds nothing
        // because POP_500 is already unlocked, and 2000 adds only POP_2000.
        Games.Achievements.unlocked.clear();
        assertEquals(Collections.emptyList(), unlockedAtTotal(499));
        assertEquals(Arrays.asList("ACHIEVEMENT_POP_500_ID"), unlockedAtTotal(500));
        assertEquals(Arrays.asList("ACHIEVEMENT_POP_500_ID"), unlockedAtTotal(1999));
        assertEquals(Arrays.asList("ACHIEVEMENT_POP_500_ID", "ACHIEVEMENT_POP_2000_ID"), unlockedAtTotal(2000));
    }

    @Test
    public void boardButtonsOpenTheStandInsBoardForAResult() {
        start();
        click(R.id.sign_in_button);
        int[][] boards = {{R.id.viewLeaderboardMostBubbles, R.string.leaderboard_most_bubbles},
                {R.id.viewLeaderboardFastestTime, R.string.leaderboard_fastest_time},
                {R.id.viewLeaderboardLuckiest, R.string.leaderboard_luckiest}};
        for (int[] b : boards) {
            click(b[0]);
            IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
            // Leaderboards are opened with request code 1 and achievements with 2.
            assertEquals(1, started.requestCode);
            assertEquals(board(b[1]), started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        }
        click(R.id.viewAchievementsButton);
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void modeButtonsStartMainActivityWithTheirMode() {
        start();
        String[][] modes = {{screen.getString(R.string.free_play_mode), "freePlay"},
                {screen.getString(R.string.timed_mode), "timed"}, {screen.getString(R.string.lucky_mode), "lucky"}};
        for (String[] mode : modes) {
            ArrayList<View> found = new ArrayList<>();
            // The mode buttons are found by their label text.
            screen.getWindow().getDecorView().findViewsWithText(found, mode[0], View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(mode[1], started.getStringExtra("mode"));
        }
    }

    private void start() {
        controller = Robolectric.buildActivity(NewGameScreen.class).setup();
        screen = controller.get();
    }

    private void click(int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    private List<String> unlockedAtTotal(int totalBubblesPopped) {
        prefs.edit().putInt("totalBubblesPopped", totalBubblesPopped).commit();
        controller.pause().resume();
        return Games.Achievements.unlocked;
    }

    private String board(int res) {
        return app.getString(res);
    }

    private void assertBoards(boolean signedIn) {
        for (int i = 0; i < BOARDS.length; i++) {
            Button b = screen.findViewById(BOARDS[i]);
            assertEquals(signedIn, b.isEnabled());
            // Enabled buttons show white text, and disabled ones gray.
            assertEquals(signedIn ? Color.WHITE : Color.GRAY, b.getCurrentTextColor());
            assertEquals(app.getString(signedIn ? VIEW_TEXTS[i] : SIGN_IN_TEXTS[i]), b.getText().toString());
        }
    }

    private void assertScreenHitSent() {
        // This is the first hit of the first tracker. "&cd" is the screen name and "&t" is the hit
        // type.
        Map<String, String> hit = GoogleAnalytics.getInstance(app).trackers.get(0).hits.get(0);
        assertEquals("NewGameScreen", hit.get("&cd"));
        assertEquals("screenview", hit.get("&t"));
    }
}
