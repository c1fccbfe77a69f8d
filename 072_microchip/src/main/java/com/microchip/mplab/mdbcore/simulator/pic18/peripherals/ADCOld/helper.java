/*
 * Both print methods write to standard output only when the static debugPrint_destination is
 * nonzero. It starts at 0, so output stays off until something sets it.
 */
package com.microchip.mplab.mdbcore.simulator.pic18.peripherals.ADCOld;

public class helper
{
    static void debugPrint( String s )
    {
        if (helper.debugPrint_destination != 0)
            System.out.print( s );
    }

    static void debugPrintln( String s)
    {
        if (helper.debugPrint_destination != 0)
            System.out.println( s );
    }

    static int debugPrint_destination = 0;

}
