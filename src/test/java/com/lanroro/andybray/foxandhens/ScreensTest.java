/*
 * Checks the settings, statistics and help screens, each reached from the launcher as a user
 * would, and the backup of the stats database. Settings are changed on a live SettingsActivity and
 * saved only when its controller pauses and stops it; a new single-player game then shows the
 * chosen name, fox image, hen count and tap input. Drop-down choices go through pick, which opens
 * a screen's listPopupWindow and clicks an item by position. Statistics tests write rows directly
 * with GameStats.save and read the totals StatsActivity shows.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;
import com.lanroro.andybray.foxandhens.Database.StatsTable;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Settings, statistics, help and the database backup. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    /**
     * The launcher's settings button only records the intent, so the activity is built from it;
     * the controller is returned so a test can pause and stop it to save.
     */
    private static ActivityController<SettingsActivity> openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnSettings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void pick(SettingsActivity settings, int combo, int position) {
        settings.findViewById(combo).performClick();
        // The popup's list exists once the combo is clicked; the item is clicked by its index,
        // then the looper is idled.
        ListView list = settings.listPopupWindow.getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.idle();
    }

    @Test
    public void settingsAreSavedWhenTheScreenStopsAndUsedByTheNextGame() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        ((EditText) settings.findViewById(R.id.editName)).setText("Zoe");
        ((Switch) settings.findViewById(R.id.swipe_to_move)).setChecked(false);
        // Hens choice at position 1, which must lead to 15 hens on the board of the next game.
        pick(settings, R.id.textHens, 1);
        GridView foxes = settings.findViewById(R.id.gridfoxes);
        // Position 3 chooses the fox3 image, checked later as foxesImageID.
        foxes.performItemClick(null, 3, 3);
        // Row 1 drawn into row 0's old view must show the same bitmap as a newly made row 1, so a
        // reused cell never keeps its old image.
        ListAdapter images = foxes.getAdapter();   // a scrolled cell is reused for another image
        ImageView reused = images.getView(1, images.getView(0, null, foxes), foxes).findViewById(R.id.grid_item);
        ImageView fresh = images.getView(1, null, foxes).findViewById(R.id.grid_item);
        assertTrue(((BitmapDrawable) fresh.getDrawable()).getBitmap().sameAs(((BitmapDrawable) reused.getDrawable()).getBitmap()));
        // Pausing and stopping is what saves the settings; the game started next must see them.
        controller.pause().stop();

        GameActivity game = TestSupport.startGame(R.id.btnSinglePlayer);
        // The new-game dialog already shows 15 hens before it is accepted.
        assertEquals("15", ((TextView) TestSupport.dialog().findViewById(R.id.textHens)).getText().toString());
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Zoe", GameActivity.gameParams.playersName);
        assertEquals(R.drawable.fox3, GameActivity.gameParams.foxesImageID);
        int hens = 0;
        GameBoard board = TestSupport.board(game);
        // Counts hens over every cell of the CELL_COUNT by CELL_COUNT grid.
        for (int r = 0; r < GameBoard.CELL_COUNT; r++)
            for (int c = 0; c < GameBoard.CELL_COUNT; c++)
                if (board.getCell(r, c).isHen()) hens++;
        assertEquals(15, hens);
        // A click listener on a cell means tap input, matching the swipe switch turned off above.
        assertTrue(TestSupport.cell(game, 3, 3).hasOnClickListeners());   // taps, not swipes
    }

    @Test
    public void languageSwitchReloadsTheScreenAndTheLauncherInGerman() {
        // The launcher is created first and stopped, as it sits behind settings, so its restart
        // later shows whether it picks up the new language.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = openSettings().get();
        launcher.pause().stop();   // behind the settings screen
        // Choosing language 1 finishes settings and starts it again; the screen built from that
        // reload intent is in German.
        pick(settings, R.id.textLanguage, 1);
        assertTrue(settings.isFinishing());
        Intent reload = shadowOf(settings).getNextStartedActivity();
        SettingsActivity german = Robolectric.buildActivity(SettingsActivity.class, reload).setup().get();
        assertEquals("Einstellungen", german.getString(R.string.settings));
        assertEquals("Deutsch", ((TextView) german.findViewById(R.id.textLanguage)).getText().toString());
        // Restarting and resuming the launcher must relabel its single-player button in the new
        // language.
        launcher.restart().resume();   // Back to the launcher
        TestSupport.idle();
        assertEquals(german.getString(R.string.single_player),
                ((TextView) launcher.get().findViewById(R.id.btnSinglePlayer)).getText().toString());
    }

    /**
     * Reads the won column of the second row, index 1, of the single-player totals table.
     */
    private static String hensWon(StatsActivity stats) {
        TableLayout totals = stats.findViewById(R.id.tblSinglePlayer);
        return ((TextView) ((TableRow) totals.getChildAt(1)).findViewById(R.id.won)).getText().toString();
    }

    @Test
    public void statisticsShowFinishedGamesByDifficultyAndReset() {
        GameStats played = new GameStats();
        played.start();
        played.incrementMoves();
        // One finished game with status STATUS_HENS_HOME is saved directly, without playing it.
        played.save(2, "Computer", 1, GameBoard.STATUS_HENS_HOME, true, 3);

        StatsActivity stats = TestSupport.fromLauncher(R.id.btnStats, StatsActivity.class);
        assertEquals("1", hensWon(stats));
        assertEquals(2, ((TableLayout) stats.findViewById(R.id.tblHensVsAI)).getChildCount());

        stats.findViewById(R.id.textDifficulty).performClick();
        ListView list = stats.listPopupWindow.getListView();
        // Picking easy at position 0 filters the totals, and the saved game is not counted there,
        // so the hens' wins read 0.
        list.performItemClick(list.getChildAt(0), 0, 0);   // easy
        assertEquals("0", hensWon(stats));

        // Confirming reset removes every single-player row while the totals table keeps its 3
        // rows.
        stats.findViewById(R.id.imageReset).performClick();
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, ((TableLayout) stats.findViewById(R.id.tblSinglePlayer)).getChildCount());
        assertEquals(0, StatsTable.getAllSinglePlayer(-1).size());
    }

    @Test
    public void helpShowsTheInstructionsWithTheVersion() {
        HelpActivity help = TestSupport.fromLauncher(R.id.btnHelp, HelpActivity.class);
        String text = ((TextView) help.findViewById(R.id.textHelp)).getText().toString();
        // The help text must have the version 1.7 in place of the [version] placeholder, and no
        // '<' left, so markup was rendered rather than shown.
        assertTrue(text.contains("1.7"));
        assertFalse(text.contains("[version]"));
        assertFalse(text.contains("<"));
    }

    @Test
    public void backupCopiesTheStatsDatabaseToDownloads() {
        GameStats played = new GameStats();
        played.start();
        // One saved row makes sure the database file exists; the copy in Downloads must be as long
        // as FoxAndHens.db.
        played.save(2, "Computer", 1, 3, true, 3);
        assertTrue(DatabaseManager.getInstance().backupDatabase());
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "foxHens.db");
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("FoxAndHens.db").length(), copy.length());
    }
}
