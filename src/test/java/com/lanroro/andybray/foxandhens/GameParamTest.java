/*
 * Checks GameParam in three ways: values saved to preferences load back into a new instance, the
 * string sent to another phone carries only the game rules, and the leaderboard score for the
 * current rules. Each new GameParam loads from the application context, so values saved in one
 * test are what a later new instance reads.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameParamTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedParamsLoadBack() {
        GameParam params = new GameParam(context);
        params.playersName = "Ann";
        params.setNumberOfHens(15);
        params.setBoardType(1);
        params.foxesImageID = R.drawable.fox3;
        params.showHowtoDialog = false;
        // save returns true when the values were stored; the next instance is built from those
        // stored values.
        assertTrue(params.save(context));

        GameParam loaded = new GameParam(context);
        assertEquals("Ann", loaded.playersName);
        assertEquals(15, loaded.getNumberOfHens());
        assertTrue(loaded.isExtendedBoard());
        assertEquals(R.drawable.fox3, loaded.foxesImageID);
        // The hen image was never set, so it loads back as the default hen drawable.
        assertEquals(R.drawable.hen, loaded.hensImageID);
        assertFalse(loaded.showHowtoDialog);
        // Equal toString output shows the rest of the fields also survived the save and load.
        assertEquals(params.toString(), loaded.toString());
    }

    @Test
    public void sendStringCarriesOnlyTheRules() {
        GameParam host = new GameParam(context);
        host.setHostHens(false);
        host.setNumberOfFoxes(3);
        host.setMustTrapFoxes(true);
        host.setDifficultyLevel(5);
        GameParam guest = new GameParam(context);
        guest.setDifficultyLevel(0);

        // The rules cross over while the guest's own difficulty stays 0 instead of the host's 5.
        guest.fromSendString(host.toSendString());
        assertFalse(guest.isHostHens());
        assertEquals(3, guest.getNumberOfFoxes());
        assertTrue(guest.isMustTrapFoxes());
        assertEquals(0, guest.getDifficultyLevel());

        // A string that is not JSON leaves every value as it was, so three foxes remain.
        guest.fromSendString("not json");
        assertEquals(3, guest.getNumberOfFoxes());
    }

    @Test
    public void leaderboardScoreRewardsHarderRules() {
        GameParam params = new GameParam(context);
        // The score depends on the boolean argument: with default rules true gives 120 and false
        // gives 230.
        assertEquals(120, params.getLeaderboardScore(true));
        assertEquals(230, params.getLeaderboardScore(false));
        params.setMustTrapFoxes(true);
        // Requiring the foxes to be trapped raises the true score by 100 to 220 and lowers the
        // false score by 50 to 180.
        assertEquals(220, params.getLeaderboardScore(true));
        assertEquals(180, params.getLeaderboardScore(false));
    }
}
