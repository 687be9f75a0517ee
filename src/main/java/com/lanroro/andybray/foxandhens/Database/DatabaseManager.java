/*
 * Shares one SQLiteDatabase across callers, using a reference count. initialize or
 * initializeInstance must run before getInstance, which otherwise throws IllegalStateException.
 * Each openDatabase must be paired with closeDatabase. The first open fetches the writable
 * database from the helper, and the close that brings the count back to zero closes it.
 * backupDatabase copies the database file into the public Downloads folder.
 */
package com.lanroro.andybray.foxandhens.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DatabaseManager
{

    private SQLiteDatabase mDatabase;

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;
    /**
     * Counts the callers currently holding the database. Only the synchronized methods change it.
     */
    private Integer mOpenCounter = 0;
    /**
     * Only initialize records this path. backupDatabase reads it.
     */
    private static String databasePath;


    /**
     * A second call does nothing, so the helper and path from the first context stay in use.
     */
    public static void initialize(Context context)
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
            mDatabaseHelper = new DatabaseHelper(context);
            databasePath = context.getDatabasePath("FoxAndHens.db").getPath();
        }
    }

    public static synchronized void initializeInstance(SQLiteOpenHelper helper)
    {
        if (instance == null)
        {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * For example, three callers open in turn: the count goes 1, 2, 3, the helper is asked only on
     * the first call, and all three get the same object.
     */
    public synchronized SQLiteDatabase openDatabase()
    {
        mOpenCounter++;
        if(mOpenCounter == 1)
        {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The database is closed only when the last holder releases it. Earlier closes just lower the
     * count.
     */
    public synchronized void closeDatabase()
    {
        mOpenCounter--;
        if(mOpenCounter == 0)
        {
            mDatabase.close();

        }
    }

    /**
     * This closes the database whatever the count is and then resets the count to zero, so the
     * next openDatabase fetches a fresh database from the helper.
     */
    public synchronized void fullyCloseDatabase()
    {
        if (mDatabase != null)
        {
            if (mDatabase.isOpen())
                mDatabase.close();
        }
        mOpenCounter = 0;
    }

    /**
     * The file is copied byte for byte through file channels. Any exception, such as a missing
     * file or no write access, yields false instead of propagating.
     */
    public boolean backupDatabase()
    {
        try
        {
            File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File backupDB = new File(sdCard, "/foxHens.db");

            File currentDB  = new File(databasePath);

            FileChannel src = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();

            return true;

        }
        catch (Exception e)
        {
            return false;
        }
    }
}
