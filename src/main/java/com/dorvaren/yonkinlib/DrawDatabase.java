/*
 * Loads and saves the drawings and tickets that DrawingManager and DrawingCache hold in memory.
 * Construct an instance first, because init needs the context set by the constructor. init then
 * creates the helper and runs loadAll once: it generates the drawings, fills their numbers from
 * the winnums.txt asset and the DRAWINGS table, and rebuilds ticket groups from TKT_CFG and their
 * lines from TKT_NUM. save writes changed tickets and lines in one transaction, deletes removed
 * tickets, and on failure gives the written items back their old keys and marks them dirty. All
 * state is static and shared: one handle, one cursor, one ContentValues and one where-args array.
 * Each load or save closes the helper at the end.
 */
package com.dorvaren.yonkinlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import app.model.DatabaseException;
import app.model.TicketGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class DrawDatabase
{
	// ------------------------------------------------------------------------------------------------------------------------
	static public  boolean dirty      =  false;
	// ------------------------------------------------------------------------------------------------------------------------
	static private  final ContentValues VALUES       = new ContentValues();
	/**
	 * Shared by deleteById and updateRecord, while VALUES is shared by every put and insert
	 * method; each put method clears and refills VALUES just before the insert or update that
	 * reads it, so no other write may come between them.
	 */
	static private  String[] WHERE_ARGS    = new String[1];
	/**
	 * The one query cursor: rawQuery replaces it and closeCursor closes it, so only one query can
	 * be read at a time.
	 */
	static private  Cursor   cursor         =  null;
	static private  Context  context        =  null;
	static private  SQLiteDatabase db       =  null;
	static private  boolean  loaded         =  false;
	/**
	 * Created by init; loads and saves close it when done, so each one reopens the database
	 * through openDatabase.
	 */
	static private  DatabaseHelper helper   = null;
	/**
	 * The tickets and lines written in the running save, with their keys from before it, so that a
	 * rolled back save leaves them unsaved.
	 */
	static private  final IdentityHashMap<KeyedItem, Long> WRITTEN = new IdentityHashMap<>();
	/**
	 * Number of 14-character records found in the asset by parseWinNums; loadWinNumsFromAssets and
	 * loadWinningNumbers set it back to 0.
	 */
	static public   int     winCount     = 0;
	/**
	 * TENS[d] is d*10, so TENS[c1-'0'] + (c2-'0') turns two digit characters into one number:
	 * '3','7' gives 30 + 7 = 37.
	 */
	static private  final int[]   TENS           = new int[]{0, 10, 20, 30, 40, 50, 60, 70, 80, 90};
	// ------------------------------------------------------------------------------------------------------------------------
	private int deleteById(long recId, String table)
	{
		dirty =  true;
		// The record ID is bound as a string argument to the ID = ? clause.
		WHERE_ARGS[0] =  ""+ recId;
		// Returns the count of rows deleted; the static db must already be open.
		return db.delete(table, "ID = ?", WHERE_ARGS);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	DrawDatabase(Context c)
	{
		// init uses this context both to create the helper and to open the asset.
		context = c;
		dirty   = false;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final boolean save()
	{
		try
		{
			saveAllChanges();
			return true;
		}
		catch(Exception e)
		{
			// Errors are logged and swallowed, so false is the only sign to the caller that
			// nothing was committed.
			Log.d("XXDB", "FATAL "+ e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private void saveAllChanges() throws DatabaseException
	{
		// Two levels of SparseArray, both walked from the last index down to 0.
		SparseArray<SparseArray<TicketGroup>> cache = DrawingCache.getCache();
		db = helper.openDatabase();
		// Emptied for each save so that a failure restores only what this save changed.
		WRITTEN.clear();

		try
		{
			db.beginTransaction();

			for(int ee = cache.size() - 1; ee != -1;  --ee)
			{
				SparseArray<TicketGroup> tickets = cache.valueAt(ee);

				for(int ff = tickets.size() - 1; ff != -1; --ff)
				{
					TicketGroup group = tickets.valueAt(ff);

					// Groups for which allComplete is true are skipped, so their rows are left as
					// they are.
					if(!group.allComplete())
						saveDrawConfigs(group);
				}
			}
			// A second pass deletes the removed tickets of the groups that getCachedDrawings
			// returns; the TKT_CFG trigger deletes their lines with them.
			for(TicketGroup group: DrawingCache.getCachedDrawings())
				for(Ticket ticket: group.getRemoved()) // relies on cascading to delete PlayLines
					deleteById(ticket.getKey(), "TKT_CFG");

			// Cleared inside the try, so an exception here still ends in a rollback.
			DrawingCache.clearCachedDrawings();
			// Without this call endTransaction rolls every write back.
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			// Each written ticket and line gets back its key from before the save and is marked
			// dirty, so a new item is new again with key 0 and the next save writes it again,
			// since the rolled back rows no longer exist.
			for(Map.Entry<KeyedItem, Long> written: WRITTEN.entrySet())
			{
				written.getKey().setKey(written.getValue());
				written.getKey().dirty = true;
			}
			throw new DatabaseException("Err 6: Failed to update db " + e.getMessage());
		}
		finally
		{
			// Commits only if setTransactionSuccessful ran; the helper is then closed, so db must
			// be reopened before any further use.
			db.endTransaction();
			helper.close();
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private void saveDrawConfigs(TicketGroup group) throws DatabaseException
	{
		long key;

		for(Ticket ticket: group.getItems())
		{
			if(ticket.allComplete()) continue;

			// Recorded before any write so a rollback can restore this key; a clean ticket that is
			// already stored is not recorded.
			if(ticket.isNew() || ticket.isDirty()) WRITTEN.put(ticket, ticket.getKey());
			if(ticket.isNew())
			{
				putTicketConfig(group, ticket);
				// The new row ID becomes the ticket's key, so the lines saved just after can refer
				// to it through TKT_CFG_ID.
				key = insertRecord("TKT_CFG");
				ticket.setKey(key);
				ticket.clearDirty();
			}
			else if(ticket.isDirty())
			{
				putTicketConfig(group, ticket);
				updateRecord(ticket.getKey(), "TKT_CFG");
				ticket.clearDirty();
			}
			// Lines are saved even when the ticket itself was clean, because a line can change on
			// its own.
			saveTicketNums(ticket);
		}
		for(Ticket tkt: group.getRemoved()) // relies on cascading to delete PlayLines
			deleteById(tkt.getKey(), "TKT_CFG");

		// Cleared only after every delete has run, so an exception above leaves the list for the
		// next save.
		group.clearRemoved();
		group.size();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private static long insertRecord(String table) throws DatabaseException
	{
		// insertOrThrow reports a failure by throwing; the value it returns is the new row ID.
		long key = db.insertOrThrow(table, null, VALUES);

		if(key ==  -1) throw new DatabaseException("Err 70: Failed to insert record into "+ table);

		dirty = true;
		return key;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private static void updateRecord(long recId, String table) throws DatabaseException
	{
		WHERE_ARGS[0] = "" + recId;
		int rc   =  db.update(table, VALUES, "ID = ?", WHERE_ARGS);
		dirty    =  true;

		// Exactly one row must match the ID; any other count throws, which fails the save and
		// rolls the transaction back.
		if(rc != 1) throw new DatabaseException("Err 80: Update rec count "+ table +" = "+ rc);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private void putTicketNumbers(int ticketNumberKey, PlayLine pb)
	{
		// Clearing first keeps fields of the previous record out of this one.
		VALUES.clear();
		VALUES.put("TKT_CFG_ID", ticketNumberKey);
		// toCode gives all six numbers as 12 digits, the form loadTicketNumbers reads back.
		VALUES.put("NUMBERS", pb.toCode());
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private void saveTicketNums(Ticket ticket) throws DatabaseException
	{
		long key;

		for(PlayLine pb: ticket.getLines())
		{
			// Same bookkeeping as for tickets, so a rollback can restore this line's key.
			if(pb.isNew() || pb.isDirty()) WRITTEN.put(pb, pb.getKey());
			if(pb.isNew())
			{
				// An empty new line gets no row and keeps key 0, so it stays new.
				if(!pb.isEmpty())
				{
					putTicketNumbers((int)ticket.getKey(), pb);
					key = insertRecord("TKT_NUM");
					pb.setKey(key);
					pb.clearDirty();
				}
				continue;
			}
			if(pb.isDirty())
			{
				putTicketNumbers((int)ticket.getKey(), pb);
				updateRecord(pb.getKey(), "TKT_NUM");
				pb.clearDirty();
			}
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private void putTicketConfig(TicketGroup group, Ticket ticket)
	{
		VALUES.clear();
		// DRAW_DATE_ID holds the group's getSerial value, which loadTicketConfigs passes to
		// getDrawingByIndex to rebuild the group.
		VALUES.put("DRAW_DATE_ID",    group.getSerial());
		// Stored as 0 or 1; loading treats any nonzero value as true.
		VALUES.put("POWERPLAY",        ticket.isExtraEnabled()? 1 : 0);
		VALUES.put("DRAWCOUNT",        ticket.getMultiplier());
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static void saveFromIndex(int index) throws DatabaseException
	{
		int      idx;
		List<Drawing> dr;
		// No transaction is used here, so each drawing's write stands on its own.
		db     =  helper.openDatabase();

		try
		{
			// The drawing at index is replaced by its position; the loop starts one lower because
			// positions count from 1 while list indexes count from 0, so position 5 starts at list
			// index 4.
			index  =  DrawingManager.getDrawing(index).getPosition();
			dr     =  DrawingManager.getDrawings();
			idx    =  index -1;
			int   ln =  dr.size();

			for(;idx < ln; ++idx)
			{
				try
				{
					Drawing drawing =  dr.get(idx);
					// An error writing one drawing is dropped and the loop goes on; only an error
					// fetching a drawing from the list stops it.
					try
					{
						// An active drawing already has a DRAWINGS row, since setIndex marks it,
						// so it is updated; any other drawing is inserted.
						if(drawing.isActive()) updateDrawNumbers(drawing);
						else                   insertDraw(drawing);
					}
					catch(Exception e){}
				}
				catch(Exception e){e.printStackTrace(); break;}
			}
		}
		finally
		{
			helper.close();
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void updateDrawNumbers(Drawing draw) throws DatabaseException
	{
		VALUES.clear();
		VALUES.put("NUMBERS", draw.getLabel());
		// The row is found by position, the same value insertDraw stores as the row ID.
		updateRecord(draw.position, "DRAWINGS");
		draw.refresh();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void insertDraw(Drawing draw) throws DatabaseException
	{
		VALUES.clear();
		VALUES.put("ID", draw.position);
		VALUES.put("NUMBERS", draw.getLabel());
		// With an explicit INTEGER PRIMARY KEY the returned row ID is the position given; setIndex
		// also marks the drawing active, so later saves update it.
		draw.setIndex((int)insertRecord("DRAWINGS"));
		draw.refresh();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static void init(AssetManager assetMan) throws DatabaseException
	{
		// Clearing loaded makes loadAll run in full even after an earlier init.
		loaded =  false;
		helper =  new DatabaseHelper(context, assetMan);
		// Opened before loadAll because its queries use db; loadAll closes the helper when it
		// ends.
		db     = helper.openDatabase();
		loadAll();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void loadAll() throws DatabaseException
	{
		if(loaded) return;

		try
		{
			// Drawings must exist before numbers are attached to them, and tickets must be cached
			// before loadTicketNumbers looks them up in DrawingCache.
			DrawingManager.generateDrawings();
			loadIfNeeded();
			loadTicketConfigs();
			loadTicketNumbers();
			DrawingManager.initCurrent();
			// Set only after every step has succeeded.
			loaded = true;
		}
		catch(Exception e)
		{
			throw new DatabaseException(e.getMessage());
		}
		finally
		{
			// Runs on success and failure alike, leaving no cursor or handle open.
			closeCursor();
			helper.close();
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void loadIfNeeded() throws DatabaseException
	{
		if(isLoaded()) return;

		// Asset numbers are applied first, and DRAWINGS rows are applied after them to the
		// drawings they name.
		loadWinNumsFromAssets();
		loadWinningNumbers();
	}
	// each record: 12 digits of numbers followed by 2 digits read by setDrawNumber -----------------------------------------
	static private void parseWinNums(InputStream stream)
	{
		int off =  0;
		byte[] wn;
		String   s;

		try
		{
			// The length from available sizes the buffer; integer division drops any partial
			// record, so 30 bytes give 2 records.
			final int l =  stream.available();
			winCount = l / 14;
			wn  = new byte[l];
			stream.read(wn);
		}
		catch(IOException ex)
		{
			Log.d("XXDB",  "FATAL loadWinNums " + ex.getMessage());
			ex.printStackTrace();
			return;
		}
		List<Drawing> drawings =  DrawingManager.getDrawingList();
		PlayLine nums;
		s =  new String(wn);
		char[] cc = s.toCharArray();

		// Record ddCt fills list entry ddCt, so the asset's records must be in list order.
		for(int ddCt = 0; ddCt < winCount; ++ddCt, off += 14)
		{
			Drawing draw =  drawings.get(ddCt);
			nums =  draw.getNumbers();
			// Each pair of digits becomes one number: characters '0','5' give TENS[0] + 5 = 5 and
			// '1','2' give TENS[1] + 2 = 12; the drawing's position is passed as the line's key.
			nums.setAll(draw.getPosition(),
					(byte)(TENS[cc[off+0]-'0'] + cc[off+1]-'0'), (byte)(TENS[cc[off+2]-'0'] + cc[off+ 3]-'0'),
					(byte)(TENS[cc[off+4]-'0'] + cc[off+5]-'0'), (byte)(TENS[cc[off+6]-'0'] + cc[off+ 7]-'0'),
					(byte)(TENS[cc[off+8]-'0'] + cc[off+9]-'0'), (byte)(TENS[cc[off+10]-'0'] + cc[off+11]-'0'));
			// Characters 12 and 13 of the record become one value for setDrawNumber.
			draw.setDrawNumber((byte)(TENS[cc[off+12]-'0'] + cc[off+13]-'0'));
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void loadWinNumsFromAssets()
	{
		winCount = 0;
		// The asset is opened through the stored context, not through the asset manager given to
		// init.
		AssetManager asset =  context.getAssets();

		// try-with-resources closes the stream; a missing asset is only logged and leaves winCount
		// at 0.
		try(InputStream stream = asset.open("winnums.txt"))
		{
			parseWinNums(stream);
		}
		catch(IOException ex)
		{
			Log.d("XXDB",  "FATAL loadWinningNumbersDisk " + ex.getMessage());
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private boolean loadWinningNumbers() throws DatabaseException
	{
		boolean b = false;
		cursor = rawQuery("SELECT ID, NUMBERS FROM DRAWINGS ORDER BY ID", "Err 2: Failed to load DRAWINGS");

		if(cursor.moveToFirst())
		{
			b =  true;
			Drawing draw;
			List<Drawing> dr =  DrawingManager.getDrawings();

			do
			{
				// Row ID n belongs to list entry n-1, matching insertDraw, which stores a drawing
				// under its position.
				draw =  dr.get(cursor.getInt(0) - 1);
				draw.loadDataQuick(cursor.getString(1));
				// setIndex marks the drawing active, so saveFromIndex updates it from then on.
				draw.setIndex(cursor.getInt(0));
				draw.refresh();
			}
			while(cursor.moveToNext());
		}
		closeCursor();
		winCount =  0;
		// Tells whether any row was found; loadIfNeeded ignores it.
		return b;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private static Cursor rawQuery(String sql, final String ERROR_CODE) throws DatabaseException
	{
		cursor =  null;

		try
		{
			// The cursor is also kept in the static field so closeCursor can close it later.
			cursor =  db.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			closeCursor();
			throw new DatabaseException(ERROR_CODE + e.toString());
		}
		return cursor;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void loadTicketConfigs() throws DatabaseException
	{
		int serial;
		int lastSerial   =  -1;
		Ticket     tic   =  null;
		TicketGroup tics =  null;
		boolean    b;
		// Sorting by DRAW_DATE_ID brings each group's tickets together, so one TicketGroup is
		// built per distinct value.
		cursor = rawQuery("SELECT ID, DRAW_DATE_ID, POWERPLAY, DRAWCOUNT FROM TKT_CFG ORDER BY DRAW_DATE_ID, ID", "Err 2: Failed to load TKT_CFG ");

		if(cursor.moveToFirst())
		{
			do
			{
				serial =  cursor.getInt(1);

				// A new group starts whenever the value changes: the values 3, 3, 7 give two
				// groups holding two tickets and one ticket.
				if(serial != lastSerial)
				{
					tics = new TicketGroup(DrawingManager.getDrawingByIndex(serial));
					DrawingCache.cacheDrawing(tics);
					lastSerial =  serial;
				}
				b =  cursor.getInt(2) != 0;
				// The ticket's key is its row ID, so it is not new.
				tic =   new Ticket(cursor.getInt(0), b, cursor.getInt(3));
				tics.add(tic);
			}
			while(cursor.moveToNext());
		}
		closeCursor();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static private void loadTicketNumbers() throws DatabaseException
	{
		int    lastTicketKey =  -1;
		int key;
		int line =   0;
		PlayLine pb;
		Ticket ticket =  null;
		char[] lanes;
		// There is no ORDER BY, so a ticket's rows may arrive apart: when TKT_CFG_ID changes, the
		// line counter moves to the ticket's first line not yet loaded.
		cursor   =  rawQuery("SELECT ID, TKT_CFG_ID, NUMBERS FROM TKT_NUM", "Err 2: Failed to load TKT_NUM ");

		if(cursor.moveToFirst())
		{
			do
			{
				key   =  cursor.getInt(1);

				if(key      != lastTicketKey)
				{
					// The ticket must have been cached by loadTicketConfigs.
					ticket =  DrawingCache.findTicket(key);
					lastTicketKey  =  key;
					line           =  0;
					while(!ticket.getLine(line).isNew()) ++line;
				}
				lanes  =  cursor.getString(2).toCharArray();
				// Later rows of the same ticket take the next slots: rows 10 and 11 of ticket 4
				// fill slots 0 and 1 when nothing was loaded for it before.
				pb     =  ticket.getLine(line++);
				// setAll gives the line its row ID as key and leaves it clean.
				pb.setAll(
						cursor.getInt(0), (byte)(TENS[lanes[0] - '0'] + (lanes[1] - '0')),
								(byte)(TENS[lanes[2] - '0'] + (lanes[3] - '0')),
								(byte)(TENS[lanes[4] - '0'] + (lanes[5] - '0')),
								(byte)(TENS[lanes[6] - '0'] + (lanes[7] - '0')),
								(byte)(TENS[lanes[8] - '0'] + (lanes[9] - '0')),
								(byte)(TENS[lanes[10] - '0'] + (lanes[11] - '0')));
			}
			while(cursor.moveToNext());
		}
		closeCursor();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private static void closeCursor()
	{
		// Does nothing when there is no cursor or it is already closed, so the load paths can call
		// it again after a step has closed it.
		if(cursor != null && !cursor.isClosed())
		{
			cursor.close();
			cursor = null;
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	static  boolean isLoaded()
	{
		return loaded;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	void reset()
	{
		// The database handle is not closed here; a new DrawDatabase must be constructed before
		// init, since init needs the context cleared below.
		closeCursor();
		DrawingManager.clearAll();
		DrawingCache.shutdown();
		context = null;
		helper  = null;
		loaded  = false;
	}
	// ------------------------------------------------------------------------------------------------------------------------
}
