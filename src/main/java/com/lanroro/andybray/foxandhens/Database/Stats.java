/*
 * Plain record of one game result. StatsTable.createStats writes it as a row, and the StatsTable
 * queries rebuild it from rows.
 */
package com.lanroro.andybray.foxandhens.Database;

import java.util.Date;

public class Stats
{
    /**
     * Holds -1 until StatsTable fills it from the ID column when reading a row.
     */
    public int id = -1;
    public int game = 0;
    public String opponent;
    public Date date;
    public int howWon = -1;           //Why the game ended - RESIGN, -1 is invalid
    public int moves = 0;
    public long gameDuration = 0;
    public int wonLostDrawn = 0;     //0 - drawn, 1 - won, 2 - lost

    public boolean isHens = false;
    public int difficulty = 0;
    public String variationData;
    
    public Stats()
    {
        // The date defaults to the moment the record is created.
        date = new Date();
    }
}
