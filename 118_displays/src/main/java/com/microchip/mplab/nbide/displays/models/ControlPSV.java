/*
 * Tracks whether an address window is active and where it lies, using two registers read from the
 * file-register space, and only for a 16-bit family model. InitPSV creates an MCHPMemory over
 * FileRegisters and one MPVar per register, each with its own MemoryRangeTable attached to that
 * memory; the constructor then calls UpdatePSV once. UpdatePSV refreshes and rereads both
 * registers, setting the active flag from one and the window bounds from the other.
 * isValidPSVAddress, isPSVActive and the getters only report these cached results. deInit detaches
 * both ranges and drops the memory, after which UpdatePSV does nothing and the last results stay.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.MemoryRangeTable;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.vars.MPVar;

public class ControlPSV {

    Assembly m_Session;
    TModelBase m_ModelBase;
    MCHPMemory m_MCHPMemoryFileRegs;
    /**
     * Cached by UpdatePSV; start and end are inclusive bounds of a window 0x8000 addresses long,
     * and both stay 0 until the second register has been read.
     */
    boolean m_bPSVactive;
    long m_lPSVstart;
    long m_lPSVend;

    public ControlPSV(Assembly session, TModelBase modelBase) {
        m_Session = session;
        m_ModelBase = modelBase;
        InitPSV();
        // Updates at once so the flag and bounds reflect the target as soon as the object exists;
        // with a null session or a non-16-bit model InitPSV creates no variables and this call
        // changes nothing.
        UpdatePSV(addressCORCON, regWordSize); // update PSV active status
    }

    final boolean USE_ATTACH = true;
    final int regWordSize = 2;

    final long addressCORCON = 0x0044;
    final long addressPSVPAG = 0x0034;
    /**
     * Bit tested in the first register's value to decide whether the window is active.
     */
    final long maskCORCONbitPSV = 0x0004;
    MPVar m_VarCORCON;
    MPVar m_VarPSVPAG;

    public boolean deInit() {
        if (m_VarCORCON instanceof MPVar) {
            if (m_MCHPMemoryFileRegs instanceof MCHPMemory) {
                m_MCHPMemoryFileRegs.detachMemoryRange(m_VarCORCON.m_VarMRT);
            }
            m_VarCORCON.m_VarMRT = null;
            // Nulling the variable makes the instanceof guard in UpdatePSV fail, so later updates
            // keep the previous flag and bounds.
            m_VarCORCON = null;
        }

        if (m_VarPSVPAG instanceof MPVar) {
            if (m_MCHPMemoryFileRegs instanceof MCHPMemory) {
                m_MCHPMemoryFileRegs.detachMemoryRange(m_VarPSVPAG.m_VarMRT);
            }
            m_VarPSVPAG.m_VarMRT = null;
            m_VarPSVPAG = null;
        }

        if (m_MCHPMemoryFileRegs instanceof MCHPMemory) {
            m_MCHPMemoryFileRegs.deInit();
        }
        m_MCHPMemoryFileRegs = null;
        return true;
    }

    public boolean isValidPSVRegisterAddress(long lAddress) {
        boolean bRet = false;

        if ((addressCORCON == lAddress) || (addressPSVPAG == lAddress)) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Both bounds are inclusive. Example: with the window 0x90000..0x97FFF, 0x97FFF is valid and
     * 0x98000 is not, and no address is valid while the flag is false.
     */
    public boolean isValidPSVAddress(long lAddress) {
        boolean bRet = false;

        if (m_bPSVactive) {
            if ((m_lPSVstart <= lAddress) && (lAddress <= m_lPSVend)) {
                bRet = true;
            }
        }
        return bRet;
    }

    public boolean isPSVActive() {
        return m_bPSVactive;
    }

    public long getPSVStartAddress() {
        return m_lPSVstart;
    }

    public long getPSVEndAddress() {
        return m_lPSVend;
    }

    private boolean InitPSV() {

        if (null == m_Session) {
            return false;
        }

        if (m_ModelBase.is16Family()) {
            // SFR
            if (m_MCHPMemoryFileRegs instanceof MCHPMemory) {
                m_MCHPMemoryFileRegs = null;
            }
            Class cls = FileRegisters.class;
            m_MCHPMemoryFileRegs
                    = new MCHPMemory(
                            m_Session, cls, m_ModelBase,
                            FamilyDefinitions.Family.DSPIC30);
            // CORCON reg
            m_VarCORCON = new MPVar();
            if (m_VarCORCON instanceof MPVar) {
                m_VarCORCON.m_ulAddress = addressCORCON;
                m_VarCORCON.m_nByteLength = 2;
                // establish mem range table
                m_VarCORCON.m_VarMRT = new MemoryRangeTable(m_ModelBase.getWordSize(), m_ModelBase.getWordIncrement());
                m_VarCORCON.m_VarMRT = m_MCHPMemoryFileRegs.addToMemoryRange(m_VarCORCON.m_VarMRT, m_VarCORCON.m_ulAddress, m_VarCORCON.m_nByteLength);
                m_MCHPMemoryFileRegs.attachMemoryRange(m_VarCORCON.m_VarMRT, USE_ATTACH);
            }
            // PSVPAG reg
            m_VarPSVPAG = new MPVar();
            if (m_VarPSVPAG instanceof MPVar) {
                m_VarPSVPAG.m_ulAddress = addressPSVPAG;
                m_VarPSVPAG.m_nByteLength = 2;
                // establish mem range table
                m_VarPSVPAG.m_VarMRT = new MemoryRangeTable(m_ModelBase.getWordSize(), m_ModelBase.getWordIncrement());
                m_VarPSVPAG.m_VarMRT = m_MCHPMemoryFileRegs.addToMemoryRange(m_VarPSVPAG.m_VarMRT, m_VarPSVPAG.m_ulAddress, m_VarPSVPAG.m_nByteLength);
                // Unlike the first register, this range is attached with the flag false.
                m_MCHPMemoryFileRegs.attachMemoryRange(m_VarPSVPAG.m_VarMRT, !USE_ATTACH);
            }
        }
        return true;
    }

    boolean UpdatePSV(long startAddress, long size) {

        if ((m_VarCORCON instanceof MPVar) && (m_VarPSVPAG instanceof MPVar)) {

            if (null == m_Session) {
                return false;
            }

            if (m_MCHPMemoryFileRegs instanceof MCHPMemory) {
                MemoryModel memModel = m_MCHPMemoryFileRegs.getMemory();
                if (memModel instanceof MemoryModel) {
                    // A register beyond the model's end address is not read, which leaves its
                    // cached result unchanged.
                    if (m_VarCORCON.m_ulAddress <= m_ModelBase.getAddressEnd()) {
                        // The target range at the register's address is refreshed before ReadValue
                        // so the value read is current.
                        m_MCHPMemoryFileRegs.refreshTargetAddresses(addressCORCON, regWordSize);
                        // read the register
                        m_VarCORCON = m_VarCORCON.ReadValue(memModel, false);
                        // check PSV bit
                        m_bPSVactive = maskCORCONbitPSV == (m_VarCORCON.m_ValueCurrent & maskCORCONbitPSV);
                    }

                    if (m_VarPSVPAG.m_ulAddress <= m_ModelBase.getAddressEnd()) {
                        m_MCHPMemoryFileRegs.refreshTargetAddresses(addressPSVPAG, regWordSize);
                        // read the register
                        m_VarPSVPAG = m_VarPSVPAG.ReadValue(memModel, !USE_ATTACH);
                        // do calc
                        long PSVstart = (m_VarPSVPAG.m_ValueCurrent & 0x00FF);
                        PSVstart <<= 15;
                        m_lPSVstart = PSVstart;
                        m_lPSVend = m_lPSVstart + 0x007FFF;
                    }
                }
            }
        }
        // Returns the active flag only; the bounds are read through the getters.
        return m_bPSVactive;
    }
}
