/*
 * Builds MemorySegments by hand with two helpers and then runs fixupLines. The tests check that
 * addresses inside a range with address increment 2 map to the right list lines, and that segments
 * after a lengthened one keep following it.
 */
package com.microchip.mplab.nbide.displays.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Line numbers of the PIC32 program memory view's segments once MIPS16 ranges (address increment
 * 2) split a segment.
 */
public class MemorySegmentsTest {

    private static VNSegment segment(MemorySegments segs, long first, long last, int breakLine, int bytesPerLine) {
        VNSegment seg = new VNSegment();
        seg.m_ulFirstAddr = first;
        seg.m_ulLastAddr = last;
        seg.m_nBreakLine = breakLine;
        seg.m_nFirstLine = breakLine + 1;
        seg.m_nLastLine = seg.m_nFirstLine + (int) ((last - first) / bytesPerLine);
        segs.m_VNSegment.add(seg);
        return seg;
    }

    /**
     * The range is added to the segment's list of address-increment ranges, which fixupLines reads
     * to recount that segment's lines.
     */
    private static void range(VNSegment seg, long first, long last, int incr) {
        AddrIncrSegment r = new AddrIncrSegment();
        r.m_lFirstAddr = first;
        r.m_lLastAddr = last;
        r.m_nAddrIncr = incr;
        seg.m_AddrIncrSegment.add(r);
    }

    @Test
    void lastInstructionOfAMips16RangeHasItsLine() {
        MemorySegments segs = new MemorySegments();
        VNSegment seg = segment(segs, 0x1D000100L, 0x1D00010EL, 0, 4);
        range(seg, 0x1D000100L, 0x1D00010EL, 2);
        segs.fixupLines();
        assertEquals(1 + 7, segs.LookupListLineFromAddress(0, 0x1D00010EL));
    }

    @Test
    void segmentsAfterTheSplitOneFollowItsNewLines() {
        MemorySegments segs = new MemorySegments();
        segment(segs, 0x0, 0x3F, 0, 4);                                    // lines 1..16
        VNSegment prog = segment(segs, 0x1D000000L, 0x1D00000FL, 17, 4);   // lines 18..21
        range(prog, 0x1D000000L, 0x1D00000EL, 2);                          // 8 lines now
        VNSegment boot = segment(segs, 0x1FC00000L, 0x1FC0000FL, 22, 4);
        VNSegment boot2 = segment(segs, 0x1FC10000L, 0x1FC1000FL, 27, 4);
        segs.fixupLines();
        assertEquals(prog.m_nLastLine + 1, boot.m_nBreakLine);
        assertEquals(boot.m_nLastLine + 1, boot2.m_nBreakLine);
        assertEquals(boot2.m_nFirstLine, segs.LookupListLineFromAddress(0, 0x1FC10000L));
    }
}
