/*
 * Builds the register view's name-keyed register table from a device's register map. The
 * constructor captures the device, its main memory partition and its register map from the
 * session. One of the two InitializeRegisters methods then picks, by device family and by filter
 * or merge flag, which of the SFR, NMMR and shadow loaders to run. Each loader walks a map from
 * address or ID to DOM node, converts the key to a firmware-consumable address, wraps the node in
 * a Register and passes it to InitFields. InitFields builds an SFRegisterDefault, attaches its
 * parsed bit fields and stores it in m_mapRegisters. The loaders share m_pic, m_picRegMap,
 * m_FDFamily and m_SFRFields, so InitializeRegisters must set the family and create the field
 * parser before any loader runs.
 */
package com.microchip.mplab.mdbcore.registerview.sfr;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.Register;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Node;

public class SFRegistersInit extends SFRegistersDefault {

  private MPLABLogger m_Logger = MPLABLogger.getLogger(
          "com.microchip.mplab.mdbcore.registerview.sfr.SFRegistersInit"); //$NON-NLS-1$
  /**
   * Static, so turning it on affects every instance; it prints each loaded register and, after the
   * filtered initialization, dumps the table.
   */
  static boolean DEBUG = false;
  boolean DEBUG_TOOLTIP = false;
  /**
   * When false, InitFields skips parsing, so a register only gets bit fields that m_SFRFields
   * already holds under its name.
   */
  boolean USE_GET_SFR_FIELDS = true;

  /**
   * eSFR and eJoinedSFR both set the SFR flag in InitFields, and eNMMR sets the NMMR flag;
   * eJoinedSFR also marks the register as joined.
   */
  public static enum ERegisterType {

    eNMMR,
    eSFR,
    eJoinedSFR
  };

  boolean m_bHasNMMRs;
  /**
   * Set by InitializeRegisters, with a null family replaced by PIC32, and copied into every
   * register that InitFields creates.
   */
  FamilyDefinitions.Family m_FDFamily;

  /**
   * Cleared at the end of a completed initialization.
   */
  xPIC m_pic = null;
  xMemoryPartition m_picMemPartition = null;
  RegisterMap m_picRegMap = null;

  /**
   * A null session leaves the device, partition and map null without logging; InitializeRegisters
   * then needs a device, because it calls m_pic.getFamily before its try block.
   */
  public SFRegistersInit(Assembly session) {
    m_bHasNMMRs = false;

    if (null != session) {
      m_pic = session.GetDevice();
      if (m_pic != null) {
        m_picMemPartition = m_pic.getMainPartition();
        m_picRegMap = m_pic.getMainPartition().getRegisterMap();
      }

      // instanceof is also false for null, so each message covers a missing object as well as one
      // of another type; construction continues either way.
      if (!((Object) m_picRegMap instanceof edcDendron)) {
        m_Logger.logp(Level.INFO, "SFRRegistersInit", "SFRegistersInit()", //$NON-NLS-1$ //$NON-NLS-2$
                "Error! PIC Register Map is not initialized correctly"); //$NON-NLS-1$
      }
      if (!(m_picMemPartition instanceof xMemoryPartition)) {
        m_Logger.logp(Level.INFO, "SFRRegistersInit", "SFRegistersInit()", //$NON-NLS-1$ //$NON-NLS-2$
                "Error! PIC Memory Partition is not initialized correctly"); //$NON-NLS-1$
      }
      if (!((Object) m_pic instanceof PIC)) {
        m_Logger.logp(Level.INFO, "SFRRegistersInit", "SFRegistersInit()", //$NON-NLS-1$ //$NON-NLS-2$
                "Error! PIC database is not initialized correctly"); //$NON-NLS-1$
      }
    }
  }

  @Override
  public void ClearAll() {
    super.ClearAll();
    // The instanceof test also skips a null m_SFRFields, as before the first initialization.
    if (m_SFRFields instanceof SFRFieldsDefault) {
      m_SFRFields.ClearAll();
    }
  }

