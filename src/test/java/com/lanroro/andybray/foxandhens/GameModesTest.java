/*
 * Runs whole games through GameActivity under Robolectric: the computer playing both sides with
 * taps pausing and resuming it, two players taking turns on one screen, and the chat list's height
 * across a new layout. Each test starts from an empty database and saved settings, and the
 * computer test lowers the difficulty and saves it before the game screen reads the settings.
 * Moves made off the main thread are awaited with TestSupport.waitUntil, or with idle loops and
 * short sleeps when the check is that nothing happens.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GameEngine.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Computer against computer, and two players on one device. */
@RunWith(RobolectricTestRunner.class)
public class GameModesTest {
    @Before
    public void setUp() {
        TestSupport.freshDatabase();
        // Each test starts from an empty database and settings saved with the flag set to true.
        TestSupport.saveSettings(true);
    }

    private static void easyComputer() {
        GameParam params = new GameParam(RuntimeEnvironment.getApplication());
        // Level 0 is saved before the game opens, since GameActivity reads the saved settings when
        // it starts.
        params.setDifficultyLevel(0);
        params.save(RuntimeEnvironment.getApplication());
    }

    @Test
    public void computerPlaysBothSidesAndATapPausesAndResumes() throws Exception {
        easyComputer();
        GameActivity game = TestSupport.startGame(R.id.btnComputer);
        // In computer-against-computer games the start dialog hides its choice of side.
        assertEquals(View.GONE, TestSupport.dialog().findViewById(R.id.layPlayAs).getVisibility());
        TestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(game.getString(R.string.computer), game.textHens.getText().toString());

        // At least one counted move means both sides have already played.
        TestSupport.waitUntil(() -> game.gameStats.getMoves() >= 1);   // hens and foxes have moved
        // A touch with zero offsets at cell 0,0 is a tap, which pauses the computer.
        TestSupport.touch(game, 0, 0, 0, 0);
        // About a second of idling lets a computer move that was already being computed finish
        // before the snapshot is taken.
        for (int i = 0; i < 20; i++) {   // a move already on its way still comes
            TestSupport.idle();
            Thread.sleep(50);
        }
        int paused = game.gameStats.getMoves();
        Player turn = TestSupport.board(game).getCurrentTurn();
        for (int i = 0; i < 20; i++) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        // Neither the move count nor the side to move may change while the game is paused.
        assertEquals(paused, game.gameStats.getMoves());
        assertEquals(turn, TestSupport.board(game).getCurrentTurn());

        // A second tap resumes play, shown by the turn passing to the other side.
        TestSupport.touch(game, 0, 0, 0, 0);
        TestSupport.waitUntil(() -> TestSupport.board(game).getCurrentTurn() != turn);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void theChatKeepsItsHeightWhenTheBoardIsLaidOutAgain() {
        GameActivity game = TestSupport.fromTwoPlayerMenu(R.id.btnSameDevice, GameActivity.class);
        // The landscape qualifier gives the board and chat the side-by-side layout this test
        // checks.
        int height = game.listChat.getLayoutParams().height;
        game.addChatMessage("hi", 1);
        game.boardView.requestLayout();
        TestSupport.idle();
        // Adding a line and laying out the board again must leave the chat's layout height as it
        // was.
        assertEquals(height, game.listChat.getLayoutParams().height);
    }

    @Test
    public void twoPlayersOnOneDeviceTakeTurns() throws Exception {
        GameActivity game = TestSupport.fromTwoPlayerMenu(R.id.btnSameDevice, GameActivity.class);
        GameBoard board = TestSupport.board(game);
        assertTrue(game.isTwoPlayerSameDeviceMode());
        assertEquals(game.getString(R.string.foxes), ((TextView) game.findViewById(R.id.textFox)).getText().toString());

        // Row 3, column 3 is a hen; the 150-pixel downward swipe moves it one cell down to row 4.
        TestSupport.touch(game, 3, 3, 0, 150);   // a swipe down
        assertTrue(board.getCell(4, 3).isHen());
        // The fox side can move only once canMove turns true again after the hen's move.
        TestSupport.waitUntil(() -> game.canMove);
        TestSupport.touch(game, 4, 2, 0, 150);
        assertTrue(board.getCell(5, 2).isFox());
        // After the fox steps from 4,2 to 5,2 the turn is back with the hens.
        assertEquals(Player.HEN, board.getCurrentTurn());
    }
}
