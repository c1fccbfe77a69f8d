/*
 * Tracks the working, STATUS and bank select registers of the current device and turns their
 * values into status bar text. Initialize finds each register's address and memory model from the
 * device description, builds a range table covering that register and, when the table is not
 * empty, attaches this object as an observer on that memory; deInit detaches them again. Memory
 * events arrive in Update, which either re-reads memory from the target or asks the panel to
 * redraw. updateStatusFlags then reads each shown register and rewrites the public strings that
 * the panel fetches through the getters. PIC32 devices skip all register setup and reading.
 */
package com.microchip.mplab.debugger.mdb.statustoolbar;

import com.microchip.crownking.Pair;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryEvent;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.util.observers.Observer;
import com.microchip.mplab.util.observers.Subject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

public class DataStatusFlags implements Observer {

    StatusToolbarPanel m_Panel;
    Assembly m_Assembly;

    MemoryModel m_WRegMem;
    MemoryModel m_StatusRegMem;
    MemoryModel m_BankRegMem;
    MemoryRangeTable m_MrtWReg;
    MemoryRangeTable m_MrtStatus;
    MemoryRangeTable m_MrtBankReg;
    /**
     * Display strings written by the Update*Reg methods; Initialize sets the WREG and STATUS
     * strings to empty, while m_STATUSBAR_BANK stays null until UpdateBankReg first runs.
     */
    public String m_STATUSBAR_WREG;
    public String m_STATUSBAR_STATUSREG;
    public String m_STATUSBAR_BANK;

    xPIC m_pic;

    FamilyDefinitions.Family m_FDFamily;
    FamilyDefinitions.SubFamily m_SubFamily;
    /**
     * Set by the Init*Reg methods; they decide which registers updateStatusFlags reads.
     */
    boolean m_bShowWReg;
    boolean m_bShowStatusReg;
    boolean m_bShowBankReg;
    long m_WRegAddress;
    long m_StatusRegAddress;
    long m_BankRegAddress;
    /**
     * Word size and address increment of each register's memory, clamped to at least 1 before they
     * size the range tables.
     */
    long m_WRegWordSize;
    long m_StatusRegWordSize;
    long m_BankRegWordSize;
    long m_WRegAddrIncr;
    long m_StatusRegAddrIncr;
    long m_BankRegAddrIncr;
    /**
     * Bit field of the bank select register that holds the bank number; InitBankReg sets it
     * nonzero whenever it turns on m_bShowBankReg, which the shift loop in UpdateBankReg relies on
     * to end.
     */
    byte m_BankRegMask;

    /**
     * One display rule for STATUS: mask selects the bits; a flag prints set when any masked bit is
     * 1 and reset otherwise, and a high-list entry with symbolic false prints set followed by the
     * masked value as a number.
     */
    class STATUS_BIT {

        int mask;
        boolean symbolic;
        public String set;
        public String reset;
    }
    /**
     * The low list is filled for every non-PIC32 family and printed first; the high list is filled
     * only for 16-bit families.
     */
    ArrayList<STATUS_BIT> m_LowStatusBits = new ArrayList<STATUS_BIT>();
    ArrayList<STATUS_BIT> m_HighStatusBits = new ArrayList<STATUS_BIT>();

    DataStatusFlags(StatusToolbarPanel panel) {

        m_Panel = panel;

    }

    /**
     * Each DeInit detaches its range, if attached, and nulls its memory model, so a later Update*
     * call reads nothing.
     */
    boolean deInit() {
        DeInitWReg();
        DeInitStatusReg();
        DeInitBankReg();
        return true;
    }

