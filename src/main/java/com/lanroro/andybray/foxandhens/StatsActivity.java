/*
 * Shows game statistics from StatsTable: won, lost and drawn totals for hens and foxes plus lists
 * of games, for single-player games at one chosen difficulty and for two-player games. onCreate
 * initializes the database and loads GameParam before anything is drawn, since the totals rows
 * read the hen and fox images from gameParams. Each table keeps its first row and gets new rows
 * appended to it. The reset dialog deletes all stats and redraws both sections, while the
 * difficulty popup redraws only the single-player section.
 */
package com.lanroro.andybray.foxandhens;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanroro.andybray.foxandhens.Database.DatabaseManager;
import com.lanroro.andybray.foxandhens.Database.Stats;
import com.lanroro.andybray.foxandhens.Database.StatsTable;
import com.lanroro.andybray.foxandhens.GameEngine.AiPlayer;

import java.util.List;

public class StatsActivity extends Activity
{
    /**
     * Starts at the middle entry of difficultyLevels, and is not read from GameParam.
     */
    int difficultyLevel = AiPlayer.MEDIUM_DIFFICULTY;
    /**
     * Parallel to difficultyList: popup position i selects difficultyLevels[i], so the difficulty
     * string array must list names in low, medium, high order.
     */
    Integer[] difficultyLevels = {AiPlayer.LOW_DIFFICULTY, AiPlayer.MEDIUM_DIFFICULTY, AiPlayer.HIGH_DIFFICULTY};
    String[] difficultyList;

    /**
     * Latest popup, dismissed through this field by the item listener.
     */
    ListPopupWindow listPopupWindow;

