/*
 * Drives whole games through TestSupport to check what every game mode shares: a move timer that
 * counts down and hands the turn over, the how-to dialog that stops appearing once its box is
 * ticked, and Back, which asks to quit or, once a draw is possible, offers to record one. Each
 * test starts a game, accepts the new-game dialog with its positive button, then idles the main
 * looper before checking views. setUp gives every test a fresh database, so the stats rows counted
 * in the Back test can only come from that test.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;
import com.lanroro.andybray.foxandhens.Database.StatsTable;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GameEngine.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What every game offers: the move timeout, the how-to dialog and Back. */
@RunWith(RobolectricTestRunner.class)
public class InGameTest {
    @Before
    public void setUp() {
        // Runs before each test so settings and stats rows written by one test cannot leak into
        // the next; the draw test counts stats rows and depends on this.
        TestSupport.freshDatabase();
    }

    @Test
    public void timeoutCountsDownAndPassesTheTurn() throws Exception {
        TestSupport.saveSettings(false);
        GameParam params = new GameParam(RuntimeEnvironment.getApplication());
        // The timeout is switched on and set to 3, then saved, before the game starts, because the
        // game reads its parameters at start-up; the timer text below must then start at exactly
        // "3".
        params.setTimeoutEnabled(true);
        params.setMoveTimeout(3);
        params.save(RuntimeEnvironment.getApplication());
        GameActivity game = TestSupport.startGame(R.id.btnSinglePlayer);
        // The timer shows only after the new-game dialog is accepted and the looper has run.
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.idle();
        assertEquals(View.VISIBLE, game.txtTimer.getVisibility());
        assertEquals("3", game.txtTimer.getText().toString());
        // Nobody moves for the hens, so the timeout has to expire and pass the turn to the foxes;
        // waitUntil polls until the board says so, and the latest toast must then be the timeout
        // text.
        TestSupport.waitUntil(() -> TestSupport.board(game).getCurrentTurn() == Player.FOX);
        assertEquals(game.getString(R.string.turn_timout), ShadowToast.getTextOfLatestToast());
        // the computer answers for the foxes, and the turn comes back
        TestSupport.waitUntil(() -> TestSupport.board(game).getCurrentTurn() == Player.HEN);
    }

    @Test
    public void howToDialogShowsUntilTickedOff() throws Exception {
        // Ticking the box and leaving with the negative button must persist showHowtoDialog as
        // false, which a new GameParam reads back.
        GameActivity game = TestSupport.startGame(R.id.btnSinglePlayer);
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        Dialog howTo = ShadowDialog.getLatestDialog();
        ((CheckBox) howTo.findViewById(R.id.checkBox)).setChecked(true);
        TestSupport.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(new GameParam(game).showHowtoDialog);

        // In a second game the latest dialog after accepting the new-game dialog has no checkBox
        // view, so findViewById returns null: the how-to dialog was not shown again.
        TestSupport.startGame(R.id.btnSinglePlayer);
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.checkBox));
    }

    @Test
    public void backAsksToQuitOrToRecordADrawAsThisGamesType() throws Exception {
        TestSupport.saveSettings(false);
        // Two players on one device, reached through the two-player menu; the stats row checked at
        // the end must carry this game type.
        GameActivity game = TestSupport.fromTwoPlayerMenu(R.id.btnSameDevice, GameActivity.class);

        // With no draw possible yet, Back only asks to quit, and the negative answer must leave
        // the activity running.
        game.onBackPressed();
        TestSupport.idle();
        assertEquals(game.getString(R.string.confirm_quit), TestSupport.dialogMessage());
        TestSupport.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());

        GameBoard board = TestSupport.board(game);
        // Lays a fixed position directly on the board, so the hen shuffle below is legal whatever
        // was played before.
        TestSupport.lay(board, "  HHH  ",
                               "  HHH  ",
                               "HHHHHH.",
                               ".......",
                               ".......",
                               "  .F.  ",
                               "  ...  ");
        // i % 2 alternates the move: for i = 0 the hen goes from (2,5) to (2,6), for i = 1 from
        // (2,6) back to (2,5), and so on; six moves repeat the same position.
        for (int i = 0; i < 6; i++)   // hens go back and forth until the game may be a draw
            board.doMove(board.getCell(2, 5 + i % 2), board.getCell(2, 6 - i % 2), true);
        game.onBackPressed();
        TestSupport.idle();
        // Now Back asks whether to record a draw, and accepting finishes the activity.
        assertEquals(game.getString(R.string.ask_if_draw), TestSupport.dialogMessage());
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
        assertTrue(StatsTable.getAllSinglePlayer(-1).isEmpty());   // a two-player draw is no single-player draw
        // The raw query reads the stats row itself, since the single-player list above leaves it
        // out: Game is 1, WonLostDrawn 0 and HowWon the draw status.
        Cursor draw = DatabaseManager.getInstance().openDatabase()
                .rawQuery("select Game, WonLostDrawn, HowWon from stats_table", null);
        assertTrue(draw.moveToFirst());
        assertEquals(1, draw.getInt(0));   // two players on one device
        assertEquals(0, draw.getInt(1));
        assertEquals(GameBoard.STATUS_DRAW, draw.getInt(2));
        // Exactly one row, so the draw was recorded once.
        assertEquals(1, draw.getCount());
    }
}
