/*
 * Opens and creates the app's SQLite database through SQLiteOpenHelper at schema version 2, and
 * keeps one SQLiteDatabase handle that openDatabase hands out again until close drops it. On a
 * fresh install onCreate builds the config, drawing, ticket and pool tables. On an upgrade,
 * onUpgrade adds only the pool tables. Both paths create those pool tables with IF NOT EXISTS, so
 * running either one where they already exist does nothing.
 */
package com.dorvaren.yonkinlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.DatabaseException;

// ----------------------------------------------------------------------------------------------------------------------------
public class DatabaseHelper extends SQLiteOpenHelper
{
	// ------------------------------------------------------------------------------------------------------------------------
	private AssetManager assets;
	// ------------------------------------------------------------------------------------------------------------------------
	private SQLiteDatabase db            = null;
	// ------------------------------------------------------------------------------------------------------------------------
	DatabaseHelper(Context context, AssetManager assets) throws DatabaseException
	{
		// The version 2 here must have a matching case in onUpgrade, since onUpgrade switches on
		// the new version and does nothing for any other value.
		super(context, "w8.db", null, 2);
		this.assets   = assets;
		// automatically creates the database file if it doesn't exist:
		openDatabase();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public void close()
	{
		// Closing and nulling the handle makes the next openDatabase call getWritableDatabase
		// again, which reopens the file.
		if(db != null) db.close();
		db     = null;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	final SQLiteDatabase openDatabase() throws DatabaseException
	{
		// A handle closed elsewhere is also reopened, so callers may call this any number of times
		// and always get an open handle.
		if(db == null || !db.isOpen())
		{
			try
			{
				db = getWritableDatabase();
			}  // close() complements this
			catch(Exception e)
			{
				// Any failure, including one thrown from onCreate, is wrapped so callers handle
				// only DatabaseException.
				throw new DatabaseException("Err 1: Failed to open database: " + e.toString());
			}
		}
		return db;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(SQLiteDatabase database) // occurs when we first try to access the database
	{
		// Stored here because getWritableDatabase has not yet returned while onCreate runs.
		this.db = database;
		database.execSQL("BEGIN TRANSACTION;");
		this.db.execSQL("CREATE TABLE CFG (ID INTEGER PRIMARY KEY AUTOINCREMENT, STATE_ID SHORT);");
		this.db.execSQL("CREATE TABLE DRAWINGS (ID INTEGER PRIMARY KEY, NUMBERS TEXT);");
		this.db.execSQL("CREATE TABLE TKT_CFG (ID INTEGER PRIMARY KEY AUTOINCREMENT, DRAW_DATE_ID INTEGER, POWERPLAY BOOLEAN, DRAWCOUNT INT, STATE SHORT);"); // POWERPLAY 0=N 1=Y
		// The trigger removes a ticket's TKT_NUM rows before its TKT_CFG row goes, which
		// DrawDatabase relies on when it deletes tickets by ID; SQLite resolves TKT_NUM only when
		// the trigger fires, so it may be created before that table.
		this.db.execSQL("CREATE TRIGGER IF NOT EXISTS DEL_TKT_NUM BEFORE DELETE ON TKT_CFG BEGIN DELETE FROM TKT_NUM WHERE TKT_CFG_ID = OLD.ID; END;");
		this.db.execSQL("CREATE TABLE TKT_NUM (ID INTEGER PRIMARY KEY AUTOINCREMENT, TKT_CFG_ID INTEGER, NUMBERS CHAR(12));");
		// pools
		this.db.execSQL("CREATE TABLE IF NOT EXISTS POOLS        (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT);");
		this.db.execSQL("CREATE TABLE IF NOT EXISTS POOLPLAYERS  (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT, ACTIVE BOOLEAN, CONTACT TEXT);");
		database.execSQL("COMMIT;");
	}
	// (!!!)DO NOT CHANGE ORIGINAL ONCREATE STATEMENTS ONLY APPEND IF NEED FOR UPGRADE!(!!!) -----------------------------------------------------------------
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every upgrade to version 2 runs the pool-table step whatever oldVersion is.
		switch(newVersion)
		{
		case 2:
			db.execSQL("BEGIN TRANSACTION;");
			db.execSQL("CREATE TABLE IF NOT EXISTS POOLS        (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS POOLPLAYERS  (ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, NAME TEXT, ACTIVE BOOLEAN, CONTACT TEXT);");
			db.execSQL("COMMIT;");
			break;
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
}
