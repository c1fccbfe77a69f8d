/*
 * Registered as a RegisterViewProvider service, this class holds the register state for one debug
 * session. Engage stores the assembly and runs Initialize, which builds an internal SFR cache with
 * all registers and looks up the memory models used to reach CPU and peripheral registers. resolve
 * and getSFRToolTipInfo answer from that cache and throw while it is still null, which lasts until
 * Engage has run with a non-null assembly. getInitializedRegisters builds a fresh register set on
 * each call. readSFRValue and writeSFRValue route each register to the peripheral or CPU memory
 * model according to its SFR or NMMR flag.
 */
package com.microchip.mplab.mdbcore.registerview;

import com.microchip.crownking.edc.PIC;
import com.microchip.crownking.edc.RegisterMap;
import com.microchip.crownking.edc.edcDendron;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;
import com.microchip.mplab.logger.MPLABLogger;
import com.microchip.mplab.mdbcore.assemblies.Assembly;
import com.microchip.mplab.mdbcore.assemblies.Party;
import com.microchip.mplab.mdbcore.assemblies.PartyException;
import com.microchip.mplab.mdbcore.memory.MemoryModel;
import com.microchip.mplab.mdbcore.memory.memorytypes.FileRegisters;
import com.microchip.mplab.mdbcore.memory.memorytypes.NMMR;
import com.microchip.mplab.mdbcore.memory.memorytypes.PeripheralMemory;
import com.microchip.mplab.mdbcore.registerview.exceptions.RegisterViewException;
import com.microchip.mplab.mdbcore.registerview.interfaces.RegisterViewProvider;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegister;
import com.microchip.mplab.mdbcore.registerview.interfaces.SFRegisters;
import com.microchip.mplab.mdbcore.registerview.sfr.SFRegistersInit;

import java.util.logging.Level;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = RegisterViewProvider.class)
public class RegisterViewDefault implements RegisterViewProvider, Party {

    private MPLABLogger m_Logger = MPLABLogger.getLogger("com.microchip.mplab.mdbcore.registerview");
    /**
     * Memory model for NMMR-flagged registers. It is the NMMR model, except on non-PIC32 parts
     * that have no core NMMRs and no 16-bit shadow-SFR map, where it falls back to FileRegisters.
     */
    private MemoryModel m_CPURegs = null;
    private MemoryModel m_FileRegs = null;
    /**
     * Memory model for SFR-flagged registers. It is PeripheralMemory on PIC32 and FileRegisters on
     * every other family.
     */
    private MemoryModel m_PeriphMemory = null;
    /**
     * Set by Engage and cleared by Dismiss. getInitializedRegisters returns null while it is null.
     */
    private Assembly m_Session = null;
    private xPIC m_pic = null;
    xMemoryPartition m_picMemPartition = null;
    RegisterMap m_picRegMap = null;
    /**
     * Built by Initialize with InitializeRegisters(true). It backs resolve and getSFRToolTipInfo.
     */
    private SFRegistersInit m_SFRCache = null;

    public RegisterViewDefault() {
    }

    // Returns a new SFRegisters set for the engaged session, initialized
    // with the registers selected by the filter; null if no session is engaged.
    public synchronized SFRegisters getInitializedRegisters (eRegisterMemFilter filter) {
        SFRegistersInit SFRCache = null;
        if (m_Session != null) {
            // A new set is built on every call rather than reusing m_SFRCache, so the filter
            // shapes only the returned set.
            SFRCache = new SFRegistersInit(m_Session);
        }
        if (SFRCache != null) {
            SFRCache.InitializeRegisters(filter);
        }
        return SFRCache;
    }

    // returns SFRegisters handle; NMMR registers are merged in only when mergeNMMRRegs is true
    public synchronized SFRegisters getInitializedRegisters (boolean mergeNMMRRegs) {
        SFRegistersInit SFRCache = null;
        if (m_Session != null) {
            SFRCache = new SFRegistersInit(m_Session);
        }
        if (SFRCache != null) {
            // True selects eAllRegisters (0x01 | 0x02 = 0x03, SFRs plus NMMRs). False selects
            // eSFRegister (0x01) alone.
            if (mergeNMMRRegs) {
                SFRCache.InitializeRegisters(eRegisterMemFilter.eAllRegisters);
            } else {
                SFRCache.InitializeRegisters(eRegisterMemFilter.eSFRegister);
            }
        }
        return SFRCache;
    }

