/*
 * Maps device memory address ranges to row numbers of a memory list display, and maps rows back to
 * addresses. InitVNSegments builds one VNSegment for each entry of a per-subfamily default table.
 * Where the device has a matching memory, its range replaces the default. Each segment gets a
 * header (break) row, then one row per m_nBytesPerLine bytes.
 * updateSegmentsForInstructionAddressIncrement can then split segments into ranges that step by 2
 * or 4 bytes, and fixupLines renumbers rows to fit them. The Lookup methods read the shared
 * m_VNSegment vector and m_nBytesPerLine, so their answers hold only after InitVNSegments and,
 * once ranges change, after fixupLines.
 */
package com.microchip.mplab.nbide.displays.memory;

import com.microchip.crownking.edc.Region;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.common.debug.interfaces.MIPS16SubProgramInfo;
import com.microchip.mplab.mdbcore.memory.VATT;
import com.microchip.mplab.mdbcore.memory.memorytypes.BootMemory;
import com.microchip.mplab.mdbcore.translator.interfaces.ITranslator;
import com.microchip.mplab.nbide.displays.models.TableModelKind;
import com.microchip.mplab.nbide.displays.resources.BundleMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Node;

public class MemorySegments {
    
    private Assembly m_Session;
    private MCHPDevice m_MCHPDevice;
    private VATT m_Vatt;
    private ITranslator m_Translator;
    
    private boolean DEBUG_SEGMENTS = false;  // if true, debug messages are printed to standard out
    
    /**
     * Segments kept in ascending row order. Each Lookup method scans the whole vector, and
     * InitVNSegments replaces it with a new Vector.
     */
    Vector<VNSegment> m_VNSegment = new Vector<VNSegment>();

    /**
     * Total rows after InitVNSegments, counting each segment's header row; fixupLines does not
     * change it.
     */
    public int m_nListItemCount = 0;
    /**
     * Last address of the last segment that InitVNSegments built.
     */
    public long m_ulLastAddress = 0;
    private int m_ulWordSize = 4;
    private int m_ulWordAddrInc = m_ulWordSize;
    /**
     * Bytes covered by one row of a segment with no increment ranges: InitVNSegments sets 16 for
     * the hex view and 4 for the symbolic view.
     */
    int m_nBytesPerLine;

    protected final int MP_INVALID = -1;

    TableModelKind.eModelKind m_eCvtKind;

    public MemorySegments() {
        m_nBytesPerLine = 4;
    }

    /**
     * Calls deInit on every segment to drop its increment ranges, empties the vector and releases
     * the session, device, VATT and translator. InitVNSegments must run again before any lookup
     * can match.
     */
    public boolean deInit() {

        if (m_VNSegment instanceof Vector) {
            VNSegment seg;
            for (int J = 0; J < m_VNSegment.size(); J++) {
                seg = m_VNSegment.get(J);
                seg.deInit();
                seg = null;
            } // enumerate segments
            m_VNSegment.clear();
        }
        m_MCHPDevice = null;
        m_Vatt = null;
        m_Translator = null;
        m_Session = null;
        return (true);
    }

    public int getVNSegmentsSize() {
        return (m_VNSegment.size());
    }

    /**
     * An index outside the vector gives 0.
     */
    public long getSegmentFirstAddressAtIndex(int index) {
        long lAddress = 0;
        if ((index >= 0) && (index < m_VNSegment.size())) {
            VNSegment seg = m_VNSegment.get(index);
            lAddress = seg.m_ulFirstAddr;
        }
        return (lAddress);
    }

    /**
     * Names carry the two leading spaces that InitVNSegments adds; an index outside the vector
     * gives an empty string.
     */
    public String getSegmentNameAtIndex(int index) {
        String segName = "";
        if ((index >= 0) && (index < m_VNSegment.size())) {
            VNSegment seg = m_VNSegment.get(index);
            segName = seg.m_strSegName;
        }
        return (segName);
    }


