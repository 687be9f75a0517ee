/*
 * Plays single-player games against the computer from the launcher's button, one moved by taps and
 * one by a swipe; the tap test saves settings with false and the swipe test with true before the
 * game starts. The tap game checks the opening chat line and that hens move first, moves a hen
 * from (3,3) to (4,3), waits for the computer's reply, then wins as the hens and checks the saved
 * stats row and the New Game button. Screenshots are taken at the start, mid-game and at game
 * over.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanroro.andybray.foxandhens.Database.Stats;
import com.lanroro.andybray.foxandhens.Database.StatsTable;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GameEngine.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Single player against the computer, started from the launcher's button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SinglePlayerTest {
    @Before
    public void setUp() {
        TestSupport.freshDatabase();
    }

    @Test
    public void humanTapsAMoveComputerAnswersAndTheWinIsSaved() throws Exception {
        TestSupport.saveSettings(false);
        GameActivity game = TestSupport.startGame(R.id.btnSinglePlayer);
        TestSupport.screenshot(game, "new_game");
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        ListAdapter chat = game.listChat.getAdapter();
        // Only the start line is in the chat: the mode name followed by the game-started text.
        assertEquals(1, chat.getCount());
        assertEquals(game.getString(R.string.single_player) + " " + game.getString(R.string.game_started),
                ((TextView) chat.getView(0, null, game.listChat).findViewById(R.id.id_text)).getText().toString());
        GameBoard board = TestSupport.board(game);
        assertEquals(Player.HEN, board.getCurrentTurn());

        // Tapping the hen and then the empty cell below it moves the hen at once, before the
        // computer answers.
        TestSupport.tap(game, 3, 3);
        TestSupport.tap(game, 4, 3);
        assertTrue(board.getCell(4, 3).isHen());
        // Waits for the computer's fox move to give the turn back and for the board to take input
        // again.
        TestSupport.waitUntil(() -> board.getCurrentTurn() == Player.HEN && game.canMove);
        TestSupport.screenshot(game, "single_player");

        TestSupport.hensMoveHome(game);
        // Polls until the finished game's row has been saved.
        TestSupport.waitUntil(() -> StatsTable.getAllSinglePlayer(-1).size() == 1);
        TestSupport.screenshot(game, "game_over");
        // Read back with the filter value 3; the row must show wonLostDrawn 1, a game as hens, won
        // by reaching home.
        List<Stats> saved = StatsTable.getAllSinglePlayer(3);
        assertEquals(1, saved.get(0).wonLostDrawn);
        assertTrue(saved.get(0).isHens);
        assertEquals(GameBoard.STATUS_HENS_HOME, saved.get(0).howWon);

        assertEquals(View.VISIBLE, game.btnNewGame.getVisibility());
        // The game-over dialog is kept so the check can show New Game opened a different dialog,
        // the one with the play-as choice.
        Dialog gameOver = ShadowDialog.getLatestDialog();
        game.btnNewGame.performClick();
        TestSupport.idle();
        assertNotSame(gameOver, ShadowDialog.getLatestDialog());
        assertNotNull(TestSupport.dialog().findViewById(R.id.textPlayAs));
    }

    @Test
    public void humanSwipesAMoveAndComputerAnswers() throws Exception {
        TestSupport.saveSettings(true);
        GameActivity game = TestSupport.startGame(R.id.btnSinglePlayer);
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        GameBoard board = TestSupport.board(game);

        // Touching (3,3) and moving 0 across and 150 down swipes the hen one cell down to (4,3),
        // which also passes the turn to the foxes.
        TestSupport.touch(game, 3, 3, 0, 150);   // down
        assertTrue(board.getCell(4, 3).isHen());
        assertTrue(board.getCell(3, 3).isEmpty());
        assertEquals(Player.FOX, board.getCurrentTurn());
        TestSupport.waitUntil(() -> board.getCurrentTurn() == Player.HEN && game.canMove);
    }
}