    /**
     * Returns false, with no registers set up, when assembly is null or an xPIC device reports no
     * family. Otherwise it clears the WREG and STATUS text and, except on PIC32, rebuilds all
     * three observers. Each Init*Reg detaches the previous setup first, so repeated calls do not
     * leave old ranges attached.
     */
    boolean Initialize(Assembly assembly) {

        boolean bRet = false;
        m_Assembly = assembly;

        if (!(m_Assembly instanceof Assembly)) {
            return bRet;
        }

        m_pic = m_Assembly.GetDevice();
        if (m_pic instanceof xPIC) {
            m_FDFamily = m_pic.getFamily();

            if (m_FDFamily == null) {
                return bRet;
            }
        }

        m_STATUSBAR_WREG = new String();

        m_STATUSBAR_STATUSREG = new String();

        bRet = true;

        if (m_FDFamily == FamilyDefinitions.Family.PIC32) {          // PIC32 no wreg
            return bRet;
        }

        InitWReg();
        InitStatusReg();
        InitBankReg();

        return bRet;
    }

    /**
     * Always returns true; only the registers whose show flag was set are re-read.
     */
    public boolean updateStatusFlags() {

        if (m_FDFamily == FamilyDefinitions.Family.PIC32) {          // PIC32 no wreg
            return true;
        }

        if (m_bShowWReg) {
            UpdateWReg();
        }

        if (m_bShowStatusReg) {
            UpdateStatusReg();
        }

        if (m_bShowBankReg) {
            UpdateBankReg();
        }
        return true;

    }

    public String getStatusReg() {
        return m_STATUSBAR_STATUSREG;
    }

    public String getStatusWReg() {
        return m_STATUSBAR_WREG;
    }

    public String getStatusBank() {
        return m_STATUSBAR_BANK;
    }

    /**
     * Observer callback from the physical memories. REFRESH_REQUESTED is ignored. For an event
     * with addresses, OUT_OF_SYNCH re-reads that range from the target, and MEMORY_CHANGED asks
     * the panel to redraw through updateDebugRunState. An event without addresses, other than
     * OUT_OF_SYNCH, triggers refreshAttachedMemories(0, 0).
     */
    public void Update(Object what) {

        if (what instanceof MemoryEvent) {

            MemoryEvent e = (MemoryEvent) what;

            Iterator<MemoryRange> i;

            MemoryEvent.EVENTS evt = e.EventType();

            if (evt == MemoryEvent.EVENTS.REFRESH_REQUESTED) {
                return;
            } else if (e.HasAddresses()) {

                // Only the first affected range is examined; any further ranges in the same event
                // are not looked at.
                i = e.AffectedAddresses().iterator();
                MemoryRange m = i.next();
                long startAddress;
                long size;

                startAddress = m.Address();
                size = m.Size();
                if (evt == MemoryEvent.EVENTS.OUT_OF_SYNCH) {

                    refreshAttachedMemories(startAddress, size);
                } else if (evt == MemoryEvent.EVENTS.MEMORY_CHANGED) {
                    boolean bProcess = true;

                    long beginAddress;

                    beginAddress = startAddress;

                    // Check for wreg address change
                    if (m_MrtWReg instanceof MemoryRangeTable) {
                        if (m_MrtWReg.Contains(beginAddress)) {
                            bProcess = true;
                        }
                    }

                    // Check for status address change
                    if (!bProcess) {
                        if (m_MrtStatus instanceof MemoryRangeTable) {
                            if (m_MrtStatus.Contains(beginAddress)) {
                                bProcess = true;
                            }
                        }

                        if (!bProcess) {
                            if (m_MrtBankReg instanceof MemoryRangeTable) {
                                if (m_MrtBankReg.Contains(beginAddress)) {
                                    bProcess = true;
                                }
                            }
                        }
                    }

                    if (bProcess) {

                        if (m_Panel instanceof StatusToolbarPanel) {
                            m_Panel.updateDebugRunState();
                        }
                    }
                    return;
                }
            } else {
                // With address 0, WREG and STATUS are refreshed only if they sit at address 0,
                // while the bank register memory is refreshed in any case.
                if (evt != MemoryEvent.EVENTS.OUT_OF_SYNCH) { // There might be no address.
                    refreshAttachedMemories(0, 0);
                }
            }

        }
    }

    /**
     * A null table is returned unchanged, so callers can assign the result back without a check.
     */
    public MemoryRangeTable addToMemoryRange(MemoryRangeTable mrt, long lAddress, long lSize) {

        if (mrt instanceof MemoryRangeTable) {
            mrt.Add(lAddress, lSize);   // Add also calls InsertByAddress

        }

        return mrt;
    }

