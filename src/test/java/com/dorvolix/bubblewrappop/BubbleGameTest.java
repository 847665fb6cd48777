package com.dorvolix.bubblewrappop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BubbleGameTest {

    private static ActivityController<MainActivity> start(String mode) {
        // The "mode" extra selects the game mode. The tests use "freePlay", "timed" and "lucky".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("mode", mode);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Taps every bubble in turn and returns how many are popped when the round is over. */
    private static int popAll(MainActivity activity) {
        GridView grid = activity.findViewById(R.id.gridview);
        int popped = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            grid.performItemClick(null, i, i);
            // Adapter items are drawable ids, and any cell not showing un_popped counts as popped.
            popped += (Integer) grid.getAdapter().getItem(i) != R.drawable.un_popped ? 1 : 0;
        }
        return popped;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(NewGameScreen.PREFS_NAME, 0);
    }

    private static String poppedText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.poppedNumber)).getText().toString();
    }

    @Test
    public void freePlayCountsEachPopOnceAndEndsWhenTheWrapIsClear() {
        MainActivity activity = start("freePlay").get();
        BubbleGame game = (BubbleGame) activity.getApplication();
        GridView grid = activity.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        // Tapping the same bubble twice counts once.
        grid.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.popped_number, 1), poppedText(activity));
        assertNotEquals(R.drawable.un_popped, grid.getAdapter().getItem(0));
        boolean played = false;
        // Any one of POP_SOUNDS having played is enough.
        for (int sound : BubbleGame.POP_SOUNDS) {
            played |= shadowOf(game.soundPool).wasResourcePlayed(sound);
        }
        assertTrue(played);

        assertEquals(game.currentWrap, popAll(activity));
        assertEquals(activity.getString(R.string.popped_number, game.currentWrap), poppedText(activity));
        assertEquals(activity.getString(R.string.done_text), ShadowToast.getTextOfLatestToast());
        assertEquals(game.currentWrap, prefs().getInt("totalBubblesPopped", 0));
        // Free play stores no time, so the -1 default must come back.
        assertEquals(-1, prefs().getLong("fastestTimeInMilis", -1));
    }

    @Test
    public void timedModeKeepsTheBestTimeAndNewGameStartsOver() {
        MainActivity activity = start("timed").get();
        int wrap = ((BubbleGame) activity.getApplication()).currentWrap;
        // This advances the clock 5 s before popping, so the round time is about 5000 ms, checked
        // with a 100 ms tolerance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        popAll(activity);
        assertEquals(5000, prefs().getLong("fastestTimeInMilis", -1), 100);
        assertEquals(activity.getString(R.string.done_text), ShadowToast.getTextOfLatestToast());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.new_game));
        assertEquals(activity.getString(R.string.popped_number, 0), poppedText(activity));
        // The second round takes 8 s, which is slower, so the best time stays at 5000 while the
        // total counts both rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(wrap, popAll(activity));
        assertEquals(5000, prefs().getLong("fastestTimeInMilis", -1), 100);
        assertEquals(2 * wrap, prefs().getInt("totalBubblesPopped", 0));
    }

    @Test
    public void luckyModeEndsAtTheLuckyBubbleAndKeepsTheFewestPops() {
        MainActivity activity = start("lucky").get();
        int first = popAll(activity);
        // Cells are tapped in order and the round stops at the lucky bubble, so the last popped
        // cell, first - 1, is the lucky one.
        assertEquals(R.drawable.popped_lucky, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getItem(first - 1));
        assertEquals(activity.getString(R.string.popped_number, first), poppedText(activity));
        // 500 is only the default for a missing "luckiest" value.
        assertEquals(first, prefs().getInt("luckiest", 500));

        int second = popAll(start("lucky").get());
        // "luckiest" keeps the smaller pop count of the two rounds, while the total adds both.
        assertEquals(Math.min(first, second), prefs().getInt("luckiest", 500));
        assertEquals(first + second, prefs().getInt("totalBubblesPopped", 0));
    }

    @Test
    public void theModeSurvivesRecreation() {
        // The mode read from the intent must survive an activity recreation.
        assertEquals("lucky", start("lucky").recreate().get().mode);
    }
}