    /**
     * Static, but replaced by each onCreate; insertTotalsTableRow reads its image IDs.
     */
    static GameParam gameParams;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        // Must come before the showSinglePlayerStats and showTwoPlayerStats calls at the end of
        // onCreate, which query StatsTable.
        DatabaseManager.initialize(this);
        gameParams = new GameParam(this);

        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.imageReset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(StatsActivity.this, R.style.MyAlertDialog);
                builder.setMessage(getResources().getString(R.string.confirm_reset));
                // Not cancelable, so the dialog closes only through Yes or No; No does nothing
                // else.
                builder.setCancelable(false);

                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // After deletion every count is zero and each list empty; the tables are
                        // cleared first so only the header rows and zero totals remain.
                        StatsTable.deleteAllStats();
                        showSinglePlayerStats(true);
                        showTwoPlayerStats(true);
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });


        difficultyList = getResources().getStringArray(R.array.difficulty);
        final TextView textDifficulty = findViewById(R.id.textDifficulty);
        textDifficulty.setText(getDifficultyFromLevel(difficultyLevel));
        textDifficulty.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupList(textDifficulty, new ComboboxAdapter(getBaseContext(), difficultyList), new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Only single-player stats depend on difficulty, so only that section is
                        // rebuilt, with clearing, for the new level.
                        difficultyLevel = difficultyLevels[position];
                        textDifficulty.setText(difficultyList[position]);
                        listPopupWindow.dismiss();

                        showSinglePlayerStats(true);
                    }
                });
            }
        });

        // The first draw passes false because the tables still hold only their layout rows, so
        // nothing needs removing.
        showSinglePlayerStats(false);
        showTwoPlayerStats(false);
    }

    /**
     * Removes children from the end until one is left, keeping the first row as the header; a
     * table with one child or none is left as it is.
     */
    private void deleteTableRows(TableLayout table)
    {
        while(table.getChildCount()>1)
            table.removeView(table.getChildAt(table.getChildCount()-1));
    }

    /**
     * Counts each single-player game at difficultyLevel into a hens or foxes array indexed by
     * wonLostDrawn, which must be 0, 1 or 2, then rebuilds the totals table and both game lists.
     * For example two hen wins and one hen draw give aiHensCount {1, 2, 0}.
     */
    private void showSinglePlayerStats(boolean clearTables)
    {
        int [] aiHensCount = new int[3];
        int [] aiFoxesCount = new int[3];
        // aiHensCount[0]= DRAW; aiHensCount[1]= WON; aiHensCount[2]= LOST

        for(Stats stats : StatsTable.getAllSinglePlayer(difficultyLevel))
        {
            if (stats.isHens)
                aiHensCount[stats.wonLostDrawn] += 1;
            else
                aiFoxesCount[stats.wonLostDrawn] += 1;
        }

        // Totals
        TableLayout table = findViewById(R.id.tblSinglePlayer);
        if (clearTables)
            deleteTableRows(table);

        insertTotalsTableRow(true, aiHensCount, table);
        insertTotalsTableRow(false, aiFoxesCount, table);


        // Hens vs. AI
        table = findViewById(R.id.tblHensVsAI);
        if (clearTables)
            deleteTableRows(table);
        // Column 0 is collapsed in both AI tables on every call; the two-player tables keep it
        // shown.
        table.setColumnCollapsed(0, true);

        List<Stats> top5HensList = StatsTable.getTopSinglePlayer(difficultyLevel, true);
        insertTop5TableRows(top5HensList, table);


        // Foxes vs. AI
        table = findViewById(R.id.tblFoxesVsAI);
        if (clearTables)
            deleteTableRows(table);
        table.setColumnCollapsed(0, true);

        List<Stats> top5FoxesList = StatsTable.getTopSinglePlayer(difficultyLevel, false);
        insertTop5TableRows(top5FoxesList, table);
    }


    /**
     * Same as showSinglePlayerStats but for two-player games, with no difficulty filter and no
     * collapsed column.
     */
    private void showTwoPlayerStats(boolean clearTables)
    {
        int [] humanHensCount = new int[3];
        int [] humanFoxesCount = new int[3];
        // humanHensCount[0]= DRAW; humanHensCount[1]= WON; humanHensCount[2]= LOST

        for(Stats stats : StatsTable.getAllTwoPlayer())
        {
            if (stats.isHens)
                humanHensCount[stats.wonLostDrawn] += 1;
            else
                humanFoxesCount[stats.wonLostDrawn] += 1;
        }


        // Totals
        TableLayout table = findViewById(R.id.tblTwoPlayer);
        if (clearTables)
            deleteTableRows(table);

        insertTotalsTableRow(true, humanHensCount, table);
        insertTotalsTableRow(false, humanFoxesCount, table);


        // Hens vs. Human
        table = findViewById(R.id.tblHensVsHuman);
        if (clearTables)
            deleteTableRows(table);
        List<Stats> top5HensList = StatsTable.getTopTwoPlayer(true);
        insertTop5TableRows(top5HensList, table);

        // Foxes vs. Human
        table = findViewById(R.id.tblFoxesVsHuman);
        if (clearTables)
            deleteTableRows(table);
        List<Stats> top5FoxesList = StatsTable.getTopTwoPlayer(false);
        insertTop5TableRows(top5FoxesList, table);
    }


    /**
     * Adds one row for the hens or foxes side with its name and chosen image; the count array is
     * read as won = data[1], lost = data[2], drawn = data[0].
     */
    void insertTotalsTableRow(boolean isHens, int [] data, TableLayout table)
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        TableRow row  = (TableRow) inflater.inflate(R.layout.stats_totals_row, null);

        if (isHens)
        {
            ((TextView)row.findViewById(R.id.text)).setText(getResources().getString(R.string.hens));
            ((ImageView)row.findViewById(R.id.image)).setImageResource(gameParams.hensImageID);
        }
        else
        {
            ((TextView)row.findViewById(R.id.text)).setText(getResources().getString(R.string.foxes));
            ((ImageView)row.findViewById(R.id.image)).setImageResource(gameParams.foxesImageID);
        }

        ((TextView)row.findViewById(R.id.won)).setText(Integer.toString(data[1]));
        ((TextView)row.findViewById(R.id.lost)).setText(Integer.toString(data[2]));
        ((TextView)row.findViewById(R.id.drawn)).setText(Integer.toString(data[0]));

        table.addView(row);
    }


    /**
     * Appends one row per entry in the order the list gives, with no limit of its own; an empty
     * list adds nothing. Date and time are both taken from stats.date.
     */
    void insertTop5TableRows(List<Stats> statsList, TableLayout table)
    {
        for(Stats stats : statsList)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            TableRow row  = (TableRow) inflater.inflate(R.layout.stats_table_row, null);

            ((TextView)row.findViewById(R.id.Name)).setText(stats.opponent);
            ((TextView)row.findViewById(R.id.Date)).setText(Utils.getDateAsString(stats.date));
            ((TextView)row.findViewById(R.id.Time)).setText(Utils.getTimeAsString(stats.date));
            ((TextView)row.findViewById(R.id.Moves)).setText(Integer.toString(stats.moves));
            ((TextView)row.findViewById(R.id.In)).setText(Utils.getTimeFromMilliseconds(stats.gameDuration));

            table.addView(row);
        }
    }

    /**
     * Any level not in difficultyLevels shows difficultyList[1], the medium name.
     */
    private String getDifficultyFromLevel(int level)
    {
        for(int i=0; i< difficultyLevels.length; ++i)
            if (level == difficultyLevels[i].intValue())
                return difficultyList[i];

        return difficultyList[1];  // Default
    }

    // ---------------------------------------------------------------------------------------------
    //  ListPopupWindow  - used as Combobox contents
    // ---------------------------------------------------------------------------------------------
    private void showPopupList(View anchorView, ComboboxAdapter adapter, AdapterView.OnItemClickListener itemClickListener)
    {
        // Each call makes a new modal popup and stores it so the item listener can dismiss it.
        listPopupWindow= new ListPopupWindow(this);
        listPopupWindow.setModal(true);

        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setOnItemClickListener(itemClickListener);

        listPopupWindow.setAnchorView(anchorView);
        listPopupWindow.show();
    }
}