    /*------------------------------------------------------------------------
    getSegmentName
    Get the segment name based on the line number in list box
    ------------------------------------------------------------------------*/
    public String getSegmentName(int nListLine) {
        // Only header rows match, because the test is against m_nBreakLine, so a data row or an
        // unknown row gives an empty string.
        VNSegment seg;
        String segName = "";
        for (int J = 0; J < m_VNSegment.size(); J++) {
            seg = m_VNSegment.get(J);
            if (nListLine == seg.m_nBreakLine) {
                segName = seg.m_strSegName;
            }
        }
        return segName;
    }

    /*-------------------------------------------------------------------------
    GetWordSize
     -------------------------------------------------------------------------*/
    int GetWordSize() {
        return (m_ulWordSize);
    }

    /*-------------------------------------------------------------------------
    GetWordIncr
     -------------------------------------------------------------------------*/
    final int GetWordIncr() {
        return (m_ulWordAddrInc);
    }

    /*-------------------------------------------------------------------------
    IsMemoryLocked
     -------------------------------------------------------------------------*/
    boolean IsMemoryLocked() {
        return (false);
    }


    /*-------------------------------------------------------------------------
    LookupListLineFromAddress
    ARGS: lAddress
    Return the index in the target window list box
     -------------------------------------------------------------------------*/
    public int LookupListLineFromAddress(int nSeg, long lAddress) {
        // -1 means the address lies in no segment. Every segment is checked, so a later segment
        // that also holds the address decides the result. A segment with increment ranges is
        // searched only through those ranges; the others use m_nBytesPerLine.
        int nListLine = -1; // in error
        AddrIncrSegment addrIncrSeg;

        for (int J = 0; J < m_VNSegment.size(); J++) {
            nSeg = J;
            VNSegment seg = m_VNSegment.get(J);
            if (!seg.m_AddrIncrSegment.isEmpty()) {
                for (int K = 0; K < seg.m_AddrIncrSegment.size(); K++) {
                    addrIncrSeg = seg.m_AddrIncrSegment.get(K);
                    if ((lAddress >= addrIncrSeg.m_lFirstAddr) && (lAddress <= addrIncrSeg.m_lLastAddr)) {
                        // Address increment ranges include their last address. For example, first
                        // address 0x1D000100, increment 2
                        // and address 0x1D000106 gives m_nFirstLine + 3.
                        nListLine = (int) (addrIncrSeg.m_nFirstLine + (lAddress - addrIncrSeg.m_lFirstAddr) / addrIncrSeg.m_nAddrIncr);
                        break;
                    }
                }
            } else {
                if ((lAddress >= seg.m_ulFirstAddr) && (lAddress <= seg.m_ulLastAddr)) {
                    // Example with 16 bytes per line: a segment starting at 0x1D000000 whose first
                    // row is 2050 maps 0x1D000025 to 2050 + 37 / 16 = 2052.
                    nListLine = (int) (seg.m_nFirstLine + (lAddress - seg.m_ulFirstAddr) / m_nBytesPerLine);
                }
            }
        } // enumerate segments
        return (nListLine);
    }

