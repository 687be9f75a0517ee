package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;
import com.lanroro.andybray.foxandhens.GameEngine.BoardCell;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: start screens as the app does, drive them as a person would. */
class TestSupport {
    /** DatabaseManager is a process-wide singleton: start each test on its own new database. */
    static void freshDatabase() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
    }

    /** Stores the settings a game starts with: tap or swipe, and the how-to dialog already ticked off. */
    static void saveSettings(boolean swipe) {
        GameParam params = new GameParam(RuntimeEnvironment.getApplication());
        params.setSwipeToMove(swipe);
        params.showHowtoDialog = false;
        params.save(RuntimeEnvironment.getApplication());
    }

    /** Presses a launcher button and starts the screen it asks for. */
    static <T extends Activity> T fromLauncher(int button, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        return start(screen, shadowOf(main).getNextStartedActivity());
    }

    /** Launcher, "Two players", then one of that menu's buttons. */
    static <T extends Activity> T fromTwoPlayerMenu(int button, Class<T> screen) {
        TwoPlayerActivity menu = fromLauncher(R.id.btnTwoPlayer, TwoPlayerActivity.class);
        menu.findViewById(button).performClick();
        return start(screen, shadowOf(menu).getNextStartedActivity());
    }

    static GameActivity startGame(int button) {
        return fromLauncher(button, GameActivity.class);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Frames come one display interval apart, so that an animation advances with the clock.
        ShadowChoreographer.setPaused(true);
        // Robolectric's media player plays any sound for a second: the hen-eaten cluck
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets time pass on the main looper until the condition holds: animations, timers, the computer's search. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static GameBoard board(GameActivity game) {
        return ReflectionHelpers.getField(game, "game");
    }

    static View cell(GameActivity game, int r, int c) {
        return game.boardView.getChildAt(r * GameBoard.CELL_COUNT + c);
    }

    /** A finger down and up on a board cell, moved by (dx, dy) pixels: a tap when both are 0. */
    static void touch(GameActivity game, int r, int c, float dx, float dy) throws InterruptedException {
        View v = cell(game, r, c);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
        idle();
    }

    static void tap(GameActivity game, int r, int c) throws InterruptedException {
        View v = cell(game, r, c);
        if (v.hasOnClickListeners())
            v.performClick();
        else
            touch(game, r, c, 0, 0);
        idle();
    }

    /** One hen step from filling the home under the roof, with the fox far away. */
    static final String[] HENS_ONE_STEP_FROM_HOME = {
            "  F..  ",
            "  ...  ",
            ".......",
            "...H...",
            "..H.H..",
            "  HHH  ",
            "  HHH  "};

    /** Lays the hens one step from home and taps the winning step. */
    static void hensMoveHome(GameActivity game) throws InterruptedException {
        lay(board(game), HENS_ONE_STEP_FROM_HOME);
        tap(game, 3, 3);
        tap(game, 4, 3);
    }

    /** Lays pieces on the board row by row: 'H' hen, 'F' fox, anything else empty. */
    static void lay(GameBoard board, String... rows) {
        for (int r = 0; r < GameBoard.CELL_COUNT; r++)
            for (int c = 0; c < GameBoard.CELL_COUNT; c++) {
                BoardCell cell = board.getCell(r, c);
                cell.clearCell();
                if (rows[r].charAt(c) == 'H') cell.setToHen();
                if (rows[r].charAt(c) == 'F') cell.setToFox();
            }
    }

    /** Draws the activity's window as a person would see it into target/NAME.png. */
    static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
