/*
 * Reads a device's stack-pointer register and, for the enhanced midrange subfamily, a PCON
 * register, to report the stack-pointer value and its overflow and underflow bits. InitSTKPTR asks
 * the session's device whether the stack pointer is a file register and which family it belongs
 * to. From that it picks the memory class and register addresses, creates an MCHPMemory plus one
 * MPVar per register, and records their one-byte addresses in a shared range table.
 * refreshAddresses pulls those ranges from the target and UpdateSTKPTR rereads the variables; the
 * getters and flow checks then decode the cached values. deInit detaches and releases everything.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRange;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.PhysicalMemory;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.vars.MPVar;

import java.util.Collection;
import java.util.LinkedList;

public class ControlSTKPTR {

    Assembly m_Session;
    TModelBase m_ModelBase;
    /**
     * The memory object, range table and canonical range list are built or refilled by InitSTKPTR,
     * updateRanges and refreshAddresses respectively; deInit clears the table.
     */
    private MCHPMemory m_MCHPMemoryStackPtr;
    private MemoryRangeTable m_cMRT;
    private Collection<MemoryRange> m_cStackRanges;
    /**
     * Family and subfamily default to Midrange until the device supplies its own; they choose
     * which register holds the flow bits.
     */
    FamilyDefinitions.Family m_Family;
    FamilyDefinitions.SubFamily m_SubFamily;

    public ControlSTKPTR(Assembly session, TModelBase modelBase) {
        m_Session = session;
        m_ModelBase = modelBase;
        InitSTKPTR();
        // Reads the registers once at construction so the getters return target values from the
        // start.
        UpdateSTKPTR(m_lAddressSTKPTR, 1);  // update STKPTR active status
    }

    final int regWordSize = 1;

    boolean m_bIsStackPtrSFR;

    /**
     * Chosen in InitSTKPTR from the three constants below: the NMMR default, the SFR address, or
     * the enhanced midrange address.
     */
    long m_lAddressSTKPTR;
    final long address_SFR_STKPTR = 0x0FFC;
    final long address_SFR_ENH_MID_STKPTR = 0x0FED;
    final long address_NMMR_STKPTR = 0x0001;
    MPVar m_VarSTKPTR;

    /**
     * The PCON address is the same in every branch; it is only read for the enhanced midrange
     * subfamily, since only then is m_VarPCON created.
     */
    long m_lAddressPCON;
    final long address_ENH_MID_PCON = 0x0096;
    MPVar m_VarPCON;

    /**
     * The flag labels stay empty until InitSTKPTR runs with a session; the enhanced midrange
     * branch renames the overflow label.
     */
    String strEmpty = "";
    String m_OverFlowBitString = strEmpty;
    String m_UnderFlowBitString = strEmpty;

    public boolean deInit() {

        if (m_VarSTKPTR instanceof MPVar) {
            if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
                m_MCHPMemoryStackPtr.detachMemoryRange(m_VarSTKPTR.m_VarMRT);
            }
            m_VarSTKPTR.m_VarMRT = null;
            m_VarSTKPTR = null;
        }

        if (m_VarPCON instanceof MPVar) {
            if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
                m_MCHPMemoryStackPtr.detachMemoryRange(m_VarPCON.m_VarMRT);
            }
            m_VarPCON.m_VarMRT = null;
            m_VarPCON = null;
        }

        // Clearing the shared table before dropping it empties the ranges refreshAddresses would
        // read.
        if (m_cMRT instanceof MemoryRangeTable) {
            m_cMRT.Clear();
            m_cMRT = null;
        }

        if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
            m_MCHPMemoryStackPtr.deInit();
        }
        m_MCHPMemoryStackPtr = null;
        return true;
    }

    public long getStackPtrValue() {
        long StkPtrValue = 0;
        if (m_VarSTKPTR instanceof MPVar) {
            // Only the low five bits are returned. Example: a register value of 0xA5 yields 0x05,
            // while its bit 0x80 is what isOverFlow tests.
            StkPtrValue = (m_VarSTKPTR.m_ValueCurrent & 0x001F);
        }
        return StkPtrValue;
    }

    public long getPCONValue() {
        long PCONValue = 0;
        if (m_VarPCON instanceof MPVar) {
            PCONValue = m_VarPCON.m_ValueCurrent;
        }
        return PCONValue;
    }

    public String getOverFlowBitString() {
        return m_OverFlowBitString;
    }

    public String getUnderFlowBitString() {
        return m_UnderFlowBitString;
    }

    /**
     * The enhanced midrange subfamily takes the flag from PCON, PIC18 from STKPTR itself, and any
     * other family reports false. With STKPTR at 0xA5, a PIC18 device reports overflow because
     * 0xA5 & 0x80 is 0x80.
     */
    public boolean isOverFlow() {
        long STKPTRValue;
        long PCONValue;
        boolean bOverFlow = false;

        if (FamilyDefinitions.SubFamily.MidrangeEnh == m_SubFamily) {
            if (m_VarPCON instanceof MPVar) {
                PCONValue = m_VarPCON.m_ValueCurrent;
                bOverFlow = 0x0080 == (PCONValue & 0x0080);
            }
        } else if (FamilyDefinitions.Family.PIC18 == m_Family) {
            STKPTRValue = m_VarSTKPTR.m_ValueCurrent;
            bOverFlow = 0x0080 == (STKPTRValue & 0x0080);
        }
        return bOverFlow;
    }

    /**
     * Uses bit 0x40 of the same register isOverFlow chose; for 0xA5 this bit is clear, so there is
     * no underflow.
     */
    public boolean isUnderFlow() {
        long STKPTRValue, PCONValue;
        boolean bUnderFlow = false;

        if (FamilyDefinitions.SubFamily.MidrangeEnh == m_SubFamily) {
            if (m_VarPCON instanceof MPVar) {
                PCONValue = m_VarPCON.m_ValueCurrent;
                bUnderFlow = 0x0040 == (PCONValue & 0x0040);
            }
        } else if (FamilyDefinitions.Family.PIC18 == m_Family) {
            STKPTRValue = m_VarSTKPTR.m_ValueCurrent;
            bUnderFlow = 0x0040 == (STKPTRValue & 0x0040);
        }
        return bUnderFlow;
    }

    public boolean isValidSTKPTRRegisterAddress(long lAddress) {
        boolean bRet = false;

        if ((m_lAddressSTKPTR == lAddress)) {
            bRet = true;
        }
        if (bRet == false) {
            if (m_VarPCON instanceof MPVar) {
                // PCON matches only if it exists and its address lies within the memory object's
                // end address; STKPTR matches by address alone.
                if ((m_VarPCON.m_ulAddress == lAddress) && (m_VarPCON.m_ulAddress <= m_MCHPMemoryStackPtr.m_ulMemoryEndAddr)) {
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private boolean InitSTKPTR() {

        if (null == m_Session) {
            return false;
        }

        m_bIsStackPtrSFR = false;
        Class cls = NMMR.class;
        m_lAddressSTKPTR = address_NMMR_STKPTR;
        m_lAddressPCON = address_ENH_MID_PCON;
        m_Family = FamilyDefinitions.Family.Midrange;
        m_SubFamily = FamilyDefinitions.SubFamily.Midrange;

        // Device details override the Midrange defaults; if the session has no device, the
        // defaults and the NMMR memory class remain.
        xPIC pic = m_Session.GetDevice();

        if (pic instanceof xPIC) {
            if (!pic.getMemTraits().hasHWStack()) {
                String.format("%s does not have a hardware stack", pic.getName());
            }
            m_bIsStackPtrSFR = pic.getStackPointerIsSFR();
            m_Family = pic.getFamily();
            m_SubFamily = pic.getSubFamily();
        }

        // empty old one if present
        if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
            m_MCHPMemoryStackPtr = null;
        }

        m_OverFlowBitString = "STKFUL";
        m_UnderFlowBitString = "STKUNF";

        // An SFR stack pointer wins over the subfamily test: such a device uses the SFR address
        // even if it is enhanced midrange, though PCON is still created below for that subfamily.
        if (m_bIsStackPtrSFR) {
            cls = FileRegisters.class;
            m_lAddressSTKPTR = address_SFR_STKPTR;

        } else if (FamilyDefinitions.SubFamily.MidrangeEnh == m_SubFamily) {
            cls = FileRegisters.class;
            m_lAddressSTKPTR = address_SFR_ENH_MID_STKPTR;
            m_lAddressPCON = address_ENH_MID_PCON;
            m_OverFlowBitString = "STKOVF";
            m_UnderFlowBitString = "STKUNF";

        } // no check for PIC18 subfamilies
        // create storage
        m_MCHPMemoryStackPtr = new MCHPMemory(m_Session, cls, m_ModelBase, m_Family);

        // STKPTR Variable
        m_VarSTKPTR = new MPVar();
        if (m_VarSTKPTR instanceof MPVar) {
            m_VarSTKPTR.m_ulAddress = m_lAddressSTKPTR;
            m_VarSTKPTR.m_nByteLength = 1;
            // establish mem range table
            m_VarSTKPTR.m_VarMRT = new MemoryRangeTable(m_MCHPMemoryStackPtr.m_ulWordSize, m_MCHPMemoryStackPtr.m_ulWordIncrement);
            m_VarSTKPTR.m_VarMRT = m_MCHPMemoryStackPtr.addToMemoryRange(m_VarSTKPTR.m_VarMRT, m_VarSTKPTR.m_ulAddress, m_VarSTKPTR.m_nByteLength);
            // STKPTR is attached with the flag true and PCON below with false; each variable keeps
            // its own range table so deInit can detach them separately.
            m_MCHPMemoryStackPtr.attachMemoryRange(m_VarSTKPTR.m_VarMRT, true);
        }

        if (FamilyDefinitions.SubFamily.MidrangeEnh == m_SubFamily) {
            // PCON Variable
            m_VarPCON = new MPVar();
            if (m_VarPCON instanceof MPVar) {
                m_VarPCON.m_ulAddress = m_lAddressPCON;
                m_VarPCON.m_nByteLength = 1;
                // establish mem range table
                m_VarPCON.m_VarMRT = new MemoryRangeTable(m_MCHPMemoryStackPtr.m_ulWordSize, m_MCHPMemoryStackPtr.m_ulWordIncrement);
                m_VarPCON.m_VarMRT = m_MCHPMemoryStackPtr.addToMemoryRange(m_VarPCON.m_VarMRT, m_VarPCON.m_ulAddress, m_VarPCON.m_nByteLength);
                m_MCHPMemoryStackPtr.attachMemoryRange(m_VarPCON.m_VarMRT, !true);
            }
        }

        // Fills the shared table after both variables exist, because updateRanges adds entries
        // only for variables that are non-null.
        updateRanges();

        return true;
    }

    /**
     * Reuses the table by clearing it when it exists, then adds one-byte entries for STKPTR and
     * PCON; nothing is added unless the memory model and its physical memory are available.
     */
    private boolean updateRanges() {
        if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
            // create mem range table
            if (m_cMRT instanceof MemoryRangeTable) {
                m_cMRT.Clear();
            } else {
                m_cMRT = new MemoryRangeTable(m_MCHPMemoryStackPtr.m_ulWordSize, m_MCHPMemoryStackPtr.m_ulWordIncrement);
            }
            MemoryModel memModel = m_MCHPMemoryStackPtr.getMemory();
            if (memModel instanceof MemoryModel) {
                PhysicalMemory mem = memModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    if (m_VarSTKPTR instanceof MPVar) {
                        m_cMRT.Add(m_lAddressSTKPTR, 1);
                    }
                    if (m_VarPCON instanceof MPVar) {
                        m_cMRT.Add(m_lAddressPCON, 1);
                    }
                }
            }
        }
        return true;
    }

    public boolean refreshAddresses(long startAddress, long size) {

        if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
            // get physical memory object
            MemoryModel memModel = m_MCHPMemoryStackPtr.getMemory();
            if (memModel instanceof MemoryModel) {
                PhysicalMemory mem = memModel.GetPhysicalMemory();
                if (mem instanceof PhysicalMemory) {
                    // A start of -1 refreshes unconditionally; any other start address triggers a
                    // refresh only when it equals one of the two register addresses, e.g. 0x0FFC
                    // on an SFR device, and other addresses return without touching the target.
                    if ((startAddress == -1) || (startAddress == m_lAddressSTKPTR) || (startAddress == m_lAddressPCON)) {
                        // start process of reading memory ranges if any defined
                        if ((m_cMRT instanceof MemoryRangeTable) && (!m_cMRT.IsEmpty())) {
                            m_cStackRanges = m_cMRT.GetCanonicalMemoryRanges();
                            if (!m_cStackRanges.isEmpty()) {
                                // Each canonical range is copied into a new MemoryRange, and the
                                // copies, not the cached list, are passed to RefreshFromTarget.
                                LinkedList<MemoryRange> tempNMMRRanges = new LinkedList<MemoryRange>();
                                for (MemoryRange s : m_cStackRanges) {
                                    MemoryRange s1 = s;
                                    tempNMMRRanges.add(new MemoryRange(s1));
                                }
                                // refresh the required memory ranges from target
                                mem.RefreshFromTarget(tempNMMRRanges);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rereads each existing variable whose address is within the memory's end address and stores
     * the returned MPVar; it always returns true and does not itself refresh the target, which
     * refreshAddresses does.
     */
    public boolean UpdateSTKPTR(long startAddress, long size) {
        // get physical memory object
        if (m_MCHPMemoryStackPtr instanceof MCHPMemory) {
            MemoryModel memModel = m_MCHPMemoryStackPtr.getMemory();
            if (memModel instanceof MemoryModel) {
                if (m_VarSTKPTR instanceof MPVar) {
                    if (true == (m_VarSTKPTR.m_ulAddress <= m_MCHPMemoryStackPtr.m_ulMemoryEndAddr)) {
                        m_VarSTKPTR = m_VarSTKPTR.ReadValue(memModel, !true);
                    }
                }

                if (m_VarPCON instanceof MPVar) {
                    if (true == (m_VarPCON.m_ulAddress <= m_MCHPMemoryStackPtr.m_ulMemoryEndAddr)) {
                        m_VarPCON = m_VarPCON.ReadValue(memModel, !true);
                    }
                }
            }
        }
        return true;
    }
}