    //  Returns the SFRegister with the given Name from the internal SFR Cache.
    //  Will throw a RegisterViewException if the internal SFR Cache has not
    //  been created, which happens when the session is engaged.
    public synchronized SFRegister resolve(String Name) throws RegisterViewException {
        if (m_SFRCache != null) {
            // The SFRegisters contract returns null for an unknown name, so callers can get null
            // without an exception.
            return m_SFRCache.FindName(Name);
        } else {
            throw new RegisterViewException("Error! - Internal SFR Cache has not been initialized!");
        }
    }

    public synchronized String getSFRToolTipInfo(SFRegister reg, int maxChars) throws RegisterViewException {
        if (m_SFRCache != null) {
            return m_SFRCache.getBitFieldToolTipInfo(reg, maxChars);
        }
        throw new RegisterViewException ("Error! - Internal SFR Cache has not been initialized!");
    }

    @Override
    public void Engage(Assembly assembly) throws PartyException {
        m_Session = assembly;
        Initialize(m_Session);
    }

    @Override
    public void Dismiss() {
        // Only the session reference is cleared. m_SFRCache and the memory models keep their
        // values, so resolve, read and write still use them after Dismiss.
        m_Session = null;
    }

    // Builds the internal SFR Cache and looks up the memory objects used for register access
    private void Initialize(Assembly session) throws PartyException {
        if (session != null) {
            // The cache is created before the device is queried, so m_SFRCache is already non-null
            // even if the device lookup below throws.
            m_SFRCache = new SFRegistersInit(session);
            if (m_SFRCache != null) {
                m_SFRCache.InitializeRegisters(true);
            }
            try {
                m_pic = session.GetDevice();
                if (m_pic != null) {
                    m_picMemPartition = m_pic.getMainPartition();
                    m_picRegMap = m_pic.getMainPartition().getRegisterMap();
                }
                // These type checks only log at INFO. Initialize carries on whatever they find.
                if (!((Object) m_pic instanceof PIC)) {
                    m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", "Error! PIC database is not initialized correctly");
                }
                if (!((Object) m_picRegMap instanceof edcDendron)) {
                    m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", "Error! PIC Register Map is not initialized correctly");
                }
                if (!(m_picMemPartition instanceof xMemoryPartition)) {
                    m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", "Error! PIC Memory Partition is not initialized correctly");
                }
            } catch (Exception ex) {
                // Names the device by the session's device name, as reading the device may be what
                // failed.
                throw new PartyException(String.format("Unable to access device information database for %s", session.GetDeviceName()), ex);
            }
            // A missing FileRegisters model is only logged here. The failure shows up later as a
            // null memory model.
            m_FileRegs = session.getLookup().lookup(FileRegisters.class); // one lookup and keep
            if (m_FileRegs == null) {
                String msg = String.format("%s: %s", "Unable to create FileRegisters Memory object for device", m_pic.getName());
                m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", msg);
            }

            // PIC32 reaches CPU registers through NMMR and peripherals through PeripheralMemory.
            // Other families read their peripherals through FileRegisters.
            if (m_pic.getFamily() == FamilyDefinitions.Family.PIC32) {
                m_CPURegs = m_Session.getLookup().lookup(NMMR.class); // one lookup and keep
                m_PeriphMemory = session.getLookup().lookup(PeripheralMemory.class); // one lookup and keep
            } else {
                // A device without core NMMRs still uses the NMMR model if it is 16-bit and has a
                // non-empty shadow-SFR address map. Otherwise, for example on an 8-bit part
                // without core NMMRs, CPU register access is pointed at FileRegisters.
                if (!m_picRegMap.hasCoreNMMRs()) {
                    if (m_pic.getFamily().is16Bit() && !m_picRegMap.getAddrOntoShadowSFR().isEmpty()) {
                        m_CPURegs = m_Session.getLookup().lookup(NMMR.class); // one lookup and keep
                    } else {
                        String msg = String.format("%s: %s %s",
                                "Information: No NMMR Memory detected for this device: ", m_pic.getName(),
                                "Defaulting CPU regiter reference File Register class to avoid null access.");
                        m_Logger.logp(Level.FINE, "RegisterViewDefault", "Initialize()", msg);
                        m_CPURegs = m_Session.getLookup().lookup(FileRegisters.class); // use File Register
                    }
                } else {
                    m_CPURegs = m_Session.getLookup().lookup(NMMR.class); // one lookup and keep
                }

                m_PeriphMemory = session.getLookup().lookup(FileRegisters.class); // one lookup and keep
            }
            // A missing memory model is only logged. readSFRValue and writeSFRValue then throw a
            // RegisterViewException for registers of that type.
            if (m_CPURegs == null) {
                String msg = String.format("%s: %s", "Unable to create CPU register Memory object for device", m_pic.getName());
                m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", msg);
            }

            if (m_PeriphMemory == null) {
                String msg = String.format("%s: %s", "Unable to create Peripheral Memory object for device", m_pic.getName());
                m_Logger.logp(Level.INFO, "RegisterViewDefault", "Initialize()", msg);
            }
        } else { // ERROR NULL SESSION
            // Resolve and tooltips depend on this cache, so a null assembly is rejected outright
            // rather than leaving the view half-built.
            throw new PartyException("Assembly Session object is null. Engage() method must be called by Assembly first");
        }
    }