    /** Return the address from the line number in target window list box
     * ARGS: nListLine
     * @param nSeg
     * @param nListLine
     * @return
     */
    public long LookupAddressFromListLine(int nSeg, int nListLine) {
        // -1 is returned for a header row or for a row in no segment; a data row gives the address
        // of its first byte.
        long lAddress = -1;      // on error
        VNSegment seg;
        AddrIncrSegment addrIncrSeg;

        if (!(m_VNSegment instanceof Vector)) {
            return (lAddress);
        }

        for (int J = 0; J < m_VNSegment.size(); J++) {
            nSeg = J;
            seg = m_VNSegment.get(J);
            if (!seg.m_AddrIncrSegment.isEmpty()) {
                for (int K = 0; K < seg.m_AddrIncrSegment.size(); K++) {
                    addrIncrSeg = seg.m_AddrIncrSegment.get(K);
                    // Rows of an increment range run from m_nFirstLine up to, but not including,
                    // m_nLastLine, while its last address is inclusive. Example: first row 10,
                    // first address 0x1D000100 and increment 2 map row 13 to 0x1D000106.
                    if ((nListLine >= addrIncrSeg.m_nFirstLine) && (nListLine < addrIncrSeg.m_nLastLine)) {
                        lAddress = addrIncrSeg.m_lFirstAddr +
                                (nListLine - addrIncrSeg.m_nFirstLine) * addrIncrSeg.m_nAddrIncr;
                        break;
                    } else if (nListLine == seg.m_nBreakLine) {
                        return (lAddress);
                    }
                }
            } else {
                if ((nListLine >= seg.m_nFirstLine) && (nListLine <= seg.m_nLastLine)) {
                    // Inverse of the row formula in LookupListLineFromAddress: with 16 bytes per
                    // line, row 2052 in a segment whose first row is 2050 and first address is
                    // 0x1D000000 gives 0x1D000000 + 2 * 16 = 0x1D000020.
                    lAddress = seg.m_ulFirstAddr + (nListLine - seg.m_nFirstLine) * m_nBytesPerLine;
                    break;
                } else if (nListLine == seg.m_nBreakLine) {
                    // A header row stops the search and leaves -1.
                    break;
                }
            }
        } // enumerate segments
        return (lAddress);
    }

    /*------------------------------------------------------------------------
    LookupAddrIncrFromAddress
    ARGS: lAddress
    Return the address Increment based on the lAddress.
    ------------------------------------------------------------------------*/
    public int LookupAddrIncrFromAddress(long lPhysAddress) {
        // 4 is returned when the address lies in no increment range, which covers every address of
        // a segment that has no ranges.
        int nAddrIncr = 4; // default on error
        AddrIncrSegment addrIncrSeg;
        for (int J = 0; J < m_VNSegment.size(); J++) {
            VNSegment seg = m_VNSegment.get(J);
            if (!seg.m_AddrIncrSegment.isEmpty()) {
                for (int K = 0; K < seg.m_AddrIncrSegment.size(); K++) {
                    addrIncrSeg = seg.m_AddrIncrSegment.get(K);
                    if ((lPhysAddress >= addrIncrSeg.m_lFirstAddr) && (lPhysAddress <= addrIncrSeg.m_lLastAddr)) {
                        nAddrIncr = addrIncrSeg.m_nAddrIncr;
                        // This break ends only the range scan, so a range in a later segment that
                        // also holds the address overrides this one.
                        break;
                    }
                }
            }
        } // enumerate segments
        return (nAddrIncr);
    }

    /** LookupSegmentFromListLine
     * ARGS: nListLine
     * Return the Index into m_VNSegment based on the line number in the
     * target window list box
     * @param nListLine
     * @return
     */
    public int LookupSegmentFromListLine(int nListLine) {
        // Gives the first segment whose data rows or header row hold the line. Because nSeg is set
        // before each test, a line in no segment yields the last index, and -1 comes only from an
        // empty vector.
        int nSeg = -1;
        for (int J = 0; J < m_VNSegment.size(); J++) {
            nSeg = J;
            VNSegment seg = m_VNSegment.get(J);
            if ((nListLine >= seg.m_nFirstLine) && (nListLine <= seg.m_nLastLine)) {
                break;
            } else if (nListLine == seg.m_nBreakLine) {
                break;
            }
        } // enumerate segments
        return (nSeg);
    }

