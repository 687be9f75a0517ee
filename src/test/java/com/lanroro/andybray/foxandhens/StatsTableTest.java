/*
 * Checks the stats queries against rows written through createStats: which game numbers,
 * difficulties, sides and results each query keeps, and how the top lists are ordered and cut.
 */
package com.lanroro.andybray.foxandhens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanroro.andybray.foxandhens.Database.Stats;
import com.lanroro.andybray.foxandhens.Database.StatsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsTableTest {
    @Before
    public void setUp() {
        // A new database for each test keeps the exact counts below free of rows left by the other
        // test.
        TestSupport.freshDatabase();
    }

    private static void add(int game, int wonLostDrawn, boolean hens, int difficulty, int moves) {
        Stats s = new Stats();
        s.game = game;
        s.wonLostDrawn = wonLostDrawn;
        s.isHens = hens;
        s.difficulty = difficulty;
        s.moves = moves;
        s.opponent = "p" + moves;
        assertTrue(StatsTable.createStats(s) > 0);
    }

    @Test
    public void singlePlayerQueriesFilterAndRank() {
        for (int moves = 10; moves < 17; moves++)
            add(2, 1, true, 3, moves);
        add(2, 1, true, 5, 5);
        add(2, 0, true, 3, 1);
        add(2, 1, false, 3, 2);
        add(3, 1, true, 3, 3);

        // Game 2 rows at difficulty 3 are the seven hen wins, the loss and the fox win, which
        // makes 9. With -1 the difficulty-5 win makes 10, and the game-3 row counts in neither.
        assertEquals(9, StatsTable.getAllSinglePlayer(3).size());
        assertEquals(10, StatsTable.getAllSinglePlayer(-1).size());
        List<Stats> top = StatsTable.getTopSinglePlayer(3, true);
        // The loss with 1 move is left out, so the list holds only wins, fewest moves first, at
        // most 5.
        assertEquals(5, top.size());
        assertEquals(10, top.get(0).moves);
        assertEquals("p10", top.get(0).opponent);
        assertTrue(top.get(0).isHens);
        assertEquals(5, StatsTable.getTopSinglePlayer(-1, true).get(0).moves);
        assertEquals(2, StatsTable.getTopSinglePlayer(3, false).get(0).moves);
    }

    @Test
    public void twoPlayerQueriesKeepBothModesAndOnlyWins() {
        add(3, 1, true, 0, 8);
        add(4, 1, true, 0, 9);
        add(4, 0, true, 0, 1);
        add(4, 1, false, 0, 2);
        add(2, 1, true, 0, 3);

        // Games 3 and 4 both count as two-player and game 2 does not. The top list keeps the two
        // hen wins, 8 before 9.
        assertEquals(4, StatsTable.getAllTwoPlayer().size());
        List<Stats> top = StatsTable.getTopTwoPlayer(true);
        assertEquals(2, top.size());
        assertEquals(8, top.get(0).moves);
        assertEquals(5, StatsTable.deleteAllStats());
        assertEquals(0, StatsTable.getAllTwoPlayer().size());
    }
}
