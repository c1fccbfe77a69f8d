/*
 * Builds the register variables of the current device for a register table, storing one MPVar per
 * visible register in the inherited m_mapVars, keyed by register name. InitializeVarsSFR is the
 * entry point: it takes the device from the session, resets the address ranges and field store,
 * then picks the SFR, NMMR and shadow loaders by device family and table kind. Each loader wraps
 * the device's register nodes in Register objects, skips hidden ones and hands the rest to
 * InitFields. InitFields fills the MPVar, widens the SFR or NMMR address range and collects the
 * register's fields. FindSFRAddress then looks an SFR up by address.
 */
package com.microchip.mplab.nbide.displays.vars;

import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.nbide.displays.memory.MCHPDevice;
import com.microchip.mplab.nbide.displays.models.TableModelKind;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

public class MPVarsSFR extends MPVars {

    /**
     * Start addresses begin at 0xFFFFFFFF and end addresses at 0, so the first register of each
     * kind sets both; if no register of a kind is loaded, its start stays above its end.
     */
    public long m_lSFRStartAddress = 0xFFFFFFFFL;
    public long m_lSFREndAddress = 0;
    public long m_lNMMRStartAddress = 0xFFFFFFFFL;
    public long m_lNMMREndAddress = 0;

    public enum ERegisterType {
        eNMMR, eSFR
    }

    /**
     * Created anew by each successful InitializeVarsSFR and null before the first one.
     */
    public SFRFields m_SFRFields;
    boolean DEBUG = false;
    boolean DEBUG_TOOLTIP = false;
    boolean USE_GET_SFR_FIELDS = true;
    boolean m_bHasNMMRs;
    /**
     * Falls back to PIC32 when the device reports no family.
     */
    FamilyDefinitions.Family m_FDFamily;
    FamilyDefinitions.SubFamily m_SubFamily = FamilyDefinitions.SubFamily.UNKNOWN;
    TableModelKind m_TableKind;
    /**
     * Set from the session during InitializeVarsSFR and kept afterwards only for PIC32MZ parts;
     * the loaders do nothing while it is null.
     */
    xPIC m_pic;

    // a plain method, not a constructor
    public void MPVarsSFR() {

        m_bHasNMMRs = false;

    }

    @Override
    public void ClearAll() {

        super.ClearAll();
        // instanceof is false for null, so this also skips the field store before the first
        // initialization.
        if (this.m_SFRFields instanceof SFRFields) {
            m_SFRFields.ClearAll();
        }
    }