    /*-------------------------------------------------------------------------
    GetDisplayedAddressRange
    Get the displayed address range of the target window

    ARGS: nFirstRow, nLastRow
     -------------------------------------------------------------------------*/
    boolean GetDisplayedAddressRange(int nFirstRow, int nLastRow) {
        // For each segment, a first row inside it gives the address of that row. The span ends at
        // nLastRow or at the segment's last row, whichever comes first. The method returns true in
        // every case.
        int nLastSegLine = 0;
        long lAddress = 0;
        long lLastAddress = 0;
        int ulSize = 0;

        for (int J = 0; J < m_VNSegment.size(); J++) {
            VNSegment seg = m_VNSegment.get(J);
            // Ignore an attempt to start the search on a segment boundary
            if (nFirstRow == seg.m_nBreakLine) {
                nFirstRow++;
            }

            if ((nFirstRow >= seg.m_nFirstLine) && (nFirstRow <= seg.m_nLastLine)) {
                lAddress = seg.m_ulFirstAddr + (nFirstRow - seg.m_nFirstLine) * m_nBytesPerLine;
                nLastSegLine = nLastRow;
                if (nLastSegLine > seg.m_nLastLine) {
                    nLastSegLine = seg.m_nLastLine;
                    // A span that runs past this segment is clipped to its last row. The next
                    // search starts two rows on, past the next segment's header row, which sits
                    // right after this last row.
                    nFirstRow = seg.m_nLastLine + 2; // jump the segment boundary
                }
                lLastAddress = seg.m_ulFirstAddr + (nLastSegLine - seg.m_nFirstLine) * m_nBytesPerLine;
                // Size counts whole rows inclusively: rows 1 to 3 of a segment at 16 bytes per
                // line give (32 - 0) + 16 = 48 bytes.
                ulSize = (int) ((lLastAddress - lAddress) + (long) m_nBytesPerLine);
            }
        }
        return (true);
    }

    /**
     * One default segment of a subfamily table. It holds an address range and an index into the
     * device memories. Its display name comes from BundleMessages.getBundleMessage with a bundle
     * key and a fallback text.
     */
    static class VNInit {

