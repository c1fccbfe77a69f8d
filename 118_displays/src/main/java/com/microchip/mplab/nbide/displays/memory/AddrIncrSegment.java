package com.microchip.mplab.nbide.displays.memory;

/*
 * A class to track C code segments in assembler mode that includes the
 *  function name in the assembler address list
 */
class AddrIncrSegment {
    public AddrIncrSegment() {
        
    }
    
    /**
     * Address range and increment for one segment; all fields start at zero until filled in by the
     * code that builds the segment list.
     */
    public long m_lFirstAddr = 0l;
    public long m_lLastAddr = 0l;
    public int m_nAddrIncr = 0;
    int m_nMemoryIndex = 0;
    int m_nFirstLine = 0;
    int m_nLastLine = 0;
 
    String strFuncName;
    boolean m_b2WordMIP16;
}
