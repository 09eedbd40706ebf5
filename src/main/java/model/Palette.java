/*
 * Colour resource ids rather than colour values; they must be resolved through Resources before
 * use, as AppUtils.init does.
 */
package model;

import com.dorvaren.powerballpickerlite.R;

/**
 * Colours of the winnings screen.
 */
public final class Palette {

    public static final int rowBackground = R.color.tblbg;
    public static final int plainText = R.color.plaintext;
    public static final int spinnerBackground = R.color.spinnertext;
    public static final int highlightText = R.color.highlighttext;
}
