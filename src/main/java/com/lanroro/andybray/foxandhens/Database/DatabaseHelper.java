/*
 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so the stats
 * table is created on the first getReadableDatabase or getWritableDatabase call and never again
 * for the same file.
 */
package com.lanroro.andybray.foxandhens.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens FoxAndHens.db and creates the stats table in a new database.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
    public DatabaseHelper(Context context)
    {
        // The version number 1 is stored in the database file; SQLiteOpenHelper compares it on
        // each open and calls onUpgrade when the number passed here is higher.
        super(context, "FoxAndHens.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(StatsTable.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
