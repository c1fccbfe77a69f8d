/*
 * Converts frequencies between numbers and display strings: full values with thousands separators,
 * a three-decimal short form scaled to Hz, KHz or MHz, and numbers read back from text after
 * commas are removed. The parsing helpers return 0 instead of throwing when the text is not a
 * number, so bad text and a real zero give the same result.
 */
package com.microchip.mplab.modules.mcc.common.formatter;

import java.text.DecimalFormat;

public class ClockFormatter {

    public static final String UNITS_HERTZ = "Hz";
    public static final String UNITS_MEGAHERTZ = "MHz";
    public static final String UNITS_KILOHERTZ = "KHz";

    public static String IntToFreq(int iFreq)
    {
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(iFreq);
    }

    public static String DoubleToFreq(double iFreq)
    {
        // The "#,###" pattern drops the fraction with half-even rounding, e.g. 1234567.5 gives
        // "1,234,568".
        DecimalFormat formatter = new DecimalFormat("#,###");
        return formatter.format(iFreq);
    }

    public static String IntToShortFreq(int iFreq)
    {
        float fShortFreq = iFreq;
        String sUnits = UNITS_HERTZ;

        // Both thresholds are strict: 1500000 becomes 1.5 MHz, but exactly 1000000 stays in KHz as
        // 1000, each printed with three decimals.
        if (iFreq > 1000000)
        {
            sUnits = UNITS_MEGAHERTZ;
            fShortFreq = fShortFreq / 1000000;
        }
        else if (iFreq > 1000)
        {
            sUnits = UNITS_KILOHERTZ;
            fShortFreq = fShortFreq / 1000;
        }

        return String.format("%.3f %s", fShortFreq, sUnits);
    }

    public static int FreqToInt(String sFrequency)
    {
        // Commas are removed first, so "8,000,000" parses as 8000000.
        String sFreqTrim = sFrequency.replaceAll(",", "");
        return StringToInt(sFreqTrim);
    }

    public static double FreqToDouble(String sFrequency)
    {
        String sFreqTrim = sFrequency.replaceAll(",", "");
        return StringToDouble(sFreqTrim);
    }

    public static int StringToInt(String sIntString)
    {
        int iReturn = 0;
        try
        {
           iReturn = Integer.parseInt(sIntString);
        }
        catch (NumberFormatException numEx)
        {

        }

        return iReturn;
    }

    public static double StringToDouble(String sIntString)
    {
        double iReturn = 0.0;
        try
        {
            iReturn = Double.parseDouble(sIntString);
        }
        catch (NumberFormatException numEx)
        {
        }

        return iReturn;
    }


} // end ClockFormatter class
