package com.dorvaren.yonkinlib;

/**
 * Base for items that carry an index, a position and a few state flags.
 */
public abstract class SlotItem
{
	/**
	 * Ids start at 1 and are used only by the no-argument constructor.
	 */
	private static int nextId = 1;
	// ------------------------------------------------------------------------------------------------------------------------
	int index;
	protected int position;
	private boolean active     =  false;
	protected boolean selected =  false;
	protected boolean locked   =  false;
	protected boolean removed  =  false;
	// ------------------------------------------------------------------------------------------------------------------------
	SlotItem(int idx, int pos)
	{
		index    = idx;
		position = pos;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	SlotItem()
	{
		// index and position both take the same new id.
		index    = nextId++;
		position = index;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public int getPosition()
	{
		return position;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	protected boolean isActive()
	{
		return active;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	void setIndex(int idx)
	{
		// insertDraw and loadWinningNumbers store the DRAWINGS row ID here, so the row is updated
		// from then on.
		index =  idx;
		active = true;
	}
	// ------------------------------------------------------------------------------------------------------------------------
}
