package com.dorvolix.bubblewrappop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app started in its host, Robolectric (not part of the test suite; README:
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}). It boots the real manifest and
 * Application, starts the launcher NewGameScreen with the stand-ins from stubs/, prints what the screen shows
 * and saves a picture of it as target/start-screen.png; then it presses "Free play", pops a few bubbles of the
 * game it starts and saves target/free-play.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        NewGameScreen startScreen = Robolectric.buildActivity(NewGameScreen.class).setup().get();
        show(startScreen, "start-screen");

        // This calls the button's click handler directly, with no view.
        startScreen.freePlayMode(null);
        Intent game = shadowOf(startScreen.getApplication()).getNextStartedActivity();
        MainActivity play = Robolectric.buildActivity(MainActivity.class, game).setup().get();
        GridView grid = play.findViewById(R.id.gridview);
        for (int i = 0; i < 5; i++) {
            // This taps cells 0, 7, 14, 21 and 28, so the grid needs at least 29 cells.
            grid.performItemClick(null, i * 7, i * 7);
        }
        show(play, "free-play");
    }

    /** Prints the visible texts and buttons of the activity's window and saves it as target/NAME.png. */
    static File show(Activity activity, String name) throws IOException {
        // Idling first lets pending layout finish, so the decor view has its size.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getLocalClassName());
        print(decor);
        // createBitmap throws for a zero width or height, so the window must already be laid out.
        // NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The target directory must exist, or opening the stream throws.
        File png = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
        return png;
    }

    private static void print(View view) {
        // A view that is not shown hides its whole subtree, so the subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Views with empty text print nothing, but their children are still visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
