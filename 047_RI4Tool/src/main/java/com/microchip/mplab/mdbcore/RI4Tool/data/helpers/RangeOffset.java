/*
 * Plain holder tying an inclusive-or-not start..end range to an offset and a memory type.
 */
package com.microchip.mplab.mdbcore.RI4Tool.data.helpers;

import com.microchip.mplab.mdbcore.RI4Tool.RI4DataInterface;

public class RangeOffset {
    
    public long start;
    public long end;
    public long offset;
    public RI4DataInterface.RI4MemTypes type;
    
    public RangeOffset(long s, long e, long o, RI4DataInterface.RI4MemTypes t) {
        start = s;
        end = e;
        offset = o;
        type = t;
    }
}