  //Initialize the SFRs and NMMRs from the edc according to the filter
  public boolean InitializeRegisters(RegisterViewProvider.eRegisterMemFilter filter) {
    int countSFR = 0;
    int countNMMR = 0;
    int countShadow = 0;

    // Drops registers from an earlier initialization so that the new load does not mix with them.
    if (!m_mapRegisters.isEmpty()) {
      ClearAll();
    }

    // A fresh field parser per load keeps bit fields from an earlier load out of the new
    // registers.
    m_SFRFields = new SFRFieldsDefault();

    m_FDFamily = m_pic.getFamily();
    if (m_FDFamily == null) {
      m_FDFamily = FamilyDefinitions.Family.PIC32;
    }
    m_SFRFields.SetFamily(m_FDFamily);
    m_SFRFields.SetFileRegBitsPerWord(4);

    try {
      // PIC32 registers are typed as peripheral and CPU registers, and NMMR presence is read from
      // the memory partition; other families use file-register and NMMR types and ask the register
      // map for core NMMRs.
      if (m_FDFamily == FamilyDefinitions.Family.PIC32) {
        switch (filter) {
        case eAllRegisters:
          if (m_picMemPartition.hasSFR()) {
            countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
          }
          if (m_picMemPartition.hasNMMR()) {
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
          }
          break;
        case eSFRegister:
          if (m_picMemPartition.hasSFR()) {
            countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
          }
          break;
        case eNMMR:
          if (m_picMemPartition.hasNMMR()) {
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
          }
          break;
        default:
          break;

        }
      } else {
        switch (filter) {
        case eAllRegisters:
          if (m_picMemPartition.hasSFR()) {
            if (DEBUG) {
              System.out.println("Getting SFRs");
            }
            countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
          }
          if (m_picRegMap.hasCoreNMMRs()) {
            if (DEBUG) {
              System.out.println("Getting NMMRs");
            }
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);
            // Shadow registers are loaded only together with core NMMRs, here when the device
            // reports shadow SFR addresses.
            if (!m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
              if (DEBUG) {
                System.out.println("Getting ShadowRegisters");
              }
              countShadow = InitShadowRegisters();
            }
          } else if (m_pic.getFamily().is16Bit()
                  && !m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
            if (DEBUG) {
              System.out.println("Getting ShadowRegisters");
            }
            countShadow = InitShadowRegisters();
          }
          break;
        case eSFRegister:
          if (m_picMemPartition.hasSFR()) {
            if (DEBUG) {
              System.out.println("Getting SFRs");
            }
            countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
          }
          break;
        case eNMMR:
          if (m_picRegMap.hasCoreNMMRs()) {
            if (DEBUG) {
              System.out.println("Getting NMMRs");
            }
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);
            if (!m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
              countShadow = InitShadowRegisters();
            }
          } else if (m_pic.getFamily().is16Bit()
                  && !m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
            if (DEBUG) {
              System.out.println("Getting ShadowRegisters");
            }

            countShadow = InitShadowRegisters();
          }
          break;
        default:
          break;
        }
      }
      if (DEBUG) {
        Dump();
      }
      // After this, m_pic is null, so this instance supports one initialization; a second call
      // would dereference null at getFamily.
      m_pic = null; // release reference
    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitializeRegisters()", //$NON-NLS-1$ //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    // Shadow registers are counted as well, so a device with only shadow registers
    // reports true when the map holds entries.
    return (countSFR + countNMMR + countShadow) > 0;
  }

  //Initialize the SFRs from the edc and, if requested, merge in the NMMRs
  public boolean InitializeRegisters(boolean mergeNMMRRegs) {
    int countSFR = 0;
    int countNMMR = 0;
    int countShadow = 0;

    if (!m_mapRegisters.isEmpty()) {
      ClearAll();
    }

    m_SFRFields = new SFRFieldsDefault();
    m_FDFamily = m_pic.getFamily();
    if (m_FDFamily == null) {
      m_FDFamily = FamilyDefinitions.Family.PIC32;
    }
    m_SFRFields.SetFamily(m_FDFamily);
    m_SFRFields.SetFileRegBitsPerWord(4);

    try {
      // For PIC32 the merge flag adds NMMRs to the SFRs. For other families SFRs load regardless,
      // and NMMRs and shadow registers load only when merging.
      if (m_FDFamily == FamilyDefinitions.Family.PIC32) {
        if (mergeNMMRRegs) {
          if (m_picMemPartition.hasSFR()) {
            countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
          }
          if (m_picMemPartition.hasNMMR()) {
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eCPURegister);
          }
        } else if (m_picMemPartition.hasSFR()) {
          countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.ePeripheral);
        }
      } else {
        if (m_picMemPartition.hasSFR()) {
          if (DEBUG) {
            System.out.println("Getting SFRs");
          }
          countSFR = InitSFRRegisters(RegisterViewProvider.eRegisterMemType.eFileRegister);
        }
        if (mergeNMMRRegs) {
          if (m_picRegMap.hasCoreNMMRs()) {
            if (DEBUG) {
              System.out.println("Getting NMMRs");
            }
            countNMMR = InitNMMRRegisters(RegisterViewProvider.eRegisterMemType.eNMMR);
            if (!m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
              if (DEBUG) {
                System.out.println("Getting ShadowRegisters");
              }
              countShadow = InitShadowRegisters();
            }
          } else if (m_pic.getFamily().is16Bit()
                  && !m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
            if (DEBUG) {
              System.out.println("Getting ShadowRegisters");
            }

            countShadow = InitShadowRegisters();
          }
        }
      }
      // Same single-use rule as in the filtered initialization: m_pic is released here.
      m_pic = null; // release reference
    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitializeRegisters(boolean mergeNMMRRegs)", //$NON-NLS-1$  //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    return true;
  }

  boolean InitFields(ERegisterType eRegisterType, Register reg, long nAddr, RegisterViewProvider.eRegisterMemType memType) {
    // Joined SFRs count as SFRs, so only eNMMR yields the NMMR flag and the NMMR label.
    boolean bSFR = (eRegisterType == ERegisterType.eSFR || eRegisterType == ERegisterType.eJoinedSFR);
    String sSFR = "SFR"; //$NON-NLS-1$
    if (!bSFR) {
      sSFR = "NMMR"; //$NON-NLS-1$
    }

    SFRegisterDefault sfr = new SFRegisterDefault();
    sfr.m_isJoinedSFR = (eRegisterType == ERegisterType.eJoinedSFR);

    sfr.m_strVarName = reg.getName();
    sfr.m_ulAddress = nAddr;
    sfr.m_RegMemType = memType;
    sfr.m_FamilyID = m_FDFamily;

    // Exactly one of the two flags is set: an eSFR register gets SFR true and NMMR false.
    sfr.m_VarBits.zSFR(bSFR);
    sfr.m_VarBits.zNMMR(!bSFR);
    // The register size is narrowed to int for the byte length.
    sfr.m_nByteLength = (int) reg.getSize();
    int Bits = reg.getWidth() == null ? 0 : reg.getWidth().intValue();
    // Every register starts in hexadecimal display format.
    sfr.m_VarFormat = SFRegister.regFormat.eFmtHex;

    if (USE_GET_SFR_FIELDS) {
      // Parses the register's bit fields into m_SFRFields, where the lookup below finds them by
      // register name.
      m_SFRFields.GetSFRFields(reg);
      if (DEBUG_TOOLTIP){
        String tooltiptext = m_SFRFields.GetFieldNames(sfr,80);
        if (tooltiptext.length() > 0){
          System.out.println(tooltiptext);
        }
      }
    }
    if (m_SFRFields != null) {
      // Takes whatever m_mapFields holds under this register's name, so the name is the link
      // between register and fields.
      sfr.sfrBitField = m_SFRFields.m_mapFields.get(sfr.m_strVarName);
    }

    // Keyed by name: a later register with the same name replaces the earlier one, so loader
    // counts can exceed the number of map entries.
    m_mapRegisters.put(sfr.m_strVarName, sfr);

    return true;
  }

  /**
   * Returns the number of core NMMRs handed to InitFields. The map keys are IDs, which are
   * converted like addresses.
   */
  int InitNMMRRegisters(RegisterViewProvider.eRegisterMemType memType) {
    int countNMMR = 0;

    try {
      // InitFields performs population of m_mapRegisters<name,*sfreg>

      ERegisterType eRegisterType = ERegisterType.eNMMR;

      // fill m_mapRegisters with NMMR registers
      Set<Map.Entry<Long, Node>> entrySet = m_picRegMap.getIDOntoCoreNMMR().entrySet();
      for (Map.Entry<Long, Node> entry : entrySet) {

        long nAddr = entry.getKey();
        // If conversion throws, nAddr keeps the raw map key and the register is still added under
        // it.
        try {
          nAddr = m_pic.toFirmwareConsumableAddr(nAddr);
        } catch (Exception ex) {
          m_Logger.logp(Level.INFO, "SFRegisterDefault", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
                  "Error retrieving firmware consumable address for SFR. Defaulting to physical address"); //$NON-NLS-1$
        }

        Node node_reg = entry.getValue();
        Register reg = new Register(node_reg);
        if ((reg instanceof Register)) {
          countNMMR++;
          if (DEBUG) {
            String name = reg.getName();
            // For example, count 7 at address 0xF80 named R prints "   7  F80 R".
            String dbgStr = String.format("%4d %4X %s", countNMMR, nAddr, name); //$NON-NLS-1$
            System.out.println(dbgStr);
          }
          InitFields(eRegisterType, reg, nAddr, memType);
        }
      }

    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitNMMRRegisters(eRegisterMemType mem)", //$NON-NLS-1$  //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    return countNMMR;
  }

  //Add all SFRs and joined SFRs to the register map
  int InitSFRRegisters(RegisterViewProvider.eRegisterMemType memType) {
    int countSFR = 0;

    try {
      // InitFields performs population of m_mapRegisters<name,*sfreg>

      ERegisterType eRegisterType = ERegisterType.eSFR;

      Set<Map.Entry<Long, Node>> entrySet = m_picRegMap.getAddrOntoSFR().entrySet();
      for (Map.Entry<Long, Node> entry : entrySet) {
        long nAddr = entry.getKey();
        // Falls back to the physical address from the map key when conversion fails.
        try {
          nAddr = m_pic.toFirmwareConsumableAddr(nAddr);
        } catch (Exception ex) {
          m_Logger.logp(Level.INFO, "SFRegisterDefault", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
                  "Error retrieving firmware consumable address for SFR. Defaulting to physical address"); //$NON-NLS-1$
        }
        Node node_reg = entry.getValue();
        Register reg = new Register(node_reg);
        if (reg instanceof Register) {
          countSFR++;
          if (DEBUG) {
            String name = reg.getName();
            String dbgStr = String.format("%4d %4X %s", countSFR, nAddr, name); //$NON-NLS-1$
            System.out.println(dbgStr);
          }

          InitFields(eRegisterType, reg, nAddr, memType);
        }
      }  //for each object

      // Joined SFRs go in after the plain ones, so a joined register whose name matches a plain
      // SFR replaces it in the name-keyed table.
      eRegisterType = ERegisterType.eJoinedSFR;
      // Re-targets the same loop variable at the joined-SFR map; the address conversion and
      // counting repeat as in the first pass.
      entrySet = m_picRegMap.getAddrOntoJoinedSFR().entrySet(); // map of joined SFRs
      for (Map.Entry<Long, Node> entry : entrySet) {
        long nAddr = entry.getKey();
        try {
          nAddr = m_pic.toFirmwareConsumableAddr(nAddr);
        } catch (Exception ex) {
          m_Logger.logp(Level.INFO, "SFRegisterDefault", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
                  "Error retrieving firmware consumable address for SFR. Defaulting to physical address"); //$NON-NLS-1$
        }
        Node node_reg = entry.getValue();
        Register reg = new Register(node_reg);
        if (reg instanceof Register) {
          countSFR++;
          if (DEBUG) {
            String name = reg.getName();
            String dbgStr = String.format("%4d %4X %s", countSFR, nAddr, name); //$NON-NLS-1$
            System.out.println(dbgStr);
          }
          InitFields(eRegisterType, reg, nAddr, memType);
        }
      }

    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitSFRRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    return countSFR;
  }

  //Add the non-hidden shadow registers to the register map as NMMRs
  int InitShadowRegisters() {
    int countShadow = 0;
    try {
      // InitFields performs population of m_mapRegisters<name,*sfreg>
      ERegisterType eRegisterType = ERegisterType.eNMMR;
      Set<Map.Entry<Long, Node>> entrySet = this.m_picRegMap.getIDOntoShadowSFR().entrySet();
      for (Map.Entry<Long, Node> entry : entrySet) {
        Node node = entry.getValue();
        long nAddr = entry.getKey();
        try {
          nAddr = m_pic.toFirmwareConsumableAddr(nAddr);
        } catch (Exception ex) {
          m_Logger.logp(Level.INFO, "SFRegisterDefault", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
                  "Error retrieving firmware consumable address for SFR. Defaulting to physical address"); //$NON-NLS-1$
        }

        Register reg = new Register(node);
        // Hidden shadow registers are neither counted nor added.
        if (reg instanceof Register && !reg.isHidden()) {
          countShadow++;
          if (DEBUG) {
            String name = reg.getName();
            String dbgStr = String.format("%4d %4X %s", countShadow, nAddr, name); //$NON-NLS-1$
            System.out.println(dbgStr);
          }
          InitFields(eRegisterType, reg, nAddr, RegisterViewProvider.eRegisterMemType.eNMMR);
        }
      }
    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    return countShadow;
  }

  /**
   * Same walk as the no-argument version, but the caller picks the register type, and the memory
   * type is file register instead of NMMR.
   */
  int InitShadowRegisters(ERegisterType eRegisterType) {
    int countShadow = 0;
    try {
      // InitFields performs population of m_mapRegisters<name,*sfreg>
      Set<Map.Entry<Long, Node>> entrySet = this.m_picRegMap.getIDOntoShadowSFR().entrySet();
      for (Map.Entry<Long, Node> entry : entrySet) {
        Node node = entry.getValue();
        long nAddr = entry.getKey();
        try {
          nAddr = m_pic.toFirmwareConsumableAddr(nAddr);
        } catch (Exception ex) {
          m_Logger.logp(Level.INFO, "SFRegisterDefault", "InitShadowRegisters()", //$NON-NLS-1$  //$NON-NLS-2$
                  "Error retrieving firmware consumable address for SFR. Defaulting to physical address"); //$NON-NLS-1$
        }

        Register reg = new Register(node);
        // Only non-hidden entries are counted and added, matching the no-argument version.
        if (reg instanceof Register && !reg.isHidden()) {
          countShadow++;
          if (DEBUG) {
            String name = reg.getName();
            String dbgStr = String.format("%4d %4X %s", countShadow, nAddr, name); //$NON-NLS-1$
            System.out.println(dbgStr);
          }
          // Passing eSFR here sets the SFR flag, while eNMMR sets the NMMR flag, as InitFields
          // decides from the type.
          InitFields(eRegisterType, reg, nAddr, RegisterViewProvider.eRegisterMemType.eFileRegister);
        }
      }
    } catch (NullPointerException ex) {
      m_Logger.logp(Level.INFO, "SFRRegistersInit", "InitShadowRegisters(ERegisterType)", //$NON-NLS-1$  //$NON-NLS-2$
              ex.getLocalizedMessage());
    }
    return countShadow;
  }
}