    public MPVar FindSFRAddress(long lAddress) {
        MPVar var = null;

        // Linear scan of every entry; entries flagged as NMMR are passed over even at a matching
        // address, and null comes back when no SFR matches.
        Iterator it = m_mapVars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            MPVar item = (MPVar) pairs.getValue();
            if (item.m_ulAddress == lAddress && item.m_VarBits.zSFR()) {
                var = item;
                break;
            }
        }
        return var;
    }

    public boolean InitializeVarsSFR(Assembly session, TableModelKind tableKind) {
        int countSFR = 0;  //debugging
        int countNMMR = 0;
        int countShadow = 0;

        m_TableKind = tableKind;
        // Both early returns leave the previous variables and ranges untouched.
        if (session == null) {
            return false;
        }
        if (m_pic instanceof xPIC) {
            m_pic = null;
        }
        m_pic = session.GetDevice();

        if (m_pic == null) {
            return false;
        }

        // Clearing and resetting the ranges here keeps a re-initialization from mixing in
        // registers of an earlier device or table kind.
        if (!this.m_mapVars.isEmpty()) {
            this.ClearAll();
        }
        m_lSFRStartAddress = 0xFFFFFFFFL;
        m_lSFREndAddress = 0;
        m_lNMMRStartAddress = 0xFFFFFFFFL;
        m_lNMMREndAddress = 0;
        this.m_SFRFields = new SFRFields();
        
        m_FDFamily = m_pic.getFamily();
        if (m_FDFamily == null)
            m_FDFamily = FamilyDefinitions.Family.PIC32;
        
        m_SubFamily = m_pic.getSubFamily();
        this.m_SFRFields.SetFamily(m_FDFamily);

        // 4 bits (nybble) per word
        this.m_SFRFields.SetFileRegBitsPerWord(4);

        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();
        // For PIC32 the table kind decides: peripheral tables get only SFRs, the CPU register
        // table gets only core NMMRs, and any other kind loads nothing yet still returns true.
        if (m_FDFamily == FamilyDefinitions.Family.PIC32) { // all PIC32
            if (modelKind == TableModelKind.eModelKind.eCPeriph || modelKind == TableModelKind.eModelKind.eCPeriphPeriph) {
                if (m_pic.hasSFR()) {
                    countSFR = InitSFRRegisters();
                }
            } else if (modelKind == TableModelKind.eModelKind.eCCPUReg) {
                if (m_pic.hasCoreNMMRs()) {
                    countNMMR = InitNMMRRegisters();
                }
            }
        } else { // other families
            if (m_pic.hasSFR()) {
                if (DEBUG) {
                    System.out.println("Getting SFRs");
                }
                countSFR = InitSFRRegisters();
            }
            if (m_pic.hasCoreNMMRs()) {
                if (DEBUG) {
                    System.out.println("Getting NMMRs");
                }
                countNMMR = InitNMMRRegisters();
                // then, get Shadow registers also
                if (!m_pic.getAddrOntoShadowSFR().isEmpty()) {
                    if (DEBUG) {
                        System.out.println("Getting ShadowRegisters");
                    }
                    countShadow = InitShadowRegisters();
                }
            } else {
                // Without core NMMRs, shadow registers are still loaded for 16-bit families that
                // have a non-empty shadow map.
                if (m_pic.getFamily().is16Bit() && !m_pic.getAddrOntoShadowSFR().isEmpty()) {
                    if (DEBUG) {
                        System.out.println("Getting ShadowRegisters");
                    }
                    countShadow = InitShadowRegisters();
                }
            }
        }

        if (DEBUG) {
            String dbgStr = String.format("SFR %d  NMMR %d  Sh %d", countSFR, countNMMR, countShadow);
            System.out.println(dbgStr);
        }

        // keep the device reference only for PIC32MZ
        if (m_SubFamily != FamilyDefinitions.SubFamily.PIC32MZ) {
            // The loaders read m_pic, so it can only be dropped after they have run; on a
            // non-PIC32MZ device a later loader call finds it null and loads nothing.
            m_pic = null;
        }

        return true;
    }

    /**
     * Builds one MPVar from reg at nAddr, records it and returns true in every case; eRegisterType
     * sets the SFR and NMMR flags, which are always opposite.
     */
    boolean InitFields(ERegisterType eRegisterType, Register reg, long nAddr) {

        boolean bSFR = eRegisterType == ERegisterType.eSFR;

        MPVar var = new MPVar();
        var.m_strVarName = reg.getName();  //name
        var.m_ulAddress = nAddr;
        var.m_SubFamily = m_SubFamily;

        TableModelKind.eModelKind modelKind = m_TableKind.getModelKind();

        // Memory type follows the table kind first: peripheral tables mark every register
        // eMemPeriph and the CPU register table marks every register eMemNMMR. Only other tables
        // fall back to the register type.
        if (modelKind == TableModelKind.eModelKind.eCPeriph || modelKind == TableModelKind.eModelKind.eCPeriphPeriph) {
            var.m_nMemoryType = MCHPDevice.eDeviceMemory.eMemPeriph.ordinal();
        } else if (modelKind == TableModelKind.eModelKind.eCCPUReg) {
            var.m_nMemoryType = MCHPDevice.eDeviceMemory.eMemNMMR.ordinal();
        } else {
            if (bSFR) {
                var.m_nMemoryType = MCHPDevice.eDeviceMemory.eMemFileReg.ordinal();
            } else {
                var.m_nMemoryType = MCHPDevice.eDeviceMemory.eMemNMMR.ordinal();
            }
        }
        var.m_VarBits.zSFR(bSFR);
        var.m_VarBits.zNMMR(!bSFR);

        var.m_nByteLength = (int) reg.getSize();  // in bytes
        int Bits = reg.getWidth().intValue();

        // The end is extended only when a register starts at or past the current end, and it then
        // becomes that register's last byte; for example, a 2-byte SFR at 0x800 sets the end to
        // 0x801, and a 4-byte one at 0x802 then sets it to 0x805.
        if (bSFR) {
            if (nAddr < m_lSFRStartAddress)
                m_lSFRStartAddress = nAddr;
            if (nAddr >= m_lSFREndAddress)
                m_lSFREndAddress = nAddr + var.m_nByteLength - 1L;
        } else {
            if (nAddr < m_lNMMRStartAddress)
                m_lNMMRStartAddress = nAddr;
            if (nAddr >= m_lNMMREndAddress)
                m_lNMMREndAddress = nAddr + var.m_nByteLength - 1L;
        }

        var.m_VarFormat = MPVar.VarFormat.VarFmtHex; //set default format, hex

        String name = var.m_strVarName;
        // Keyed by name, so a later register with the same name replaces the earlier entry,
        // although its address has already widened the range.
        m_mapVars.put(name, var);

        // Get SFR fields for tooltip
        if (USE_GET_SFR_FIELDS) {
            // m_SFRFields accumulates field data for every loaded register; GetFieldNames reads it
            // back per variable, here only for debug output.
            m_SFRFields.GetSFRFields(reg);
            if (DEBUG_TOOLTIP) {
                String tooltiptext = m_SFRFields.GetFieldNames(var, 80);
                if (tooltiptext.length() > 0) {
                    System.out.println(tooltiptext);
                }
            }
        }
        return true;
    }

    int InitNMMRRegisters() {
        int countNMMR = 0;  //debugging
        if (m_pic instanceof xPIC) {
            ERegisterType eRegisterType = ERegisterType.eNMMR;
            // The keys of this map are used directly as register addresses.
            Map<Long, Node> ID2CoreNMMR = m_pic.getIDOntoCoreNMMR();
            for (Map.Entry<Long, Node> entry : ID2CoreNMMR.entrySet()) {
                long nAddr = entry.getKey();
                Node node_reg = entry.getValue();
                Register reg = new Register(node_reg);  //unwrap original node -> Register

                // Hidden registers are neither counted nor stored.
                if ((reg instanceof Register) && !reg.isHidden()) {
                    countNMMR++;
                    if (DEBUG) {
                        String name = reg.getName();
                        String dbgStr = String.format("%4d %4X %s", countNMMR, nAddr, name);
                        System.out.println(dbgStr);
                    }
                    InitFields(eRegisterType, reg, nAddr);
                }

            }
        }
        return countNMMR;
    }

    int InitSFRRegisters() {
        int countSFR = 0;  //debugging
        if (m_pic instanceof xPIC) {
            ERegisterType eRegisterType = ERegisterType.eSFR;
            Map<Long, Node> addr2SFR_DIF = m_pic.getAddrOntoSFR();
            for (Map.Entry<Long, Node> entry : addr2SFR_DIF.entrySet()) {
                long nAddr = entry.getKey();
                Node nodeReg = entry.getValue();
                Register reg = new Register(nodeReg);
                if ((reg instanceof Register) && !reg.isHidden()) {
                    countSFR++;
                    // On PIC32MZ the device address is translated before storing, so
                    // FindSFRAddress and the SFR range both work with translated addresses; if
                    // translation throws NullPointerException, the untranslated address is kept.
                    if (m_SubFamily == FamilyDefinitions.SubFamily.PIC32MZ && m_pic instanceof xPIC) {
                        // translate to the firmware-consumable address
                        long virtualAddress = nAddr;
                        xPIC xpic = this.m_pic;
                        try {
                            virtualAddress = xpic.toFirmwareConsumableAddr(nAddr);
                        } catch (java.lang.NullPointerException npe) {
                            System.out.println("MPVarsSFR:FirmwareConsumableAddr null");
                        }
                        if (virtualAddress != nAddr) {
                            nAddr = virtualAddress;
                        }
                    }
                    InitFields(eRegisterType, reg, nAddr);
                }
            }
        }
        return countSFR;
    }

    int InitShadowRegisters() {
        int countShadow = 0;  //debugging
        if (m_pic instanceof xPIC) {
            // Shadow registers are stored as NMMRs, so they get the NMMR flag and widen the NMMR
            // range rather than the SFR range.
            MPVarsSFR.ERegisterType eRegisterType = MPVarsSFR.ERegisterType.eNMMR;

            Map<Long, Node> addr2ShadowSFR = m_pic.getIDOntoShadowSFR();

            for (Map.Entry<Long, Node> entry : addr2ShadowSFR.entrySet()) {
                Node node = entry.getValue();
                long nAddr = entry.getKey();
                Register reg = new Register(node);
                if ((reg instanceof Register) && !reg.isHidden()) {
                    countShadow++;
                    if (DEBUG) {
                        String name = reg.getName();
                        String dbgStr = String.format("%4d %4X %s", countShadow, nAddr, name);
                        System.out.println(dbgStr);
                    }
                    InitFields(eRegisterType, reg, nAddr);
                }
            }
        }
        return countShadow;
    }

}
