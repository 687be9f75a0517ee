/*
 * Plays GameBoard's rules on positions written row by row, where each 7-character string is one
 * row, spaces are cells off the cross-shaped board, H is a hen, F a fox and a dot an empty cell.
 * GameBoard reads its rule switches from the static GameActivity.gameParams, so setUp gives every
 * test fresh defaults and tests change rules by setting them there. The tests cover steps, jumps,
 * removed and returned foxes, wins, draws by repetition, and AiPlayer's move search on the same
 * boards.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanroro.andybray.foxandhens.GameEngine.AiPlayer;
import com.lanroro.andybray.foxandhens.GameEngine.GameBoard;
import com.lanroro.andybray.foxandhens.GameEngine.Move;
import com.lanroro.andybray.foxandhens.GameEngine.MoveWithScore;
import com.lanroro.andybray.foxandhens.GameEngine.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules of GameEngine on boards laid out cell by cell (TestSupport.lay). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private GameBoard game;

    @Before
    public void setUp() {
        // Rule switches set by one test live in this static, so a new instance per test keeps them
        // from reaching the next test.
        GameActivity.gameParams = new GameParam(RuntimeEnvironment.getApplication());
        game = new GameBoard(null);
    }

    private void lay(String... rows) {
        TestSupport.lay(game, rows);
    }

    private int move(int fr, int fc, int tr, int tc) {
        // Returns the action code of the move, such as ACTION_VALID_MOVE or ACTION_INVALID_MOVE,
        // with row and column given for both cells.
        return game.doMove(game.getCell(fr, fc), game.getCell(tr, tc), true);
    }

    @Test
    public void stepsFollowThePieceRules() {
        lay("  HHH  ",
            "  HHH  ",
            "HHH.HHH",
            "...H...",
            "..F.F..",
            "  ...  ",
            "  ...  ");
        assertEquals(Player.HEN, game.getCurrentTurn());
        // A hen at 3,3 may not go up to row 2, a hen at 2,1 may not step diagonally to 3,2, and a
        // fox at 4,2 may not go two cells down to 6,2, because 5,2 holds no hen to jump.
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(3, 3, 2, 3));   // backwards
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(2, 1, 3, 2));   // diagonal from a straight-only cell
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(4, 2, 6, 2));   // fox two cells without a hen between
        assertEquals(GameBoard.ACTION_VALID_MOVE, move(3, 3, 4, 3));
        assertEquals(Player.FOX, game.getCurrentTurn());
        assertEquals(GameBoard.ACTION_VALID_MOVE, move(4, 2, 5, 2));

        GameActivity.gameParams.setHensMoveFwdOnly(true);
        // With forward-only moves a hen at 2,2 cannot step sideways to 2,3.
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(2, 2, 2, 3));   // sideways above row 4
        GameActivity.gameParams.setNoHenDiagonalMoves(true);
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(2, 2, 3, 3));   // diagonal
        // The straight step down from 2,2 to 3,2 is still allowed after both restrictions are set.
        assertEquals(GameBoard.ACTION_VALID_MOVE, move(2, 2, 3, 2));
        assertFalse(game.isGameOver());
    }

    private static final String[] FOX_CAN_JUMP_TWICE = {
            "  ...  ",
            "  .H.  ",
            "HHH.HHH",
            "H..H..H",
            "...F...",
            "  ...  ",
            "  ...  "};

    private static final String[] FOX_ALONE_BEHIND_THE_HENS = {
            "  HHH  ",
            "  HHH  ",
            "HHHHHHH",
            ".......",
            ".......",
            "  .F.  ",
            "  ...  "};

    @Test
    public void foxJumpsAgainAndWinsWhenTooFewHensRemain() {
        lay(FOX_CAN_JUMP_TWICE);
        // The fox jumps the hen at 3,3 to land on 2,3, and the hen at 1,3 then lies in line for a
        // second jump to 0,3.
        assertEquals(GameBoard.ACTION_HEN_EATEN_CAN_EAT_MORE, move(4, 3, 2, 3));
        assertFalse(game.isGameOver());
        assertEquals(GameBoard.ACTION_HEN_EATEN, move(2, 3, 0, 3));
        assertTrue(game.getCell(0, 3).isFox());
        assertEquals(2, game.getCapturedHenCount());
        // The board starts with 10 hens; after two are eaten, 8 remain, and the game is over with
        // the foxes winning.
        assertEquals(GameBoard.STATUS_NO_HENS_LEFT, game.getGameStatus());
        assertEquals(Player.FOX, game.getPlayerThatWon());
    }

    @Test
    public void foxThatMissesAJumpIsRemovedAndComesBackAfterAJump() {
        String[] twoFoxesOneMissing = {
            "  HHH  ",
            "  HHH  ",
            "HH....H",
            "...H.H.",
            "...F.F.",
            "  ...  ",
            "  ...  "};
        lay(twoFoxesOneMissing);
        // The fox at 4,3 could have jumped the hen at 3,3 to the empty 2,3, but it stepped to 5,3,
        // so it is taken off the board.
        assertEquals(GameBoard.ACTION_FOX_REMOVED, move(4, 3, 5, 3));
        assertTrue(game.getCell(4, 3).isEmpty());
        assertTrue(game.getCell(5, 3).isEmpty());

        // The other fox jumps from 4,5 over 3,5 to 2,5, and the removed fox returns at 6,2.
        assertEquals(GameBoard.ACTION_HEN_EATEN, move(4, 5, 2, 5));
        assertTrue(game.getCell(6, 2).isFox());   // first empty cell from the bottom row

        GameActivity.gameParams.setAddFoxesBack(false);
        lay(twoFoxesOneMissing);
        move(4, 3, 5, 3);
        move(4, 5, 2, 5);
        // With adding foxes back turned off, the same jump leaves 6,2 empty.
        assertTrue(game.getCell(6, 2).isEmpty());

        // the other fox could jump: it goes, and the moving fox still steps
        lay("  HHH  ",
            "  HHH  ",
            "HH....H",
            ".....H.",
            "...F.F.",
            "  ...  ",
            "  ...  ");
        // The fox at 4,3 has no jump, but the one at 4,5 could jump 3,5 to 2,5; missing that jump
        // removes the fox at 4,5 while the fox at 4,3 still steps to 5,3.
        assertEquals(GameBoard.ACTION_FOX_REMOVED, move(4, 3, 5, 3));
        assertTrue(game.getCell(4, 5).isEmpty());
        assertTrue(game.getCell(4, 3).isEmpty());
        assertTrue(game.getCell(5, 3).isFox());
    }

    @Test
    public void aNewGameForgetsThePreviousGamesPendingTurnAndRepeats() {
        lay(FOX_CAN_JUMP_TWICE);
        game.switchTurns();
        // This jump can go on, so a follow-up is pending when the new game starts.
        assertEquals(GameBoard.ACTION_HEN_EATEN_CAN_EAT_MORE, game.doMove(game.getCell(4, 3), game.getCell(2, 3), false));
        game.startNewGame();
        // The main looper is run past the jump delay plus 2000 ms so anything scheduled from the
        // old game would already have run.
        ShadowLooper.idleMainLooper(GameActivity.gameParams.getJumpDelay() + 2000, TimeUnit.MILLISECONDS);
        assertEquals(Player.HEN, game.getCurrentTurn());

        lay(FOX_ALONE_BEHIND_THE_HENS);
        // The fox moves from row 5 to 6 and back, since 11 minus 5 is 6 and 11 minus 6 is 5, until
        // a draw is offered.
        for (int from = 5; !game.isPossibleDraw(); from = 11 - from)
            assertEquals(GameBoard.ACTION_VALID_MOVE, move(from, 3, 11 - from, 3));
        game.startNewGame();
        assertFalse(game.isPossibleDraw());
    }

    @Test
    public void hensWinHomeOrByTrappingTheFoxes() {
        lay(TestSupport.HENS_ONE_STEP_FROM_HOME);
        // The hen stepping from 3,3 to 4,3 completes the hens' home position and wins.
        assertEquals(GameBoard.ACTION_VALID_MOVE, move(3, 3, 4, 3));
        assertEquals(GameBoard.STATUS_HENS_HOME, game.getGameStatus());
        assertEquals(Player.HEN, game.getPlayerThatWon());

        game.startNewGame();
        lay("  HHH  ",
            "  HH.  ",
            "H......",
            ".......",
            "...H...",
            "  .H.  ",
            "  HFH  ");
        assertEquals(GameBoard.ACTION_VALID_MOVE, move(2, 0, 3, 0));
        // The fox at 6,3 is boxed in by hens at 6,2, 6,4 and 5,3, and 4,3 is taken, so the
        // unrelated hen move leaves the foxes with no move.
        assertEquals(GameBoard.STATUS_NO_FOX_MOVES, game.getGameStatus());
        assertTrue(game.hasWon(Player.HEN));
    }

    @Test
    public void backAndForthMovesOfferADrawThenAreBlocked() {
        lay(FOX_ALONE_BEHIND_THE_HENS);
        for (int i = 0; i < 8; i++) {
            // With the fox alternating between 5,3 and 6,3, a draw is offered after six moves,
            // from i equal to 6 on.
            assertEquals(i >= 6, game.isPossibleDraw());
            int from = (i % 2 == 0) ? 5 : 6;
            assertEquals(GameBoard.ACTION_VALID_MOVE, move(from, 3, 11 - from, 3));
        }
        // After eight back-and-forth moves, repeating the step from 5,3 to 6,3 is refused.
        assertEquals(GameBoard.ACTION_INVALID_MOVE, move(5, 3, 6, 3));
    }

    @Test
    public void computerTakesTheWinningJump() {
        lay("  ...  ",
            "  ...  ",
            "HHH.HHH",
            "H..H..H",
            "...F...",
            "  ...  ",
            "  ...  ");
        // On this board the fox's only capture is from 4,3 over 3,3 to 2,3, leaving 8 of the 9
        // hens, the count at which the double-jump test ended the game.
        AiPlayer computer = new AiPlayer(game, AiPlayer.MEDIUM_DIFFICULTY, 0);
        computer.getMoves(Player.FOX);
        Move m = computer.getMove();
        assertEquals(game.getCell(4, 3), m.getFromCell());
        assertEquals(game.getCell(2, 3), m.getToCell());
        // The search plays and takes back moves on the real board, so this hen must still be in
        // place afterwards.
        assertTrue(game.getCell(3, 3).isHen());   // the search leaves the board as it was
    }

    private static final String[] FOX_TO_MOVE = {
            "  HHH  ",
            "  HHH  ",
            "HH.HHH.",
            "H.H.HHH",
            "HF.H.H.",
            "  ...  ",
            "  ..F  "};

    /** The computer's best moves as "row,col>row,col:score", columns mirrored if asked. */
    private List<String> bestMoves(AiPlayer computer, boolean mirrored) {
        // The search runs for whichever side has the turn.
        computer.getMoves(game.getCurrentTurn());
        List<String> best = new ArrayList<>();
        for (MoveWithScore m : computer.getBestMoves()) {
            Move move = m.getMove();
            // Subtracting from 6 maps a column on the mirrored board back to the original, since
            // columns run 0 to 6.
            int from = mirrored ? 6 - move.getFromCell().getCol() : move.getFromCell().getCol();
            int to = mirrored ? 6 - move.getToCell().getCol() : move.getToCell().getCol();
            // Only the part from the last colon on, the score, is kept from MoveWithScore's text.
            String score = m.toString().substring(m.toString().lastIndexOf(':'));
            best.add(move.getFromCell().getRow() + "," + from + ">" + move.getToCell().getRow() + "," + to + score);
        }
        // Sorting makes the comparison independent of the order in which moves of equal score were
        // found.
        Collections.sort(best);
        return best;
    }

    @Test
    public void computerFindsTheSameBestMovesFromEitherSideAndWhenAskedAgain() {
        game.switchTurns();
        lay(FOX_TO_MOVE);
        List<String> best = bestMoves(new AiPlayer(game, AiPlayer.MEDIUM_DIFFICULTY, 0), false);
        String[] mirror = new String[GameBoard.CELL_COUNT];
        for (int r = 0; r < mirror.length; r++)
            mirror[r] = new StringBuilder(FOX_TO_MOVE[r]).reverse().toString();
        lay(mirror);
        assertEquals(best, bestMoves(new AiPlayer(game, AiPlayer.MEDIUM_DIFFICULTY, 0), true));

        // the hard computer keeps what it searched in a table, which must not change its answer
        lay(FOX_TO_MOVE);
        AiPlayer hard = new AiPlayer(game, AiPlayer.HIGH_DIFFICULTY, 0);
        // Asking the same hard player twice must give the same best moves and scores, even though
        // the second search starts with the first search's table.
        assertEquals(bestMoves(hard, false), bestMoves(hard, false));
    }
}
