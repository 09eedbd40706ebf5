/*
 * Gives each stored object a serial from one counter shared by all subclasses and a database key,
 * where key 0 means not yet stored. DrawDatabase reads isNew and isDirty to choose between insert
 * and update, then calls setKey and clearDirty after writing. On a failed save it restores the old
 * key and sets dirty again. Subclasses set dirty themselves when they change.
 */
package com.dorvaren.yonkinlib;

import app.model.LayoutFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base for objects stored in the database: a serial that is unique in the current session, a database key (0 while not yet
 * stored) and a dirty state that tells whether the database entry must be written.
 */
public abstract class KeyedItem
{
	// ------------------------------------------------------------------------------------------------------------------------
	public static final Locale LOCALE = Locale.getDefault();
	/**
	 * KK gives the hour as 00 to 11 beside the AM/PM marker a; SimpleDateFormat is not
	 * thread-safe, so this shared instance must be used from one thread at a time.
	 */
	public static final SimpleDateFormat DATE_FORMAT =
			new SimpleDateFormat("yyyy-MM-dd KK:mm:ss a", LOCALE);
	/**
	 * Used by both constructors, so serials run 1, 2, 3 in creation order across all subclasses
	 * and start again with each process.
	 */
	private static int nextSerial = 1;
	protected boolean dirty = false;
	protected boolean marked = false;
	// ------------------------------------------------------------------------------------------------------------------------
	protected int serial;
	protected long key;
	// ------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj)
	{
			// An Integer argument is compared with the serial; any other argument is cast to
			// KeyedItem. Only serials are compared, never keys.
			boolean isInteger = obj instanceof Integer;
			if(isInteger)
			{
				LayoutFactory.logDebug("root", true, "equals COMPARE INT");
				return ((serial == ((Integer) obj).intValue()));
			}
			return serial == ((KeyedItem) obj).serial;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	protected KeyedItem(long key)
	{
		super();
		// A key passed in is kept as it is, so passing a row ID makes the item not new.
		this.key     = key;
		this.serial  = nextSerial++;
	}
	// ------------------------------------------------------------------------------------------------------------------------

	protected KeyedItem()
	{
		super();
		serial  = nextSerial++;
		key     = 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public int getSerial()
	{
		return serial;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public long getKey()
	{
		return key;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	protected boolean isDirty()
	{
		return dirty;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public boolean isNew()
	{
		// SQLite AUTOINCREMENT row IDs start at 1, so a row ID from the database is never 0.
		return key == 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	protected void clearDirty()
	{
		dirty = false;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public void setKey(long key)
	{
		// Leaves dirty unchanged; callers clear or set it themselves.
		this.key = key;
	}
	// ------------------------------------------------------------------------------------------------------------------------
}
