/*
 * Checks the launcher screen at a fixed phone size. It prints the labels of the buttons, saves a
 * picture of the screen, then clicks each button in turn and checks which screen that click
 * starts. The two game buttons must pass player modes 2 and 5, and share must open a chooser.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the launcher screen and where each of its buttons leads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartAppTest {
    @Test
    public void launcherShowsOneButtonPerModeAndScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The buttons are read as the children of the single-player button's parent, so only
        // Button siblings in that one layout get printed.
        ViewGroup buttons = (ViewGroup) main.findViewById(R.id.btnSinglePlayer).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (buttons.getChildAt(i) instanceof Button)
                System.out.println("button: " + ((Button) buttons.getChildAt(i)).getText());
        TestSupport.screenshot(main, "start");

        // getIntExtra falls back to 0, so an intent without "player.mode" fails this assert rather
        // than throwing.
        assertEquals(2, next(main, R.id.btnSinglePlayer, GameActivity.class).getIntExtra("player.mode", 0));
        assertEquals(5, next(main, R.id.btnComputer, GameActivity.class).getIntExtra("player.mode", 0));
        next(main, R.id.btnTwoPlayer, TwoPlayerActivity.class);
        next(main, R.id.btnSettings, SettingsActivity.class);
        next(main, R.id.btnStats, StatsActivity.class);
        next(main, R.id.btnHelp, HelpActivity.class);
        Intent share = next(main, R.id.btnShare, null);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    private static Intent next(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        // Pops the oldest started intent from the shadow's queue, so each click is paired with the
        // intent it started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (screen != null)
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