        VNInit(int first, int last, int index, String bundleID, String defaultName) // Constructor
        {
            ulFirst = first;
            ulLast = last;
            nMemoryIndex = index;
            szSegName = BundleMessages.getBundleMessage(bundleID, defaultName);
        }
        int ulFirst;
        int ulLast;
        int nMemoryIndex = 0;
        String szSegName;
    };
    /**
     * Row 0 is the default, row 1 is used for PIC32MZ and row 2 for MEC, as chosen in
     * InitVNSegments. Each row ends with an entry whose ulLast is -1, which stops the build loop,
     * so that entry must stay last in every row.
     */
    private static final MemorySegments.VNInit[][] vnInit = {
        {
            new VNInit(0x000000, 0x007fff, MCHPDevice.eDeviceMemory.eMemFileReg.ordinal(), "Memory_Segment_Name_RAM", "Data Memory."),
            new VNInit(0x1d000000, 0x1d07ffff, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Segment_Name_FLASH", "Program Memory."),
            new VNInit(0x1FC00000, 0x1FC02FEF, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_BOOT", "Boot Flash Memory."),
            new VNInit(-1, -1, 0, "", "")
        },
        {
            new VNInit(0x00000000, 0x00007FFF, MCHPDevice.eDeviceMemory.eMemFileReg.ordinal(), "Memory_Segment_Name_RAM", "Data Memory."),
            new VNInit(0x1D000000, 0x1D1FFFFF, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Segment_Name_FLASH", "Program Memory."),
            new VNInit(0x1FC00000, 0x1FC0FEFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Lower_Boot_Alias", "Lower Boot Alias."),
            new VNInit(0x1FC10000, 0x1FC13FFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Lower_Boot_Alias_Last_Page", "Lower Boot Alias Last Page."),
            new VNInit(0x1FC20000, 0x1FC33FFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Upper_Boot_ALias", "Upper Boot Alias."),
            new VNInit(0x1FC40000, 0x1FC4FEFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Boot_1", "Boot Flash 1."),
            new VNInit(0x1FC50000, 0x1FC53FFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Boot_1_Last_Page", "Boot Flash 1 Last Page."),
            new VNInit(0x1FC60000, 0x1FC6FEFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Boot_2", "Boot Flash 2."),
            new VNInit(0x1FC70000, 0x1FC73FFC, MCHPDevice.eDeviceMemory.eMemBoot.ordinal(), "Memory_Segment_Name_Boot_2_Last_Page", "Boot Flash 2 Last Page."),
            new VNInit(-1, -1, 0, "", "")
        },
        {
            new VNInit(0x1FCF0000, 0x1FD17FFF, MCHPDevice.eDeviceMemory.eMemProgram.ordinal(), "Memory_Segment_Name_Code", "Code."),
            new VNInit(0x1FD18000, 0x1FD1FFFF, MCHPDevice.eDeviceMemory.eMemFileReg.ordinal(), "Memory_Segment_Name_RAM", "Data Memory."),
            new VNInit(-1, -1, 0, "", "")
        },
    };

    /*-----------------------------------------------------------------------------
    InitVNSegments

    ARGS: session, eCvtKind, device
    -----------------------------------------------------------------------------*/
    public boolean InitVNSegments(Assembly session, TableModelKind.eModelKind eCvtKind, MCHPDevice device) {
        // Returns false only when session is null. A null device leaves an empty segment list and
        // still returns true.
        VNSegment seg = null;
        String prefixSpaces = "  ";
        if (!(session instanceof Assembly)) {
            return false;
        }
        m_Session = session;
        m_MCHPDevice = device;
        // The VATT and ITranslator come from the session lookup and are used later when segments
        // are split into increment ranges.
        m_Vatt = m_Session.getLookup().lookup(VATT.class);
        m_Translator =  m_Session.getLookup().lookup(ITranslator.class);
        m_VNSegment = new Vector<VNSegment>();
        m_eCvtKind = eCvtKind;
        int initIndex = 0;
        if (eCvtKind == TableModelKind.eModelKind.eCVNHex) {
            m_nBytesPerLine = 16;
        } else if (eCvtKind == TableModelKind.eModelKind.eCVNSym) {
            m_nBytesPerLine = 4;
        } else {
            // Any other view kind fails this assertion when assertions are enabled; otherwise
            // m_nBytesPerLine keeps its earlier value.
            assert (false);
        }
        m_nListItemCount = 0;
        if (m_MCHPDevice instanceof MCHPDevice) {
            // PIC32MZ selects table row 1 and MEC row 2; any other subfamily keeps row 0.
            FamilyDefinitions.SubFamily subFamily = m_MCHPDevice.getSubFamily();
            if (subFamily == FamilyDefinitions.SubFamily.PIC32MZ) {
                initIndex = 1;
            } else if (subFamily == FamilyDefinitions.SubFamily.MEC) {
                initIndex = 2;
            }
            for (int J = 0; vnInit[initIndex][J].ulLast != -1; J++) {
                seg = new VNSegment();
                seg.m_ulFirstAddr = vnInit[initIndex][J].ulFirst;
                seg.m_ulLastAddr = vnInit[initIndex][J].ulLast;
                seg.m_nMemoryIndex = vnInit[initIndex][J].nMemoryIndex;
                seg.m_strSegName = prefixSpaces + vnInit[initIndex][J].szSegName;
                // When the device has a memory at the segment's memory index, that memory's range
                // replaces the table's default range.
                MCHPMemory memory = m_MCHPDevice.getMCHPMemory(seg.m_nMemoryIndex);
                if (memory instanceof MCHPMemory) {
                    // boot segments on PIC32MZ keep their hardcoded addresses, all others take the device memory range
                    if (!((subFamily == FamilyDefinitions.SubFamily.PIC32MZ) && (memory.m_ClassMemory == BootMemory.class))) {
                        seg.m_ulFirstAddr = memory.m_ulMemoryBaseAddr;
                        seg.m_ulLastAddr = memory.m_ulMemoryEndAddr;
                    }
                }
                // Each segment takes a header row at the current count, then its data rows.
                // Example with 16 bytes per line, range 0x0000 to 0x7FFF and a start count of 0:
                // break row 0, first row 1, rem = 0x7FFF / 16 = 2047, last row 2048. The count
                // then becomes 2049, the next segment's break row.
                seg.m_nBreakLine = m_nListItemCount;
                seg.m_nFirstLine = ++m_nListItemCount;
                int rem = (int) (((seg.m_ulLastAddr - seg.m_ulFirstAddr) / m_nBytesPerLine));
                seg.m_nLastLine = m_nListItemCount + rem;
                m_nListItemCount = seg.m_nLastLine + 1;
                m_ulLastAddress = seg.m_ulLastAddr;
                m_VNSegment.add(seg);
            }
        }
        return (true);
    }

    /**
     * Runs only for MEC devices. Each instruction region of the part's main partition, taken in
     * order, overwrites the range of the segment at the same position. Regions and segments must
     * therefore line up, with no more regions than segments. fixupLines runs only when some range
     * changed, and the method returns false.
     */
    public boolean updateIpswichInstSegments() {
        boolean bRet = false;
        long begin = 0;
        long end = 0;
        int nSeg = 0;
        Region r;
        VNSegment seg;
        FamilyDefinitions.SubFamily subFamily = m_MCHPDevice.getSubFamily();
        if (subFamily == FamilyDefinitions.SubFamily.MEC) {
            xPIC pic = m_MCHPDevice.getXPIC();
            if (pic instanceof xPIC) {
                List<Node> regs = pic.getMainPartition().getInstRegions();
                boolean bUpdated = false;
                Iterator<Node> i = regs.iterator();
                while (i.hasNext()) {
                    seg = m_VNSegment.get(nSeg);
                    r = new Region(i.next());
                    begin = r.getBeginAddr();
                    // getEndAddr is reduced by one to give the inclusive last address that
                    // segments keep.
                    end = r.getEndAddr() - 1;
                    r.getID();
                    r.getSize();
                    if (begin != seg.m_ulFirstAddr || end != seg.m_ulLastAddr) {
                        seg.m_ulFirstAddr = begin;
                        seg.m_ulLastAddr = end;
                        bUpdated = true;
                    }
                    if (nSeg < m_VNSegment.size()) {
                        nSeg++;
                    }
                }
                if (bUpdated) {
                    fixupLines();
                }
            }
        }
        return (bRet);
    }

    /**
     * Splits the segments into address increment segments: 2-byte increments
     * for the MIPS16 subprograms and 4-byte increments for the gaps between them.
     *
     * @return
     */
    public int updateSegmentsForInstructionAddressIncrement() {

        int linesAdded = 0;
        int nSeg = 0;
        int nLastSeg = -1;
        long startAddress = 0;
        long endAddress = 0L;
        long lGapStartAddr = 0L;
        boolean bFirstSegment = true;
        String strFuncName = "";
        VNSegment seg;
        // Needs InitVNSegments to have supplied a translator and a device. Without them no ranges
        // are added, but fixupLines still runs.
        if ((m_Translator instanceof ITranslator) && (m_MCHPDevice instanceof MCHPDevice)) {
            ArrayList<MIPS16SubProgramInfo> subInfo = null;
            try {
                // A null list, or any exception from the translator, ends the pass before
                // fixupLines runs.
                subInfo = m_Translator.getMIPS16SubProgramInfo();
                if (subInfo == null) {
                    return (linesAdded);
                }
            } catch (Exception ex) {
                MPLABLogger.mplog.log(Level.FINE, String.format("Displays:updateSegmentsForInstructionAddressIncrement:Trans\n %s", ex.getMessage()));
                return (linesAdded);
            }
            int count = 0;
            for (MIPS16SubProgramInfo sub : subInfo) {
                count = 0;
                startAddress = sub.loPCAddress();
                endAddress = sub.hiPCAddress();
                strFuncName = sub.getFunctionName();

                if (DEBUG_SEGMENTS) {
                    String dbgStr = String.format("MIPS16 %4d %8X %8X %s ", ++count, startAddress, endAddress, strFuncName);
                    System.out.println(dbgStr);
                }

                for (nSeg = 0; nSeg < m_VNSegment.size(); nSeg++) {
                    seg = m_VNSegment.get(nSeg);
                    // Subprogram bounds are converted to physical addresses through VATT so they
                    // can be compared with segment ranges. A subprogram goes to the first segment
                    // that holds both bounds; one that no segment holds adds nothing.
                    startAddress = m_Vatt.GetPhysicalAddress(startAddress);
                    endAddress = m_Vatt.GetPhysicalAddress(endAddress);
                    if ((startAddress >= seg.m_ulFirstAddr) && (endAddress <= seg.m_ulLastAddr)) {
                        // The gap start is seeded from a segment's first address only at the first
                        // match. After that it carries from one subprogram's end to the next, so
                        // gaps come out in order only when subprograms arrive sorted by address.
                        if (true == bFirstSegment) {
                            lGapStartAddr = seg.m_ulFirstAddr;
                            bFirstSegment = false;
                        }
                        // Add the gap segment
                        if (startAddress > lGapStartAddr) {
                            if (DEBUG_SEGMENTS) {
                                String out = String.format("GapSeg %8X %8X", lGapStartAddr, startAddress);
                                System.out.println(out);
                            }
                            // Example in a segment starting at 0x1D000000, with a subprogram from
                            // 0x1D000100 to 0x1D000120: the gap range is 0x1D000000 to 0x1D0000FC
                            // stepping by 4, the subprogram range is 0x1D000100 to 0x1D00011E
                            // stepping by 2, and the next gap starts at 0x1D000120.
                            addAddressIncrementSegment(nSeg, 4, lGapStartAddr, startAddress - 4, "");
                        }
                        // Add the SubProgram Range
                        if (DEBUG_SEGMENTS) {
                            String out = String.format("RegSeg %8X %8X", startAddress, endAddress - 2);
                            System.out.println(out);
                        }
                        addAddressIncrementSegment(nSeg, 2, startAddress, endAddress - 2, strFuncName);
                        lGapStartAddr = endAddress;
                        nLastSeg = nSeg;
                        break;
                    }
                }
            }
            // nLastSeg is the index of the segment that held the last matched subprogram, or -1
            // if no subprogram matched a segment.
            if (nLastSeg >= 0) {
                // Continuing the example, the final gap runs from 0x1D000120 to the segment's last
                // address, stepping by 4.
                seg = m_VNSegment.get(nLastSeg);
                // Add the Final Gap segment
                if (lGapStartAddr < seg.m_ulLastAddr) {
                    // The final gap is attached to the segment that held the last subprogram.
                    addAddressIncrementSegment(nLastSeg, 4, lGapStartAddr, seg.m_ulLastAddr, "");
                }
            }
        }
        // Runs whether or not ranges were added; when no segment has ranges, fixupLines leaves the
        // row numbers as they are.
        fixupLines();
        return (linesAdded);
    }

    /** Adds an address increment segment to the VN segment at indexVNSegment.
     *
     * @param indexVNSegment Index of the VN segment
     * @param lAddressIncrement The Address Increment
     * @param firstAddress First address of the range
     * @param lastAddress Last address of the range
     * @param strFuncName The name of the MIPS16 subprogram
     * @return The number of lines added, always 0.
     */
    private int addAddressIncrementSegment(int indexVNSegment, int lAddressIncrement, long firstAddress, long lastAddress, String strFuncName) {
        // An index outside the vector adds nothing. Ranges are appended, so their order in the
        // segment follows call order, which fixupLines and the lookups use as row order. The new
        // range's row numbers stay 0 until fixupLines runs.
        int linesAdded = 0;

        if (indexVNSegment >= 0 && indexVNSegment < m_VNSegment.size()) {
            VNSegment segment = m_VNSegment.get(indexVNSegment);
            AddrIncrSegment newSeg = new AddrIncrSegment();
            newSeg.m_lFirstAddr = firstAddress;
            newSeg.m_lLastAddr = lastAddress;
            newSeg.m_nAddrIncr = lAddressIncrement;
            newSeg.strFuncName = strFuncName;
            segment.m_AddrIncrSegment.add(newSeg);
            m_VNSegment.setElementAt(segment, indexVNSegment);
        }
        return linesAdded;
    }

    // Set the line numbers for segments with address increments
    public int fixupLines() {
        // Renumbering starts at the first segment that has increment ranges, and segments before
        // it keep their rows. Every later segment moves down to follow, keeps its row count, and
        // has one header row before it.
        int linesAdded = 0;
        VNSegment VNseg;
        AddrIncrSegment addrIncrSeg;
        int firstLine = 0;
        int lastLine = 0;
        boolean bUpdateVNSeg = false;

        if (!(m_VNSegment instanceof Vector)) {
            return (0);
        }

        for (int J = 0; J < m_VNSegment.size(); J++) {
            VNseg = m_VNSegment.get(J);
                // Fix up Virtual Node line numbers
            if (!VNseg.m_AddrIncrSegment.isEmpty()) {
                bUpdateVNSeg = true;
                int K;
                firstLine = VNseg.m_nFirstLine;
                lastLine = VNseg.m_nLastLine;
                int lineCount = 0;
                for (K = 0; K < VNseg.m_AddrIncrSegment.size(); K++) {
                    addrIncrSeg = VNseg.m_AddrIncrSegment.get(K);
                    addrIncrSeg.m_nFirstLine = firstLine;
                    lineCount = (int) (addrIncrSeg.m_lLastAddr - addrIncrSeg.m_lFirstAddr);
                    // An increment below 2 is raised to 2, which also keeps the division below
                    // from failing on 0.
                    addrIncrSeg.m_nAddrIncr = Math.max(2, addrIncrSeg.m_nAddrIncr);
                    // Example: a range from 0x1D000100 to 0x1D00010E stepping by 2 and starting at
                    // row 10 gives 10 + 14 / 2 + 1 = 18 as m_nLastLine. The lookups treat that end
                    // as exclusive, so rows 10 to 17 cover its eight steps, and the next range
                    // starts at row 19.
                    addrIncrSeg.m_nLastLine = firstLine + lineCount / addrIncrSeg.m_nAddrIncr + 1;
                    VNseg.m_AddrIncrSegment.setElementAt(addrIncrSeg, K);
                    firstLine = addrIncrSeg.m_nLastLine + 1;
                    lastLine = firstLine;
                }
                // lastLine is one past the last range's m_nLastLine, so the segment's last row
                // becomes that m_nLastLine.
                VNseg.m_nLastLine = lastLine - 1;
                firstLine = lastLine + 1;
                m_VNSegment.setElementAt(VNseg, J);
            }
            if (bUpdateVNSeg) {
                // lineCount keeps the segment's row span, so a moved segment stays the same size.
                int lineCount = VNseg.m_nLastLine - VNseg.m_nFirstLine;
                // Segments without increment ranges are moved down to follow the renumbered
                // lines.
                if (VNseg.m_AddrIncrSegment.isEmpty()) {
                    VNseg.m_nBreakLine = firstLine - 1;
                    VNseg.m_nFirstLine = firstLine;
                }
                VNseg.m_nLastLine = VNseg.m_nFirstLine + lineCount;
                // The next segment's header row is this segment's last row plus one, and its first
                // data row is the last row plus two, matching the layout InitVNSegments builds.
                firstLine = VNseg.m_nLastLine + 2;
                m_VNSegment.setElementAt(VNseg, J);
            }
        } // iterate VNSegments
        return linesAdded;
    }
}
