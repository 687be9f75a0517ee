/*
 * Stores and queries game results in stats_table, mapping each row to a Stats object. Each
 * operation takes the shared database from DatabaseManager with openDatabase and hands it back
 * with closeDatabase, so the manager must be initialized first. The query methods build a where
 * clause as text and pass it to executeSQL, which reads every column of each row into a new Stats.
 * createTable only returns the create statement as text and does not run it.
 */
package com.lanroro.andybray.foxandhens.Database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanroro.andybray.foxandhens.GameCommsBaseActivity;
import com.lanroro.andybray.foxandhens.Utils;

import java.util.ArrayList;
import java.util.List;

public class StatsTable
{

    public static final String TABLE_NAME   = "stats_table";
    public static final String COL_ID       = "ID";
    public static final String COL_GAME     = "Game";
    public static final String COL_DATE     = "Date";
    public static final String COL_PLAYER_NAME  = "PlayerName";
    public static final String COL_MOVES    = "Moves";
    public static final String COL_GAME_TIME = "GameTime";
    public static final String COL_WONLOSTDRAWN = "WonLostDrawn";
    public static final String COL_HOW_WON = "HowWon";
    public static final String COL_IS_HENS = "IsHens";
    public static final String COL_DIFFICULTY = "Difficulty";
    public static final String COL_VARIATIONS = "Variations";

