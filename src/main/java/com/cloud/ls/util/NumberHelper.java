/*
 * Formats an int with at least two digits using the pattern "00", so 5 becomes "05" and 123 stays
 * "123".
 */
package com.cloud.ls.util;

import java.text.DecimalFormat;

/**
 * @ClassName: NumberHelper
 */
public class NumberHelper
{
    private static DecimalFormat format = new DecimalFormat("00");

    public static String LeftPad_Tow_Zero(int number)
    {
        return format.format(number);
    }
}
