/*
 * Holds one line of five main numbers and a bonus in a six-byte array, with its database key from
 * KeyedItem. The editing methods toggleNumber, setBonus, clear and randomize mark it dirty so
 * DrawDatabase saves it; setAll, used while loading, sets key and numbers without doing so. A line
 * is saved and loaded as a 12-digit code, two digits per number. normalize keeps the main numbers
 * sorted with blanks (0) at the end. calcPrize compares the line with a drawing's numbers and
 * needs the drawing's main numbers sorted.
 */
package com.dorvaren.yonkinlib;

import android.util.SparseIntArray;

import java.util.Arrays;

public class PlayLine extends KeyedItem
{
	// ------------------------------------------------------------------------------------------------------------------------
	static public final String[] LABELS = new String[100];
	/**
	 * Both tables map 0..99 to two-digit text, so any index outside that range throws; the spaced
	 * form ends in a space for joining.
	 */
	static public final String[] LABELS_SPACED = new String[100];
	// ------------------------------------------------------------------------------------------------------------------------
	static
	{
		LABELS_SPACED[0] = "00 ";
		LABELS      [0] = "00";

		// Counts down to 1 because index 0 is filled above.
		for(int ee = 99; ee != 0; --ee)
		{
			LABELS       [ee] =  String.format("%02d",  ee);
			LABELS_SPACED[ee] =  String.format("%02d ", ee);
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	private final byte[] numbers        = new byte[] {0, 0, 0, 0, 0, 0}; // [0..4] main numbers, [5] bonus
	/**
	 * Recomputed by each calcPrize call, 0 when nothing pays.
	 */
	public int   prize          = 0;
	/**
	 * Count of main matches from calcPrize, negated when the bonus also matched, and 6 when the
	 * bonus is the only match in the overlapping case.
	 */
	private int     matchCount    = 0;
	// ------------------------------------------------------------------------------------------------------------------------
	public final SparseIntArray prizeTable = new SparseIntArray();
	// ------------------------------------------------------------------------------------------------------------------------
	public void copyFrom(final PlayLine pb)
	{
		// Copies only the six numbers; key, serial and dirty stay this line's own.
		numbers[0] = pb.numbers[0];
		numbers[1] = pb.numbers[1];
		numbers[2] = pb.numbers[2];
		numbers[3] = pb.numbers[3];
		numbers[4] = pb.numbers[4];
		numbers[5] = pb.numbers[5];
	}
	// blank numbers are appended as "00" after the filled ones -------------------------------------------------------------
	private final String formatNumbers(int mainCount)
	{
		// Filled numbers come first and blanks follow: 7, 21, 0, 0, 0 with mainCount 5 gives "07
		// 21 00 00 00".
		String num = "";
		int  zeros = 0;

		for(int nn = 0; nn < mainCount; ++nn)
			if(numbers[nn] != 0) num += LABELS_SPACED[numbers[nn]];
			else                 ++zeros;

		for(; zeros != 0; --zeros)
			num += "00 ";

		return num.trim();
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final String formatMain()
	{
		// numbers.length - 1 is 5, which leaves out the bonus at index 5.
		return formatNumbers(numbers.length - 1);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final String toCode()
	{
		// Numbers 3, 14, 22, 30, 41, 5 give "031422304105"; a value above 99 would widen the code.
		return String.format("%02d%02d%02d%02d%02d%02d", numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5]);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final String toText()
	{
		return String.format("%02d%02d%02d%02d%02d%02d", numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5]);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final void setAll(int numberKey, byte n1, byte n2, byte n3, byte n4, byte n5, byte n6)
	{
		// dirty is left alone, so lines filled while loading count as unchanged.
		key         =  numberKey;
		numbers[0] = n1; numbers[1] = n2; numbers[2] = n3; numbers[3] = n4; numbers[4] = n5; numbers[5] = n6;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public void parseCode(String numbers)
	{
		// Reads back the 12-digit code: characters '1','4' give 10*1 + 4 = 14; the key and dirty
		// are not touched.
		this.numbers[0] = (byte)(10*(numbers.charAt( 0) - '0') + (numbers.charAt( 1) - '0'));
		this.numbers[1] = (byte)(10*(numbers.charAt( 2) - '0') + (numbers.charAt( 3) - '0'));
		this.numbers[2] = (byte)(10*(numbers.charAt( 4) - '0') + (numbers.charAt( 5) - '0'));
		this.numbers[3] = (byte)(10*(numbers.charAt( 6) - '0') + (numbers.charAt( 7) - '0'));
		this.numbers[4] = (byte)(10*(numbers.charAt( 8) - '0') + (numbers.charAt( 9) - '0'));
		this.numbers[5] = (byte)(10*(numbers.charAt(10) - '0') + (numbers.charAt(11) - '0'));
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final String bonusLabel()
	{
		return LABELS[numbers[5]];
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final String labelAt(int position)
	{
		return LABELS[numbers[position]];
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public boolean hasOnlyMainNumbers()
	{
		// True when all five main slots are filled and the bonus is still blank.
		return numbers[0] > 0 && numbers[1] > 0 && numbers[2] > 0 && numbers[3] > 0 && numbers[4] > 0 && numbers[5] == 0;
	}
	// must be blanks at upper index ------------------------------------------------------------------------------------------
	public void normalize()
	{
		// The sort puts blanks first, and the shift below moves them to the end: 0, 0, 3, 5, 9
		// becomes 3, 5, 9, 0, 0.
		Arrays.sort(numbers, 0, 5);

		// With no blank the sorted order is already final.
		if(numbers[0] > 0) return;

		int yy = 0;

		while(yy < 5 && numbers[yy] == 0) ++yy;

		for(int ee = 0; yy < 5; ++yy, ++ee)
		{
			numbers[ee] =  numbers[yy];
			numbers[yy] =  0;
		}
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public int countFilled()
	{
		int count = 0;

		for(int yy = 0; yy < 5; ++yy)
		{
			// Only the five main slots are counted, never the bonus.
			if(!isFilled(yy)) continue;
			++count;
		}
		return count;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final boolean isFilled(int position)
	{
		return numbers[position] > 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public boolean isEmpty()
	{
		return numbers[0] == 0 && numbers[1] == 0 && numbers[2] == 0 && numbers[3] == 0 && numbers[4] == 0 && numbers[5] == 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public boolean isFull()
	{
		// Unlike isEmpty's check, this one also needs a bonus.
		return numbers[0] != 0 && numbers[1] != 0 && numbers[2] != 0 && numbers[3] != 0 && numbers[4] != 0 && numbers[5] != 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final boolean hasBonus(int bonus)
	{
		return numbers[5] == bonus;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final boolean containsNumber(int num)
	{
		// Only the five main numbers are checked, so passing 0 matches a blank slot.
		return num == numbers[0] || num == numbers[1] || num == numbers[2] || num == numbers[3] || num == numbers[4];
	}
	// returns 1 when the number was removed, 2 when there is no blank left, 0 when it was added --------------------------
	public int toggleNumber(byte num)
	{
		// firstBlank ends as the last blank seen. From 4, 9, 0, 0, 0, toggling 9 clears index 1
		// and returns 1. Toggling 12 writes it at index 4, and normalize gives 4, 9, 12, 0, 0.
		// Removing skips normalize, so removing 4 leaves 0, 9, 0, 0, 0.
		int firstBlank = -1;
		int yy = 0;

		for(; yy < 5; ++yy)
		{
			if(numbers[yy] == num)
				break;

			if(numbers[yy] == 0)
				firstBlank = yy;
		}
		// Set before the outcome is known, so even a return of 2 marks the line dirty.
		dirty = true;

		if(yy < 5)
		{
			numbers[yy] = 0; // yes, toggle & remove
			return 1;
		}
		if(firstBlank == -1) return 2;

		numbers[firstBlank] = num;
		normalize();
		return 0;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public void clear()
	{
		// Blanks the bonus too.
		Arrays.fill(numbers, (byte)0);
		dirty =  true;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public int calcPrize(Drawing drawing, boolean appendix)
	{
		// getBytes is read with the same layout as this line, five main numbers sorted then the
		// bonus at index 5, since binarySearch below needs them sorted.
		int di = 0;
		prize = 0;
		byte[] drawnums = drawing.getBytes();
		// A line with blanks has numbers[4] == 0, which is below any drawn number, so it always
		// takes this branch.
		if(numbers[4] < drawnums[0] || numbers[0] > drawnums[4]) // main numbers cannot overlap: only the bonus can match
		{
			if(numbers[5] == drawnums[5])
			{
				// With appendix the amount is multiplied by the drawing's draw number: a draw
				// number of 3 pays 3*4 = 12.
				prize = appendix? drawing.getDrawNumber() * 4 : 4;
			}
		}
		else
			{
			for(;di < 5; ++di) if(numbers[di] >= drawnums[0]) break;
			int dd = 0;
			for(;di < 5; ++di) if(Arrays.binarySearch(drawnums, 0, 5, numbers[di]) >= 0 ) ++dd;

			matchCount = dd;
			// A negative count records that the bonus also matched.
			if(numbers[5] == drawnums[5])
				matchCount = -dd;
			switch(dd)
			{
			// Case 0 falls into case 1, so a bonus match with zero or one main match pays 4, or
			// draw number times 4; only case 0 also sets matchCount to 6.
			case 0:
				if(numbers[5] == drawnums[5])
					{
						prize      = appendix? drawing.getDrawNumber() * 4 : 4;
						matchCount = 6;
					}
			case 1:
				if(numbers[5] == drawnums[5])
				{
					prize      = appendix? drawing.getDrawNumber() * 4 : 4;
				}
				break;
			case 2: if(numbers[5] == drawnums[5]) prize = appendix? drawing.getDrawNumber() *   7  :       7;
				break;
			case 3: if(numbers[5] == drawnums[5]) prize = appendix? drawing.getDrawNumber() * 100  :     100;
				else                          prize = appendix? drawing.getDrawNumber() *   7  :       7;
				break;
			case 4: if(numbers[5] == drawnums[5]) prize = appendix? drawing.getDrawNumber() *10000  :  10000;
				else                          prize = appendix? drawing.getDrawNumber() * 100  :     100;
				break;
			// Five main matches pay fixed amounts, never multiplied by the draw number; appendix
			// only doubles the amount without the bonus.
			case 5: if(numbers[5] == drawnums[5]) prize = 100000000;
				else                           prize = appendix? 2000000 : 1000000;
				break;
			}
		}
		return prize;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public void setBonus(byte num)
	{
		// The same bonus again changes nothing and does not mark the line dirty.
		if(numbers[5] == num) return;

		dirty      =  true;
		numbers[5] =  num;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final byte[] randomize()
	{
		byte num;
		int xx = 0;

		while(xx < 5)
		{
			int dd = 0;
			// With a pool of 40, random*40 truncates to 0..39, and adding one gives 1..40.
			num = (byte)((int)(Math.random()*DrawingManager.getMainPoolSize()) + 1);
			// remove duplicates
			for(; dd < xx; ++dd)
				if(num == numbers[dd]) break;

			// A duplicate is drawn again, so the loop ends only after five distinct numbers; it
			// needs a pool of at least five.
			if(dd != xx) continue;  // found a match

			numbers[dd] = num;
			++xx;
		}
		// The bonus is drawn from 1 to getBonusRange on its own, so it may equal a main number.
		xx = (int)(Math.random()*DrawingManager.getBonusRange()) + 1;
		setBonus((byte)xx);
		sortNumbers();
		dirty = true;
		// Returns the internal array itself, so writes to it change the line without marking it
		// dirty.
		return numbers;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public void sortNumbers()
	{
		// Sorts the five main numbers only and, unlike normalize, leaves any blanks at the front.
		Arrays.sort(numbers, 0, 5);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public byte[] getNumbers()
	{
		return numbers;
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public int getBonus()
	{
		return numbers[5];
	}
	// ------------------------------------------------------------------------------------------------------------------------
	public final static void initStatic()
	{
	}
	// ------------------------------------------------------------------------------------------------------------------------
}