    /**
     * Removes every row but keeps the table. deleteAllStats does the same and also returns the
     * number of rows removed.
     */
    public void deleteTable()
    {
        SQLiteDatabase db =  DatabaseManager.getInstance().openDatabase();
        db.delete(TABLE_NAME, null, null);
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Returns the new row ID, or -1 when the insert fails. A failure is logged and the database is
     * still released.
     */
    public static int createStats(Stats stats)
    {

        int id = -1;

        if(DatabaseManager.getInstance() == null)
            return id;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        {
            ContentValues values = new ContentValues();

            values.put(COL_GAME, stats.game);
            // The date is stored as text from Utils.getDateTimeAsString, and executeSQL parses it
            // back with Utils.getDateFromString, so those two formats must stay matched.
            values.put(COL_DATE, Utils.getDateTimeAsString(stats.date, false));
            values.put(COL_MOVES, stats.moves);
            values.put(COL_GAME_TIME, stats.gameDuration);
            values.put(COL_PLAYER_NAME, stats.opponent);
            values.put(COL_WONLOSTDRAWN, stats.wonLostDrawn);
            values.put(COL_HOW_WON, stats.howWon);
            // The boolean is stored as an integer, 1 or 0, which executeSQL turns back into a
            // boolean by comparing with 1.
            values.put(COL_IS_HENS, stats.isHens);
            values.put(COL_DIFFICULTY, stats.difficulty);
            values.put(COL_VARIATIONS, stats.variationData);

            try
            {
                id = (int) db.insertOrThrow(TABLE_NAME, null, values);

            }
            catch (SQLiteException e)
            {
                Utils.d("DB Error insert stats", e.getMessage());
            }
        }

        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    /**
     * A negative difficulty means any difficulty, and the Difficulty condition is left out. For
     * example, difficulty 2 builds "where Difficulty = 2 and Game = " followed by the
     * single-player value.
     */
    public static List<Stats> getAllSinglePlayer(int difficulty)
    {
        String sql;

        sql = "select * from stats_table where ";

        if (difficulty >= 0)
            sql = sql + "Difficulty = " + Integer.toString(difficulty) + " and ";

        sql = sql + "Game = " + Integer.toString(GameCommsBaseActivity.SINGLE_PLAYER);

        return executeSQL(sql);
    }

    /**
     * Returns at most five wins for the chosen side, fewest moves first, with shorter game time
     * breaking ties. A negative difficulty again drops the difficulty filter.
     */
    public static List<Stats> getTopSinglePlayer(int difficulty, boolean isHens)
    {
        String sql;

        if(isHens)
            sql = "select * from stats_table where WonLostDrawn = 1 and IsHens" + "= 1 and ";
        else
            sql = "select * from stats_table where WonLostDrawn = 1 and IsHens" + "= 0 and ";

        if (difficulty >= 0)
            sql = sql + "Difficulty = " + Integer.toString(difficulty) + " and ";

        sql = sql + "Game = " + Integer.toString(GameCommsBaseActivity.SINGLE_PLAYER) +  " order by Moves ASC, GameTime ASC limit " + Integer.toString(5);

        return executeSQL(sql);
    }

    public static List<Stats> getAllTwoPlayer()
    {
        String sql;

        // Matches both two-player kinds, Bluetooth and online. There is no result or side filter.
        sql = "select * from stats_table where Game = " + Integer.toString(GameCommsBaseActivity.TWO_PLAYER_BLUETOOTH) + " or ";
        sql += "Game = " + Integer.toString(GameCommsBaseActivity.TWO_PLAYER_ONLINE);

        return executeSQL(sql);
    }

    public static List<Stats> getTopTwoPlayer(boolean isHens)
    {
        String sql;

        // The opening parenthesis, closed after the second Game test, groups the two Game tests.
        // Without it the or would bind looser than the and clauses, and every online game would
        // match whatever its result or side.
        if(isHens)
            sql = "select * from stats_table where WonLostDrawn = 1 and IsHens" + "= 1 and (";
        else
            sql = "select * from stats_table where WonLostDrawn = 1 and IsHens" + "= 0 and (";

        sql += "Game = " + Integer.toString(GameCommsBaseActivity.TWO_PLAYER_BLUETOOTH) + " or ";
        sql += "Game = " + Integer.toString(GameCommsBaseActivity.TWO_PLAYER_ONLINE) + ")";

        sql = sql +  " order by Moves ASC, GameTime ASC limit " + Integer.toString(5);

        return executeSQL(sql);
    }

    /**
     * Columns are looked up by name, so the query must return all of them, which the select * in
     * every caller does. No rows gives an empty list. A SQLiteException is logged, and the rows
     * read before it are returned.
     */
    private static List<Stats> executeSQL(String sql)
    {
        List<Stats>  result = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        {
            try
            {
                Cursor cursor = db.rawQuery(sql,  null);
                if (cursor.moveToFirst()) {
                    do
                    {
                        Stats stats = new Stats();
                        stats.id = cursor.getInt(cursor.getColumnIndex(COL_ID));
                        stats.game = cursor.getInt(cursor.getColumnIndex(COL_GAME));
                        stats.date = Utils.getDateFromString(cursor.getString(cursor.getColumnIndex(COL_DATE)));
                        stats.opponent = cursor.getString(cursor.getColumnIndex(COL_PLAYER_NAME));
                        stats.moves = cursor.getInt(cursor.getColumnIndex(COL_MOVES));
                        stats.gameDuration = cursor.getInt(cursor.getColumnIndex(COL_GAME_TIME));
                        stats.wonLostDrawn = cursor.getInt(cursor.getColumnIndex(COL_WONLOSTDRAWN));
                        stats.howWon = cursor.getInt(cursor.getColumnIndex(COL_HOW_WON));
                        stats.isHens = cursor.getInt(cursor.getColumnIndex(COL_IS_HENS)) == 1;
                        stats.difficulty = cursor.getInt(cursor.getColumnIndex(COL_DIFFICULTY));
                        stats.variationData = cursor.getString(cursor.getColumnIndex(COL_VARIATIONS));

                        result.add(stats);
                    } while(cursor.moveToNext());
                }
                cursor.close();
            }
            catch (SQLiteException e)
            {
                Utils.d("DB Error insert stats", e.getMessage());
            }

        }

        DatabaseManager.getInstance().closeDatabase();

        return result;
    }

    /**
     * Returns the number of rows deleted, which is 0 for an empty table.
     */
    public static int deleteAllStats()
    {
        int rc = 0;

        SQLiteDatabase db =  DatabaseManager.getInstance().openDatabase();
        rc = db.delete(TABLE_NAME,  null, null);

        DatabaseManager.getInstance().closeDatabase();

        return rc;
    }

    /**
     * "if not exists" lets this statement run when the table is already present without failing.
     * Date defaults to the current timestamp, although createStats always supplies it.
     */
    public static String createTable()
    {
        return "create table if not exists " + TABLE_NAME + " (" +
                COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                COL_GAME + " INTEGER," +
                COL_MOVES + " INTEGER," +
                COL_GAME_TIME + " INTEGER," +
                COL_PLAYER_NAME + " TEXT," +
                COL_IS_HENS + " INTEGER DEFAULT 0," +
                COL_WONLOSTDRAWN + " INTEGER DEFAULT 0," +
                COL_HOW_WON + " INTEGER DEFAULT -1," +
                COL_DIFFICULTY + " INTEGER DEFAULT 0," +
                COL_VARIATIONS + " TEXT" +
                ")";
    }




}