    /**
     * Subscribes this object to the physical memory behind mm for just the ranges in mrt. Returns
     * false when mm or mrt is null or the model has no physical memory.
     */
    public boolean attachMemoryRange(MemoryModel mm, MemoryRangeTable mrt) {

        boolean bRet = false;
        if (mm == null) {
            return bRet;
        }

        PhysicalMemory mem = mm.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) {
            if (!(mrt instanceof MemoryRangeTable)) {
                return false;
            }

            ((Subject) mem).Attach(this, mrt.GetMemoryRanges());
            bRet = true;
        }
        return bRet;
    }

    /**
     * Reverses attachMemoryRange and then clears mrt, so the same ranges cannot be detached twice;
     * an empty table is left alone.
     */
    public boolean detachMemoryRange(MemoryModel mm, MemoryRangeTable mrt) {

        boolean bRet = false;
        if (mm == null) {
            return bRet;
        }

        PhysicalMemory mem = mm.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) {
            if (!(mrt instanceof MemoryRangeTable)) {
                return false;
            }

            if (!mrt.IsEmpty()) {
                ((Subject) mem).Detach(this, mrt.GetMemoryRanges());
                mrt.Clear();
            }

        }
        return bRet;
    }

    /**
     * WREG and STATUS are refreshed only when lAddress equals their address exactly. For example,
     * an out-of-sync event starting at 0x0A refreshes STATUS only if m_StatusRegAddress is 0x0A.
     * The bank memory is refreshed for any address. Always returns true.
     */
    public boolean refreshAttachedMemories(long lAddress, long lSize) {
        if (m_WRegMem instanceof MemoryModel) {
            long WRegAddress = m_WRegAddress;

            if (WRegAddress == lAddress) {
                refreshTargetAddresses(m_WRegMem, lAddress, lSize);
            }
        }

        if (m_StatusRegMem instanceof MemoryModel) {
            long StatusAddress = m_StatusRegAddress;

            if (StatusAddress == lAddress) {
                refreshTargetAddresses(m_StatusRegMem, lAddress, lSize);
            }
        }

        if (m_BankRegMem instanceof MemoryModel) {
            refreshTargetAddresses(m_BankRegMem, lAddress, lSize);
        }
        return true;
    }

    /**
     * Re-reads lSize units starting at lAddress from the target into the memory model. A
     * NegativeArraySizeException or NullPointerException from the read is printed and yields
     * false.
     */
    public boolean refreshTargetAddresses(MemoryModel mm, long lAddress, long lSize) {
        boolean bRet = false;
        if (mm == null) {
            return bRet;
        }

        PhysicalMemory mem = mm.GetPhysicalMemory();

        if (mem instanceof PhysicalMemory) {
            try {
                mem.RefreshFromTarget(lAddress, lSize);
                bRet = true;
            } catch (NegativeArraySizeException ex) {
                System.out.println(ex.getMessage());
            } catch (NullPointerException np) {
                System.out.println(np.getMessage());
            }
        }
        return bRet;
    }

    /**
     * Returns the address of the first SFR named STATUS, ALUSTA or SR, ignoring case. Returns -1
     * when nothing matches, when the device is not an xPIC, or when a NumberFormatException is
     * thrown during the scan.
     */
    long getStatusSFRAddress() {

        long lAddress = -1;
        long nAddr;

        Node node_reg;

        if (!(m_pic instanceof xPIC)) {
            return lAddress;
        }

        try {

            // The break keeps the first match in the map's iteration order.
            for (Map.Entry<Long, Node> entry : m_pic.getAddrOntoSFR().entrySet()) {
                nAddr = entry.getKey();
                node_reg = entry.getValue();

                Register reg = new Register(node_reg);

                // look for name, compare
                if (reg instanceof Register) {
                    String name;

                    name = reg.getName();
                    if (name.equalsIgnoreCase("STATUS")
                            || name.equalsIgnoreCase("ALUSTA")
                            || name.equalsIgnoreCase("SR")) {
                        lAddress = nAddr;
                        break;
                    }
                }
            }

        } catch (NumberFormatException nfe) {
            return lAddress;
        }
        return lAddress;

    }

    void DeInitWReg() {
        if (m_WRegMem instanceof MemoryModel) {
            if (m_MrtWReg instanceof MemoryRangeTable) {
                if (!m_MrtWReg.IsEmpty()) {
                    detachMemoryRange(m_WRegMem, m_MrtWReg);
                }
            }
            m_WRegMem = null;
        }
    }

    /**
     * Takes the working register from the device description. Its memory follows the register's
     * parent region element: a name containing NMMR selects the NMMR memory, and any other name
     * selects file registers. If no model is found, Baseline and non-enhanced Midrange devices
     * fall back to NMMR at address 0, and all other families fall back to file registers at the
     * reported address, raised to 0 if negative. With no working register, the WREG text is set to
     * empty.
     */
    void InitWReg() {

        DeInitWReg();

        m_bShowWReg = false;
        m_WRegAddress = 0;

        Pair<Long, Node> picPair = m_pic.getWorkingRegister();
        if (picPair instanceof Pair) {
            Node node_reg;
            m_bShowWReg = true;
            m_WRegAddress = picPair.first;
            node_reg = picPair.second;

            if (node_reg instanceof Node) {
                Node region_node = node_reg.getParentNode();
                if (region_node instanceof Node) {

                    if (region_node.getLocalName().contains("NMMR")) {
                        m_WRegMem = (MemoryModel) m_Assembly.getLookup().lookup(NMMR.class);
                    } else {
                        m_WRegMem = (MemoryModel) m_Assembly.getLookup().lookup(FileRegisters.class);
                    }
                }
            }

            // No memory from the register's region, so choose by family
            if (!(m_WRegMem instanceof MemoryModel)) {

                boolean b16Family = false;
                boolean b16enh = false;

                FamilyDefinitions.SubFamily subfam = m_pic.getSubFamily();
                if (m_FDFamily == FamilyDefinitions.Family.Baseline
                        || m_FDFamily == FamilyDefinitions.Family.Midrange) {
                    b16Family = true;
                    if (subfam == FamilyDefinitions.SubFamily.MidrangeEnh) {
                        b16enh = true;
                    }

                }
                if (b16Family && (!b16enh)) {

                    // Baseline and non-enhanced Midrange keep W at address 0 of NMMR
                    m_WRegAddress = 0;
                    m_WRegMem = (MemoryModel) m_Assembly.getLookup().lookup(NMMR.class);
                } else {
                    m_WRegAddress = Math.max(0, m_WRegAddress);
                    m_WRegMem = (MemoryModel) m_Assembly.getLookup().lookup(FileRegisters.class);
                }
            }

            if (m_WRegMem instanceof MemoryModel) {
                // Clamping to 1 keeps the range table from getting a zero word size or increment;
                // the watched range spans m_WRegWordSize units from the register address.
                m_WRegWordSize = Math.max(1, m_WRegMem.WordSize());
                m_WRegAddrIncr = Math.max(1, m_WRegMem.WordIncrement());
                // Determine the range of the register to observe
                m_MrtWReg = new MemoryRangeTable((int) m_WRegWordSize, (int) m_WRegAddrIncr);
                m_MrtWReg = addToMemoryRange(m_MrtWReg, m_WRegAddress, m_WRegWordSize);

                if (!m_MrtWReg.IsEmpty()) {
                    // Set up observer on WREG memory
                    attachMemoryRange(m_WRegMem, m_MrtWReg);
                }
            }
        } else {
            m_STATUSBAR_WREG = "";    // no WREG present in this device
        }
    }

    /**
     * Reads the word at the WREG address and formats it in hex with a 0x prefix, so 0x3c gives
     * W:0x3c. Without a memory model, the stored text is left unchanged and an empty string is
     * returned.
     */
    String UpdateWReg() {
        long val;
        String strWReg = new String();

        if (m_WRegMem instanceof MemoryModel) {

            val = m_WRegMem.GetPhysicalMemory().ReadWord(m_WRegAddress);

            strWReg = String.format("W:" + "%#x", val);
            m_STATUSBAR_WREG = strWReg;
        }
        return strWReg;
    }

    void DeInitStatusReg() {
        if (m_StatusRegMem instanceof MemoryModel) {
            if (m_MrtStatus instanceof MemoryRangeTable) {
                if (!m_MrtStatus.IsEmpty()) {
                    detachMemoryRange(m_StatusRegMem, m_MrtStatus);
                }
            }
        }

        m_StatusRegMem = null;
    }

    /**
     * STATUS always uses the file register memory, at the address from getStatusSFRAddress. The
     * bit decode tables are rebuilt at the end whether or not a memory was found.
     */
    void InitStatusReg() {

        DeInitStatusReg();

        if (m_FDFamily == FamilyDefinitions.Family.PIC32) {
            m_bShowStatusReg = false;
            return;     // PIC32 STATUS reg is invisible
        }
        m_bShowStatusReg = true;

        m_StatusRegWordSize = 0;
        m_StatusRegAddress = 0;

        m_StatusRegAddress = getStatusSFRAddress();
        m_StatusRegMem = (MemoryModel) m_Assembly.getLookup().lookup(FileRegisters.class);

        if (m_StatusRegMem instanceof MemoryModel) {
            m_StatusRegWordSize = Math.max(1, m_StatusRegMem.WordSize());
            m_StatusRegAddrIncr = Math.max(1, m_StatusRegMem.WordIncrement());
            // Determine the range of the register to observe
            m_MrtStatus = new MemoryRangeTable((int) m_StatusRegWordSize, (int) m_StatusRegAddrIncr);
            m_MrtStatus = addToMemoryRange(m_MrtStatus, m_StatusRegAddress, m_StatusRegWordSize);

            if (!m_MrtStatus.IsEmpty()) {
                // Set up observer on STATUS memory
                attachMemoryRange(m_StatusRegMem, m_MrtStatus);
            }
        }

        InitialStatusRegBits();
    }

    /**
     * Fills the decode tables for the family. 16-bit families get DC, N, OV, Z and C as flags,
     * plus OAB, SAB and a three-bit IP field in the high list. PIC18 gets N and OV ahead of the Z,
     * DC and C bits shared by all 8-bit families. List order is display order.
     */
    void InitialStatusRegBits() {

        STATUS_BIT sb;
        m_LowStatusBits.clear();
        m_HighStatusBits.clear();

        if (m_FDFamily.is16Bit()) {  // PIC24 and dsPIC
            sb = new STATUS_BIT();
            sb.mask = (0x0100);
            sb.set = "DC";
            sb.reset = "dc";
            m_LowStatusBits.add(sb);

            sb = new STATUS_BIT();
            sb.mask = (0x0008);
            sb.set = "N";
            sb.reset = "n";
            m_LowStatusBits.add(sb);
            sb = new STATUS_BIT();
            sb.mask = (0x0004);
            sb.set = "OV";
            sb.reset = "ov";
            m_LowStatusBits.add(sb);
            sb = new STATUS_BIT();
            sb.mask = (0x0002);
            sb.set = "Z";
            sb.reset = "z";
            m_LowStatusBits.add(sb);
            sb = new STATUS_BIT();
            sb.mask = (0x0001);
            sb.set = "C";
            sb.reset = "c";
            m_LowStatusBits.add(sb);

            // boolean bits
            sb = new STATUS_BIT();
            sb.mask = (0x0800);
            sb.symbolic = true;
            sb.set = "OAB";
            sb.reset = "oab";
            m_HighStatusBits.add(sb);

            sb = new STATUS_BIT();
            sb.mask = (0x0400);
            sb.symbolic = true;
            sb.set = "SAB";
            sb.reset = "sab";
            m_HighStatusBits.add(sb);

            // binary selection bits
            sb = new STATUS_BIT();
            // Mask 0xE0 covers bits 5 to 7, so UpdateStatusReg shifts by 5 and prints the value as
            // a number; bits 101 print as IP5.
            sb.mask = (0x000E0);
            sb.symbolic = false;
            sb.set = "IP";
            m_HighStatusBits.add(sb);
        } else {

            if (m_FDFamily == FamilyDefinitions.Family.PIC18) {
                sb = new STATUS_BIT();
                sb.mask = (0x10);
                sb.set = "N";
                sb.reset = "n";
                m_LowStatusBits.add(sb);
                sb = new STATUS_BIT();
                sb.mask = (0x08);
                sb.set = "OV";
                sb.reset = "ov";
                m_LowStatusBits.add(sb);
            }

            // Common bits to 8 bit families
            sb = new STATUS_BIT();
            sb.mask = (0x04);
            sb.set = "Z";
            sb.reset = "z";
            m_LowStatusBits.add(sb);

            sb = new STATUS_BIT();
            sb.mask = (0x02);
            sb.set = "DC";
            sb.reset = "dc";
            m_LowStatusBits.add(sb);

            sb = new STATUS_BIT();
            sb.mask = (0x01);
            sb.set = "C";
            sb.reset = "c";
            m_LowStatusBits.add(sb);
        }
    }

    /**
     * Each low-list bit prints its upper-case name when set and lower-case when clear, followed by
     * a space; a PIC18 value of 0x15 gives N ov Z dc C. The high-list text is then appended to the
     * stored field. The method returns only the high-list part, which is empty for 8-bit families.
     */
    String UpdateStatusReg() {

        String str = new String();
        StringBuilder strBld = new StringBuilder();
        long val = 0;

        if (m_StatusRegMem instanceof MemoryModel) {
            val = m_StatusRegMem.GetPhysicalMemory().ReadWord(m_StatusRegAddress);
            // Common to PIC18, PIC24/dsPIC and PIC16/PIC16E
            int I;
            int LastField = m_LowStatusBits.size();

            for (I = 0; I < LastField; I++) {
                STATUS_BIT bit = m_LowStatusBits.get(I);
                if ((val & bit.mask) > 0) {
                    strBld.append(bit.set);
                } else {
                    strBld.append(bit.reset);
                }
                strBld.append(" ");
            }
            m_STATUSBAR_STATUSREG = strBld.toString();
            if (!m_HighStatusBits.isEmpty()) {
                strBld = new StringBuilder();
                LastField = m_HighStatusBits.size();
                for (I = 0; I < LastField; ++I) {
                    STATUS_BIT bit = m_HighStatusBits.get(I);
                    if (bit.symbolic) {
                        if ((val & bit.mask) > 0) {
                            strBld.append(bit.set);
                        } else {
                            strBld.append(bit.reset);
                        }
                    } else {
                        long m, c;
                        m = bit.mask;
                        c = 0;

                        // Counts the mask's trailing zero bits to get the field's shift; 0xE0
                        // gives 5.
                        while ((m & 0x1) == 0) {
                            m >>= 1;
                            c = c + 1;
                        }

                        strBld.append(bit.set);
                        strBld.append((val & bit.mask) >> (int) c);
                    }
                    strBld.append(" ");
                }

                str = strBld.toString();
                if (m_STATUSBAR_STATUSREG.isEmpty()) {
                    m_STATUSBAR_STATUSREG = str;

                } else {
                    m_STATUSBAR_STATUSREG += str;
                }
            }
        }

        return str;
    }

    void DeInitBankReg() {
        if (m_BankRegMem instanceof MemoryModel) {
            if (m_MrtBankReg instanceof MemoryRangeTable) {
                if (!m_MrtBankReg.IsEmpty()) {
                    detachMemoryRange(m_BankRegMem, m_MrtBankReg);
                }
            }
        }

        m_BankRegMem = null;

    }

    /**
     * Finds the bank select register through its region element, as InitWReg does. If no model is
     * found, it falls back to NMMR only for the PIC12F529 and to file registers otherwise. The
     * mask is 0x0F on PIC18, 0x1F on enhanced Midrange and the PIC12F529, and otherwise 0x60 when
     * getBankSize returns more than 2, else 0x20.
     */
    void InitBankReg() {

        DeInitBankReg();

        m_bShowBankReg = false;
        m_StatusRegWordSize = 0;
        m_BankRegWordSize = 0;
        m_BankRegAddress = 0;

        Pair<Long, Node> picPair = m_pic.getBankSelectionRegister();
        if (picPair instanceof Pair) {
            Node node_reg;
            m_bShowBankReg = true;
            m_BankRegAddress = picPair.first;
            node_reg = picPair.second;

            if (node_reg instanceof Node) {
                Node region_node = node_reg.getParentNode();
                if (region_node instanceof Node) {

                    if (region_node.getLocalName().contains("NMMR")) {
                        m_BankRegMem = (MemoryModel) m_Assembly.getLookup().lookup(NMMR.class);
                    } else {
                        m_BankRegMem = (MemoryModel) m_Assembly.getLookup().lookup(FileRegisters.class);
                    }
                }
            }

            {
                boolean Is16Enh = false;
                boolean Is12Enh = false;

                FamilyDefinitions.SubFamily subfam = m_pic.getSubFamily();
                if (m_FDFamily == FamilyDefinitions.Family.Midrange) {
                    if (subfam == FamilyDefinitions.SubFamily.MidrangeEnh) {
                        Is16Enh = true;
                    }

                } else if (m_FDFamily == FamilyDefinitions.Family.Baseline) {
                    if (m_pic instanceof xPIC) {
                        String name = m_pic.getName();
                        if (name.equalsIgnoreCase("PIC12F529")) {
                            Is12Enh = true;
                        }
                    }
                }
                if (!(m_BankRegMem instanceof MemoryModel)) {
                    if (Is12Enh) {
                        m_BankRegMem = (MemoryModel) m_Assembly.getLookup().lookup(NMMR.class);
                    } else {
                        m_BankRegMem = (MemoryModel) m_Assembly.getLookup().lookup(FileRegisters.class);
                    }
                }

                if (m_BankRegMem instanceof MemoryModel) {
                    m_BankRegWordSize = Math.max(1, m_BankRegMem.WordSize());
                    m_BankRegAddrIncr = Math.max(1, m_BankRegMem.WordIncrement());
                    // Determine the range of the register to observe
                    m_MrtBankReg = new MemoryRangeTable((int) m_BankRegWordSize, (int) m_BankRegAddrIncr);
                    m_MrtBankReg = addToMemoryRange(m_MrtBankReg, m_BankRegAddress, m_BankRegWordSize);

                    if (!m_MrtBankReg.IsEmpty()) {
                        // Set up observer on bank select memory
                        attachMemoryRange(m_BankRegMem, m_MrtBankReg);
                    }
                }

                if (m_FDFamily == FamilyDefinitions.Family.PIC18) {
                    m_BankRegMask = 0x0F;
                } else if (Is16Enh || Is12Enh) {
                    m_BankRegMask = 0x1F;
                } else {
                    long val = m_pic.getBankSize();
                    // After the shift by 5, mask 0x60 yields values 0 to 3 and mask 0x20 yields 0
                    // or 1.
                    m_BankRegMask = (byte) (val > 2 ? 0x60 : 0x20);
                }
            }
        }
    }

    /**
     * Shifts the masked value down by the mask's trailing zero count. With mask 0x60, a read of
     * 0x40 prints bank 2; with mask 0x0F, a read of 0x23 prints bank 3. Without a memory model,
     * the stored text becomes empty.
     */
    String UpdateBankReg() {

        String str = new String();
        long val;
        long m = m_BankRegMask;
        long c = 0;

        if (m_BankRegMem instanceof MemoryModel) {
            while ((m & 0x1) == 0) {
                m >>= 1;
                c = c + 1;
            }
            val = m_BankRegMem.GetPhysicalMemory().ReadWord(m_BankRegAddress);
            str = String.format("bank %d ", (val & m_BankRegMask) >> (int) c);
        }
        m_STATUSBAR_BANK = str;
        return str;
    }

}
