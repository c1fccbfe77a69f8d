/*
 * Holds one display segment: an inclusive address range, a device memory index, a header row and
 * inclusive data rows in the list, and optional increment ranges that replace the fixed
 * bytes-per-row mapping.
 */
package com.microchip.mplab.nbide.displays.memory;

import java.util.Vector;

/*------------------------------------------------------------------------
Virtual Node Memory Segment
------------------------------------------------------------------------*/
class VNSegment {

    public VNSegment() {
    }

    public long m_ulFirstAddr, m_ulLastAddr = 0;
    int m_nMemoryIndex = 0;
    int m_nFirstLine = 0;
    int m_nLastLine = 0;
    /**
     * The header row that shows m_strSegName, placed one row before m_nFirstLine.
     */
    int m_nBreakLine = 0;
    String m_strSegName;

    // Address increment segments within this segment
    Vector<AddrIncrSegment> m_AddrIncrSegment = new Vector<AddrIncrSegment>();

    /*------------------------------------------------------------------------
    deInit
    Clears the address increment segments
    ------------------------------------------------------------------------*/
    public boolean deInit() {
        m_AddrIncrSegment.clear();
        return (true);
    }
}
