/*
 * Drawable ids for winnings cells, in three families: strong, soft and selected. Each family comes
 * in a positive, negative and neutral form. The strong set holds the won, lost and even
 * backgrounds that the main table shows. The empty and selected backgrounds are the plain and
 * selected cells of the tickets table, and the title and header share one drawable.
 */
package model;

import com.dorvaren.powerballpickerlite.R;

/**
 * Cell backgrounds of the winnings tables. Where a state means the same as in the main table, its
 * drawable is used again.
 */
public final class CellStyle {

    public static final int positiveStrong = R.drawable.playwonschema;
    public static final int negativeStrong = R.drawable.playlostschema;
    public static final int neutral = R.drawable.playevenschema;
    public static final int positiveSoft = R.drawable.cellwonsoft;
    public static final int negativeSoft = R.drawable.celllostsoft;
    public static final int neutralSoft = R.drawable.cellevensoft;
    public static final int positiveSelected = R.drawable.cellwonfoc;
    public static final int negativeSelected = R.drawable.celllostfoc;
    public static final int neutralSelected = R.drawable.cellevenfoc;
    public static final int titleBackground = R.drawable.labeltitle;
    public static final int headerBackground = R.drawable.labeltitle;
    public static final int emptyBackground = R.drawable.labelstyle;
    public static final int selectedBackground = R.drawable.labelstylefoc;
    public static final int plainBackground = R.drawable.winen;
    public static final int accentBackground = R.drawable.winfo;
    public static final int highlightBackground = R.drawable.pbwinschema;
    public static final int missBonusBackground = R.drawable.cellmissbonus;
}
