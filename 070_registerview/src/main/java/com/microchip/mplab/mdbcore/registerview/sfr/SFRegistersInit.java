/*
 * Builds the register-view table of special function registers, core non-memory-mapped registers
 * and shadow registers from the device model held by an Assembly session. An InitializeRegisters
 * overload clears any earlier table and picks the device family. It then chooses which register
 * groups to load, and with which memory type, depending on whether the family is PIC32. Each
 * loader walks one address- or ID-keyed map of XML nodes from the device and wraps each node in a
 * Register; InitFields turns that into an SFRegisterDefault, attaches its bit fields and stores it
 * by name in the inherited m_mapRegisters. The device reference is dropped when initialization
 * ends, so a later InitializeRegisters call on the same instance returns false without touching
 * the table.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.util.Map;

import org.w3c.dom.Node;

public class SFRegistersInit extends SFRegistersDefault
{
    /**
     * Static, so switching it turns on console tracing for every instance at once: the family path
     * taken and one line per register loaded.
     */
    static boolean DEBUG=false;
    /**
     * When set, InitFields prints the text GetFieldNames returns for each register, but only when
     * that text is non-empty.
     */
    boolean DEBUG_TOOLTIP = false;
    /**
     * When false, InitFields skips GetSFRFields and only looks up fields already present in
     * m_SFRFields.
     */
    boolean USE_GET_SFR_FIELDS=true;
    boolean m_bHasNMMRs=false;
    /**
     * Family resolved during initialization and copied onto every register InitFields builds;
     * PIC32 when the device reports none.
     */
    FamilyDefinitions.Family m_FDFamily;
    /**
     * Device model taken from the session; null when no session was given, and set to null again
     * once initialization finishes.
     */
    xPIC    m_pic;

    /**
     * Passed to InitFields to decide whether a register gets the SFR flag or the NMMR flag; the
     * shadow loader without a type argument passes eNMMR.
     */
    public enum ERegisterType {
        eNMMR,
        eSFR
    };
    /**
     * A null session leaves m_pic null, so both InitializeRegisters overloads then return false at
     * once.
     */
    public SFRegistersInit(Assembly session)
	{
        if(session != null)
            m_pic = session.GetDevice();
	}

    /**
     * Resets the inherited register table and, when the field table is the default implementation,
     * its field data too; InitializeRegisters calls this only when the register map already holds
     * entries.
     */
    @Override
    public void ClearAll()
    {
        super.ClearAll();
        if(m_SFRFields instanceof SFRFieldsDefault)
            ((SFRFieldsDefault)m_SFRFields).ClearAll();      
    }

   /**
    * Loads the register groups chosen by the filter and reports whether any register was loaded.
    * PIC32 devices read SFRs as peripheral registers and NMMRs as CPU registers. Other families
    * read SFRs as file registers, core NMMRs as NMMRs, plus shadow registers. Filter values not
    * matched by a case load nothing and return false.
    */
   public boolean InitializeRegisters(RegisterViewProvider.eRegisterMemFilter filter)
    {
        int countSFR=0, countNMMR=0,countShadow=0;
        if(m_pic==null)
            return false;
        
        if(!m_mapRegisters.isEmpty())
                ClearAll();          // Clear everything, we get everything
        // A fresh field table on every call, so fields from an earlier load are not carried over;
        // it must exist before SetFamily and before any loader reaches InitFields.
        m_SFRFields = new SFRFieldsDefault();

        m_FDFamily = m_pic.getFamily();
        if(m_FDFamily == null) m_FDFamily = FamilyDefinitions.Family.PIC32;  // Fall back to PIC32
        m_SFRFields.SetFamily(m_FDFamily);              // Assign to our I/F as well
        m_SFRFields.SetFileRegBitsPerWord(4);
        if(m_FDFamily == FamilyDefinitions.Family.PIC32)                                // 32-bit
        {
            // Order matters: SFRs are stored first, so an NMMR that shares a name with an SFR
            // replaces it in m_mapRegisters, though both are still counted.
            switch(filter)
            {
                case eAllRegisters:
                    if(m_pic.hasSFR()) 
                        countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);     // Get all Peripheral SFR fields if any
                    // Using += here has the same effect as = because countNMMR is still zero at
                    // this point.
                    if(m_pic.hasNMMR())
                        countNMMR += InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);     // Get all CPU NMMR fields, if any
                    break;

                case eSFRegister:
                    if(m_pic.hasSFR())
                        countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);     // Get all Peripheral SFR fields if any
                    break;

                case eNMMR:
                    if(m_pic.hasNMMR())
                        countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);     // Get all CPU NMMR fields, if any                 
                    break;

                default:
                    break;
            }
        }
        else                                                                    // Non-PIC32
        {
            switch(filter)
            {
                case eAllRegisters:
                    if( m_pic.hasSFR()) 
                    {
                        if(DEBUG)System.out.println("Getting SFRs");
                        countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);     // Get all Peripheral SFR fields if any
                    }
                    if(m_pic.hasCoreNMMRs())
                    {
                        if(DEBUG)System.out.println("Getting NMMRs");
                        countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);     // Get all CPU NMMR fields, if any                 
                        
                        // Shadow registers are read only when the device maps any; they are loaded
                        // after the NMMRs, so a shadow register with an NMMR's name replaces that
                        // entry.
                        if(!m_pic.getAddrOntoShadowSFR().isEmpty())
                        {
                            if(DEBUG)System.out.println("Getting ShadowRegisters");
                            countShadow=InitShadowRegisters();
                        }
                    }
                    else if( m_pic.getFamily().is16Bit() )
                    {
                        if( ! m_pic.getAddrOntoShadowSFR().isEmpty() )
                    {
                            if(DEBUG)System.out.println("Getting ShadowRegisters");
                            countShadow=InitShadowRegisters();
                    }                    
                }
                    break;

                // Unlike the other non-PIC32 cases, the SFR-only filter never loads shadow
                // registers.
                case eSFRegister:
                    if(m_pic.hasSFR())
                    {
                        if(DEBUG)System.out.println("Getting SFRs");
                        countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);     // Get all Peripheral SFR fields if any
                    }
                    break;

                // For example, a 16-bit device with no core NMMRs but two visible shadow registers
                // ends this case with countNMMR 0 and countShadow 2, so the method returns true.
                case eNMMR:
                    if(m_pic.hasCoreNMMRs())
                    {
                        if(DEBUG)System.out.println("Getting NMMRs");
                        countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);     // Get all CPU NMMR fields, if any                 
                        if(!m_pic.getAddrOntoShadowSFR().isEmpty())
                        {
                            countShadow=InitShadowRegisters();
                        }                        
                    }
                    else if( m_pic.getFamily().is16Bit() )
                    {
                        if( ! m_pic.getAddrOntoShadowSFR().isEmpty() )
                        {
                            if(DEBUG)System.out.println("Getting ShadowRegisters");
                            countShadow=InitShadowRegisters();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        if(DEBUG)Dump();

        m_pic = null;              // We no longer need this
          
        // Shadow registers are counted as well, so a device with only shadow registers reports
        // true here.
        return ( (countSFR + countNMMR + countShadow) > 0 );    // true if have SFRs, NMMRs or shadows
    }

    /**
     * Loads SFRs for any family and, only when mergeNMMRRegs is set, NMMRs plus (for non-PIC32)
     * shadow registers, using the same memory types as the filter overload. It returns true
     * whenever a device was available, even if nothing was loaded, so false means only that m_pic
     * was null.
     */
    public boolean InitializeRegisters(boolean mergeNMMRRegs)
    {
        int countSFR=0, countNMMR=0,countShadow=0;
        if(m_pic==null)
            return false;
        
        if(!m_mapRegisters.isEmpty())
                ClearAll();          // Clear everything, we get everything
        m_SFRFields = new SFRFieldsDefault();

        m_FDFamily = m_pic.getFamily();
        if(m_FDFamily == null) m_FDFamily = FamilyDefinitions.Family.PIC32;  // Fall back to PIC32
        m_SFRFields.SetFamily(m_FDFamily);              // Assign to our I/F as well
        m_SFRFields.SetFileRegBitsPerWord(4);
        if(m_FDFamily == FamilyDefinitions.Family.PIC32)                                // 32-bit
        {
            if(mergeNMMRRegs)
            {
                if(m_pic.hasSFR())
                    countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);                      // PIC32 SFR = Peripheral Register in Browser
                if(m_pic.hasNMMR())
                    countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);     // Get all CPU NMMR fields, if any 
            }
            else if(m_pic.hasSFR())
                countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);                      // PIC32 SFR = Peripheral Register in Browser
        }
        else                                                                    // Non-PIC32
        {
            if(m_pic.hasSFR())
            {
                if(DEBUG)System.out.println("Getting SFRs");
                // SFRs are loaded whether or not NMMRs are merged; only the blocks after this
                // depend on mergeNMMRRegs.
                countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);     // Get all Peripheral SFR fields if any
            }
            if(mergeNMMRRegs)
            {
                if(m_pic.hasCoreNMMRs())
                {    
                    if(DEBUG)System.out.println("Getting NMMRs");
                    countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);     // Get all CPU NMMR fields, if any
                    if(!m_pic.getAddrOntoShadowSFR().isEmpty())
                    {
                        if(DEBUG)System.out.println("Getting ShadowRegisters");
                        countShadow=InitShadowRegisters();
                    }
                }
                else if( m_pic.getFamily().is16Bit() )
                {
                    if( ! m_pic.getAddrOntoShadowSFR().isEmpty() )
                {
                        if(DEBUG)System.out.println("Getting ShadowRegisters");
                        countShadow=InitShadowRegisters();
                }
            }
        }
        }
        m_pic = null;              // We no longer need this
          
        return true;
    }

    /**
     * Builds one SFRegisterDefault for reg at nAddr and sets exactly one of its SFR/NMMR flags
     * from eRegisterType. It defaults the register to hex display, loads its bit fields and stores
     * it under its name. Returns true on every path.
     */
    boolean  InitFields(ERegisterType eRegisterType, Register reg, long nAddr, RegisterViewProvider.eRegisterMemType memType)
    {
        boolean bSFR          = (eRegisterType == ERegisterType.eSFR);
        String sSFR = "SFR";
        if(!bSFR) sSFR = "NMMR";

        SFRegisterDefault sfrRegister = new SFRegisterDefault();
        sfrRegister.m_strVarName = reg.getName();
        sfrRegister.m_ulAddress  = nAddr;
        sfrRegister.m_RegMemType = memType;

        sfrRegister.m_FamilyID   = m_FDFamily;
        sfrRegister.m_VarBits.zSFR(bSFR);
        sfrRegister.m_VarBits.zNMMR(!bSFR);

        // The register's size is narrowed to int for the stored byte length.
        sfrRegister.m_nByteLength= (int)reg.getSize();
        int width               = (int)reg.getWidth();

        sfrRegister.m_VarFormat  = SFRegister.regFormat.eFmtHex;           // Assume everything is in hex by default
     
     // GetSFRFields adds this register's bit fields to m_SFRFields.m_mapFields, which the lookup
     // below reads by register name.
     if(USE_GET_SFR_FIELDS)
     {
                                                                        // Get all SFR bit fields for this node
        m_SFRFields.GetSFRFields(reg);
        if(DEBUG_TOOLTIP)       //TOOLTIP Dump
        {
            String tooltiptext = m_SFRFields.GetFieldNames(sfrRegister,80);
            if( tooltiptext.length() > 0)    // we have results?
                System.out.println(tooltiptext);
        }
        
     }
        // The field table is looked up with the register name, the same key the register map uses,
        // so the two stay paired by name.
        if(m_SFRFields != null)  // Both Register and Bit field data are in the same Node
            sfrRegister.sfrBitField = m_SFRFields.m_mapFields.get(sfrRegister.m_strVarName);

            // The put runs whatever the null check above decided. A register stored again under an
            // existing name, such as a shadow register after an NMMR, replaces the earlier entry,
            // so the map can hold fewer entries than the loaders count.
            m_mapRegisters.put(sfrRegister.m_strVarName, sfrRegister);      // In Java, automatically replaces existing value
            return true;
    }

    /**
     * Walks the device's core-NMMR map, using each key as the register address, and adds each
     * entry as an NMMR with the given memory type; returns 0 when the device is not a PIC
     * instance. The PIC32 path also reads this map, though it checks hasNMMR rather than
     * hasCoreNMMRs first.
     */
    int InitNMMRRegisters(RegisterViewProvider.eRegisterMemType memType)
    {
        int countNMMR=0;
        if(m_pic instanceof PIC)
        {
            String strName,dbgStr;
            Node   node_reg;
            long   nAddr;
            Register reg;
            ERegisterType eRegisterType = ERegisterType.eNMMR;
            for (Map.Entry<Long, Node> entry : m_pic.getIDOntoCoreNMMR().entrySet()) {
                nAddr      = entry.getKey();
                node_reg   = entry.getValue();          // Get pointer to Node matching this register
                reg = new Register(node_reg);
                if (reg instanceof Register)
                {
                 countNMMR++;
                if (DEBUG){
                    strName = reg.getName();
                    // Prints count, hex address and name; for example count 3 at address 0x2A
                    // prints "   3   2A" followed by the name.
                    dbgStr = String.format("%4d %4X %s", countNMMR, nAddr, strName);
                    System.out.println(dbgStr);
                    }
                // Init Reg/Fields here
                InitFields(eRegisterType,reg,nAddr,memType);
                }
            }
        }
        return countNMMR;
    }
    /**
     * Same walk as InitNMMRRegisters over the address-to-SFR map, tagging each register as an SFR;
     * every entry is counted, with no hidden check.
     */
    int InitSFRRegisters(RegisterViewProvider.eRegisterMemType memType)
    {
        int countSFR=0;
        if(m_pic instanceof PIC)
        {
            String strName, dbgStr;
            Node   node_reg;
            long   nAddr;
            Register reg;
            ERegisterType eRegisterType = ERegisterType.eSFR;

            for (Map.Entry<Long, Node> entry : m_pic.getAddrOntoSFR().entrySet()) {
             nAddr      = entry.getKey();
             node_reg   = entry.getValue();          // Get pointer to Node matching this register
             reg = new Register(node_reg);
             if (reg instanceof Register)          // Test class instance
             {
                    countSFR++;
                if (DEBUG){
                    strName = reg.getName();
                    dbgStr = String.format("%4d %4X %s", countSFR, nAddr, strName);
                    System.out.println(dbgStr);
                    }
                // Init Reg/Fields here
                InitFields(eRegisterType,reg,nAddr,memType);
                }
            }
        }
        return countSFR ;
    }
    /**
     * Loads the device's shadow registers with the shadow map's key as the address, tagging each
     * as an NMMR in NMMR memory. Hidden ones are skipped, so they are neither counted nor stored.
     */
    int InitShadowRegisters()
    {
        int countShadow = 0;
        if(m_pic instanceof PIC)
        {
            Node   node;
            long   nAddr;
            Register reg;
            String strName,dbgStr;
            ERegisterType eRegisterType = ERegisterType.eNMMR;
            for (Map.Entry<Long, Node> entry : m_pic.getIDOntoShadowSFR().entrySet()) {
                node     = entry.getValue();
                nAddr   = entry.getKey();
               reg = new Register(node);
                if (reg instanceof Register)
                {
                // The skip comes before counting, so the return value covers visible shadow
                // registers only.
                if(reg.isHidden()) continue;

                    countShadow++;
                if (DEBUG){
                    strName = reg.getName();
                    dbgStr = String.format("%4d %4X %s", countShadow, nAddr, strName);
                    System.out.println(dbgStr);
                }
                // Init Reg/Fields here
                InitFields(eRegisterType,reg,nAddr,RegisterViewProvider.eRegisterMemType.eNMMR);
               }
            }
        }
        return countShadow;
    }
    /**
     * Variant of the shadow loader that lets the caller choose the SFR or NMMR flag, and stores
     * each visible shadow register as a file register instead of an NMMR.
     */
    int InitShadowRegisters(ERegisterType eRegisterType)
    {
        int countShadow = 0;
        if(m_pic instanceof PIC)
        {
            Node   node;
            long   nAddr;
            Register reg;
            String strName,dbgStr;
            for (Map.Entry<Long, Node> entry : m_pic.getIDOntoShadowSFR().entrySet()) {
                node     = entry.getValue();
                nAddr   = entry.getKey();
               reg = new Register(node);
                if (reg instanceof Register)
                {
                if(reg.isHidden()) continue;

                    countShadow++;
                if (DEBUG){
                    strName = reg.getName();
                    dbgStr = String.format("%4d %4X %s", countShadow, nAddr, strName);
                    System.out.println(dbgStr);
                }
                // Init Reg/Fields here
                InitFields(eRegisterType,reg,nAddr,RegisterViewProvider.eRegisterMemType.eFileRegister);
               }
            }
        }
        return countShadow;
    }

}   // End of SFRegistersInit class