    // Writes the register's value to the memory object matching its type
    // and returns the SFRegister returned by WriteValue.
    public SFRegister writeSFRValue(SFRegister reg) throws RegisterViewException {
        // A null register is returned as null without any exception.
        if (reg != null) {
            // zSFR is tested before zNMMR, so a register carrying both flags is written through
            // the peripheral memory model.
            if (reg.getRegisterFlags().zSFR()) {
                if (m_PeriphMemory != null) {
                    return reg.WriteValue(m_PeriphMemory);
                } else {
                    String msg = NbBundle.getMessage(RegisterViewDefault.class,"Peripheral_Memory_Error");
                    throw new RegisterViewException(msg);
                }
            } else if (reg.getRegisterFlags().zNMMR()) {
                if (m_CPURegs != null) {
                    return reg.WriteValue(m_CPURegs);
                } else {
                    String msg = NbBundle.getMessage(RegisterViewDefault.class,"NMMR_Memory_Error");
                    throw new RegisterViewException(msg);
                }
            } else {
                String msg = NbBundle.getMessage(RegisterViewDefault.class,"Unexpected_Register_Type_Error");
                throw new RegisterViewException(msg);
            }
        }
        return reg;
    }


    // Accepts a SFRegister object and calls ReadValue on it with
    // appropriate memory objects for reading in data.
    // --> Returns the SFRegister object returned by ReadValue
    // - refresh param is passed through to ReadValue
    public synchronized SFRegister readSFRValue(SFRegister reg, boolean refresh) throws RegisterViewException {
        // The routing matches writeSFRValue: an SFR flag goes to peripheral memory, an NMMR flag
        // goes to CPU memory, and any other register type throws. refresh is passed as ReadValue's
        // second argument, and the third (zRead_Ctl_Reg) is always false here.
        if (reg != null) {
            if (reg.getRegisterFlags().zSFR()) {
                if (m_PeriphMemory != null) {
                    return reg.ReadValue(m_PeriphMemory, refresh, false);
                } else {
                    String msg = NbBundle.getMessage(RegisterViewDefault.class,"Peripheral_Memory_Error");
                    throw new RegisterViewException(msg);
                }
            } else if (reg.getRegisterFlags().zNMMR()) {
                if (m_CPURegs != null) {
                    return reg.ReadValue(m_CPURegs, refresh, false);
                } else {
                    String msg = NbBundle.getMessage(RegisterViewDefault.class,"NMMR_Memory_Error");
                    throw new RegisterViewException(msg);
                }
            } else {
                String msg = NbBundle.getMessage(RegisterViewDefault.class,"Unexpected_Register_Type_Error");
                throw new RegisterViewException(msg);
            }
        }
        return reg;
    }
}
