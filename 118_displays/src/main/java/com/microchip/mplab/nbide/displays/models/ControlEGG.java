/*
 * Tracks whether one flag bit of a configuration register is set, and only sets anything up for a
 * 16-bit family model. The constructor runs InitEGG, which prepares an MCHPMemory over
 * ConfigurationBits and an MPVar attached to it when its setup branch is taken. UpdateEGG later
 * refreshes the target, rereads that variable and stores the state of bit 0x0004 in m_bEGGactive,
 * which isEGGActive and isValidEGGAddress report. deInit detaches the variable's range and
 * releases the memory, after which UpdateEGG skips its read.
 */
package com.microchip.mplab.nbide.displays.models;

import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.memory.memorytypes.ConfigurationBits;
import com.microchip.mplab.nbide.displays.memory.MCHPMemory;
import com.microchip.mplab.nbide.displays.vars.MPVar;

public class ControlEGG {

    Assembly m_Session;
    TModelBase m_ModelBase;
    MCHPMemory m_MCHPMemoryConfig;
    /**
     * Last result of UpdateEGG; it starts false and keeps its previous value whenever UpdateEGG
     * cannot read.
     */
    boolean m_bEGGactive;

    public ControlEGG(Assembly session, TModelBase modelBase) {
        m_Session = session;
        m_ModelBase = modelBase;
        InitEGG();
    }

    final boolean USE_ATTACH = true;
    final int regWordSize = 2;

    /**
     * Matched by isValidEGGRegisterAddress and used as the refresh start in UpdateEGG; the
     * variable itself is placed at a different address in InitEGG.
     */
    final long addressEGG = 0x0044;

    MPVar m_VarEGG;

    public boolean deInit() {
        if (m_VarEGG instanceof MPVar) {
            if (m_MCHPMemoryConfig instanceof MCHPMemory) {
                m_MCHPMemoryConfig.detachMemoryRange(m_VarEGG.m_VarMRT);
            }
            m_VarEGG.m_VarMRT = null;
        }

        if (m_MCHPMemoryConfig instanceof MCHPMemory) {
            m_MCHPMemoryConfig.deInit();
        }
        m_MCHPMemoryConfig = null;

        return true;
    }

    public boolean isValidEGGRegisterAddress(long lAddress) {
        boolean bRet = false;
        if (addressEGG == lAddress) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Ignores lAddress: any address counts as valid while the last UpdateEGG found the bit set.
     */
    public boolean isValidEGGAddress(long lAddress) {
        boolean bRet = false;

        if (m_bEGGactive) {
            bRet = true;
        }
        return bRet;
    }

    public boolean isEGGActive() {
        return m_bEGGactive;
    }

    private boolean InitEGG() {

        // Without a session nothing is created, so the later methods find no variable or memory
        // and do nothing.
        if (null == m_Session) {
            return false;
        }

        if (m_ModelBase.is16Family()) {
            long nIsEgg = 0;

            // EGG register present ?
            nIsEgg = 0;
            if (nIsEgg > 0) {
                // Config Reg
                Class cls = ConfigurationBits.class;
                m_MCHPMemoryConfig
                        = new MCHPMemory(m_Session, cls, m_ModelBase,
                                FamilyDefinitions.Family.PIC18);
                // EGG reg
                m_VarEGG = new MPVar();
                if (m_VarEGG instanceof MPVar) {
                    long lAddress = 0x300006;
                    m_VarEGG.m_ulAddress = lAddress;
                    m_VarEGG.m_ulAddress = lAddress;
                    m_VarEGG.m_nByteLength = 1;
                    // The range table returned by addToMemoryRange replaces the variable's own and
                    // is then attached, so deInit can detach the same table.
                    m_VarEGG.m_VarMRT = m_MCHPMemoryConfig.addToMemoryRange(m_VarEGG.m_VarMRT, m_VarEGG.m_ulAddress, m_VarEGG.m_nByteLength);
                    m_MCHPMemoryConfig.attachMemoryRange(m_VarEGG.m_VarMRT, USE_ATTACH);
                }
            }
        }
        return true;
    }

    /**
     * Returns the stored flag even when no read happens, e.g. after deInit or when the variable's
     * address lies beyond getAddressEnd.
     */
    boolean UpdateEGG(long startAddress, long size) {

        if (m_VarEGG instanceof MPVar) {

            if (null == m_Session) {
                return false;
            }

            if ((m_MCHPMemoryConfig instanceof MCHPMemory)
                    && m_VarEGG.m_ulAddress <= m_ModelBase.getAddressEnd()) {
                m_MCHPMemoryConfig.refreshTargetAddresses(addressEGG, regWordSize);
                // read the register
                m_VarEGG = m_VarEGG.ReadValue(m_MCHPMemoryConfig.getMemory(), false);
                // check EGG bit
                long Mask = 0x0004;
                // Example: a read value of 0x0006 has 0x0004 set, so the flag becomes true; 0x0003
                // gives false.
                m_bEGGactive = Mask == (m_VarEGG.m_ValueCurrent & Mask);
            }
        }
        return m_bEGGactive;
    }
}
